package com.mimevel.awakened.core;

import com.mimevel.awakened.core.data.AwakenedAttachments;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * Per-victim record of how much damage each attacker has dealt to it, stored as
 * an entity data attachment.
 */
public final class DamageLedger {

    private DamageLedger() {}

    public static void record(LivingEntity victim, UUID attacker, float amount) {
        // Zero or negative amounts are ignored, so every recorded total stays positive.
        if (amount <= 0) return;
        // Repeated hits by the same attacker add to that attacker's running total.
        victim.getData(AwakenedAttachments.DAMAGE_LEDGER)
                .merge(attacker, amount, Float::sum);
    }

    public static Map<UUID, Float> contributions(LivingEntity victim) {
        // This is the same map record merges into, so changes made through it alter the ledger.
        return victim.getData(AwakenedAttachments.DAMAGE_LEDGER);
    }

    /** UUIDs whose recorded contribution on {@code victim} is at least
     * {@code fraction} of the victim's max HP. */
    public static Set<UUID> creditedPlayers(LivingEntity victim, float fraction) {
        Map<UUID, Float> ledger = victim.getData(AwakenedAttachments.DAMAGE_LEDGER);
        if (ledger.isEmpty()) return Set.of();
        // Example: 200 max HP at fraction 0.1 needs 20 recorded damage. A fraction of 0 credits
        // every attacker in the ledger.
        float threshold = victim.getMaxHealth() * fraction;
        Set<UUID> out = new HashSet<>();
        for (Map.Entry<UUID, Float> e : ledger.entrySet()) {
            if (e.getValue() >= threshold) out.add(e.getKey());
        }
        return out;
    }
}

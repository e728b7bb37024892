package com.mimevel.awakened.content.earth;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Event glue for the Earth power. While a player is merged with a stone mech (looked up through
 * {@link StoneMechControl}), incoming hits are absorbed as mech stamina via {@link StoneMechEntity#absorbAsStamina}
 * and the player takes nothing. Damage tagged {@link DamageTypeTags#BYPASSES_INVULNERABILITY} still reaches them.
 */
public final class EarthEvents {
    private EarthEvents() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(EarthEvents::onIncomingDamage);
    }

    /** Redirects a merged player's incoming damage onto the mech's stamina and cancels the hit on the player. */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        StoneMechEntity mech = StoneMechControl.mechOf(player);
        if (mech == null) return;
        DamageSource source = event.getSource();
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        ServerLevel level = player.serverLevel();
        StoneMechEntity.absorbAsStamina(level, player, mech, source, event.getAmount(), mech.position());
        event.setCanceled(true);
    }
}

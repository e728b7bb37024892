package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The Shadow power: blade slashes, squeezing coils, meld, orb and devour. Melee hits gain bonus
 * magic damage that grows with the surrounding darkness and, with the Shadow Blade in hand, with
 * the current Shadow Slash tier.
 */
public final class ShadowPower extends Power {

    /** Extra magic damage at full darkness. */
    private static final float MELEE_DARK_BONUS = 4.0f;
    /** Per-tier bonus melee damage while holding the Shadow Blade. */
    private static final float[] TIER_MELEE_BONUS = { 0f, 0f, 3f, 6f, 10f };
    /** Re-entrancy lock so our own bonus hit doesn't recurse through {@link #onDealDamage}. */
    private static boolean applyingMelee = false;

    /**
     * The list order fixes ability slots: index 0 is the Shadow Blade ability, which
     * signatureSlot() returns.
     */
    public ShadowPower() {
        super("shadow", List.of(
                new ShadowBladeAbility(),
                new ShadowSqueezeAbility(),
                new ShadowMeldAbility(),
                new ShadowOrbAbility(),
                new DevourAbility()));
    }

    @Override
    public int themeColor() {
        return 0xFF8A4FFF;
    }

    /** The Shadow Blade ability is the signature. */
    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        super.passiveTick(player, data);
        // Keep every live shadow zone ticking.
        MinecraftServer server = player.serverLevel().getServer();
        // Every Shadow player calls this each tick; tickAll runs the zones only once per game
        // tick, so the repeated calls are harmless.
        if (server != null) ShadowZones.tickAll(server);
        // Mirror the current art tier onto any held Shadow Blade.
        if (player.tickCount % 5 == 0) {
            // Runs every 5 ticks, four times a second. Both hands are checked so an off-hand blade
            // also shows the current tier.
            updateBladeStage(player.getMainHandItem(), player);
            updateBladeStage(player.getOffhandItem(), player);
        }
    }

    /** Set a Shadow Blade's display tier to the owner's current art tier. */
    private static void updateBladeStage(ItemStack stack, ServerPlayer player) {
        if (stack.is(AwakenedItems.SHADOW_BLADE.get()))
            ShadowBladeItem.setTier(stack, ShadowSlash.tier(player));
    }

    /** Adds a bonus magic hit on melee, scaled by darkness and the blade's art tier. */
    @Override
    public void onDealDamage(ServerPlayer attacker, LivingEntity victim) {
        if (applyingMelee) return;
        // Darkness gives 0 to 4. With the blade in the main hand the tier adds its entry: tier 1
        // adds 0 and tier 4 adds 10. ShadowSlash.tier keeps the index within 1..4.
        float bonus = ShadowDark.scale(attacker, 0f, MELEE_DARK_BONUS)
                + (attacker.getMainHandItem().is(AwakenedItems.SHADOW_BLADE.get())
                        ? TIER_MELEE_BONUS[ShadowSlash.tier(attacker)] : 0f);
        // A bonus this small would be a wasted hit, so it is skipped.
        if (bonus <= 0.05f) return;
        // The flag is static and shared by all players. It stays set only while the bonus hit is
        // applied, so a hit fired from inside that damage call gets no bonus of its own.
        applyingMelee = true;
        try {
            Dmg.hurt(victim, Dmg.serverLevel(attacker), Dmg.by(attacker, DamageTypes.MAGIC),
                    MasteryScaling.scaledDamage(bonus, attacker, "ShadowMeleeBonus"));
        } finally {
            applyingMelee = false;
        }
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0, 1.0, 0);
        ShadowFx.awaken(level, center, player.position().add(0, 0.1, 0));

        // Hand over the Shadow Blade if it exists and the player isn't already carrying one.
        if (ShadowBladeItem.powerExists() && !hasShadowBlade(player)) {
            ItemStack blade = ShadowBladeItem.stack();
            // If the inventory is full, the blade is dropped at the player instead of being lost.
            if (!player.getInventory().add(blade)) player.drop(blade, false);
        }
    }

    private static boolean hasShadowBlade(ServerPlayer player) {
        return player.getInventory().contains(s -> s.is(AwakenedItems.SHADOW_BLADE.get()));
    }
}

package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Kinetic Charger — the forceful: build kinetic momentum by moving, then spend it on throwing
 * projectiles, vaulting, magnetic pulls, and bracing to absorb and counter hits.
 * <p>
 * Five abilities: kinetic throw, kinetic vault, magnet pull, conservation, time-delay charge.
 */
public final class KineticChargerPower extends Power {

    /** Shared dust for all of the power's bursts. */
    public static final DustParticleOptions KINETIC_DUST =
            Fx.dust(0xC77DFF, 1.2f);

    public KineticChargerPower() {
        // List order sets the slot indices. Kinetic throw must stay first for signatureSlot 0.
        super("kinetic_charger", List.of(
                new KineticThrowAbility(),
                new KineticVaultAbility(),
                new MagnetPullAbility(),
                new ConservationAbility(),
                new TimeDelayChargeAbility()));
    }

    /**
     * Same RGB as KINETIC_DUST with full alpha in the top byte.
     */
    @Override public int themeColor() { return 0xFFC77DFF; }

    /** Kinetic Throw is the signature slot. */
    @Override public int signatureSlot() { return 0; }

    /** Don't re-sync the bank to the client every tick; ~5×/s is plenty for a slow-moving bar. */
    private static final int BANK_SYNC_INTERVAL = 4;

    /** Fill/decay the KineticBank continuously in real time, regardless of selected ability. */
    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        // The base passive logic runs before the bank update.
        super.passiveTick(player, data);
        boolean changed = KineticBank.tick(player, data);
        // Syncs when a change lands on a tick divisible by 4, or when the bank reaches full or
        // empty, so the final value always reaches the client.
        if (changed) {
            float fraction = KineticBank.fraction(data);
            if (player.tickCount % BANK_SYNC_INTERVAL == 0 || fraction <= 0f || fraction >= 1f) {
                PowerService.sync(player);
            }
        }
    }

    // --- The KineticBank HUD bar ---

    @Override public boolean hasResourceBar() { return true; }

    @Override public int resourceBarColor() { return 0xFFC77DFF; }

    @Override
    public net.minecraft.network.chat.Component resourceBarLabel() {
        return net.minecraft.network.chat.Component.translatable("awakened.kinetic_charger.bank");
    }

    @Override
    public float resourceBarFraction(ServerPlayer player, PowerData data) {
        // Uses the clamped value, so the bar stays within 0–1.
        return KineticBank.fraction(data);
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Fx.burst(level, KINETIC_DUST, player.position().add(0, 1.0, 0), 70, 0.9, 0.3);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                player.position().add(0, 1.0, 0), 30, 0.7, 0.2);
        Fx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.7F);
    }
}

package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Scaler visual language: crystal mint + pale, the size-shift puff, and the stamp shockwave. */
public final class ScalerFx {
    public static final int MINT = 0x5BE0A8;
    public static final int PALE = 0xBFFFE0;
    public static final int DEEP = 0x2E8C66;
    private static final double SHAKE_RANGE_BASE = 10.0;
    private static final double SHAKE_RANGE_PER_RADIUS = 3.0;
    private static final double SHAKE_TICKS_BASE = 4.0;
    private static final double SHAKE_TICKS_PER_SCALE = 2.5;

    private ScalerFx() {}

    /**
     * The stage-shift read — a ring, a cloud puff and crits at the feet, with a grow or shrink sound.
     */
    public static void shift(ServerPlayer player, boolean growing, double silhouetteScale) {
        ServerLevel level = player.serverLevel();
        Vec3 feet = player.position();
        // Puff size follows the silhouette. At scale 2 the radius is 1.6, with 20 cloud particles
        // and 10 crits.
        double radius = 0.7 + silhouetteScale * 0.45;
        // The cast truncates, so 8 + 1.5 * 6 = 17.0 gives 17.
        int count = (int) (8 + silhouetteScale * 6);
        Vfx.ring(level, feet.add(0, 0.1, 0), radius, growing ? MINT : PALE, 10);
        Fx.burst(level, ParticleTypes.CLOUD, feet.add(0, 0.2, 0), count, radius * 0.5, 0.04);
        Fx.burst(level, ParticleTypes.CRIT, feet.add(0, silhouetteScale * 0.5, 0), count / 2, radius * 0.4, 0.08);
        if (growing) Fx.sound(level, feet, SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 0.7f, 0.55f);
        else Fx.sound(level, feet, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.9f, 1.8f);
    }

    /** Shared screen-shake read — thin wrapper over {@link Fx#screenShake}. */
    public static void screenShake(ServerLevel level, Vec3 center, double range, int durationTicks) {
        Fx.screenShake(level, center, range, durationTicks, MINT, true, true);
    }

    /**
     * Ground stamp / impact slam: mint rings on the surface, a dust cloud, a thump + muted boom, a
     * screen-shake, and damage plus knockback on everything caught in {@code radius}. Returns the
     * number of living things hit.
     */
    public static int shockwave(ServerPlayer player, Vec3 center, double radius, float damage,
                                double knockback, double knockUp, float stageScale) {
        ServerLevel level = player.serverLevel();
        Vfx.ring(level, center.add(0, 0.15, 0), radius, MINT, 12);
        Vfx.ring(level, center.add(0, 0.1, 0), radius * 0.55, PALE, 9);
        Fx.burst(level, ParticleTypes.CLOUD, center.add(0, 0.3, 0), (int) (14 + radius * 5), radius * 0.45, 0.12);
        // The block 0.4 below the centre decides the debris. Over air, only the cloud puff shows.
        BlockPos below = BlockPos.containing(center.x, center.y - 0.4, center.z);
        BlockState ground = level.getBlockState(below);
        if (!ground.isAir()) {
            Fx.burst(level, new BlockParticleOption(ParticleTypes.BLOCK, ground), center.add(0, 0.25, 0),
                    (int) (10 + radius * 6), radius * 0.5, 0.18);
        }
        Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9f, 0.55f);
        Fx.sound(level, center, SoundEvents.MACE_SMASH_GROUND_HEAVY, SoundSource.PLAYERS, 1.0f, 0.7f);
        // A stamp's weight reads as a ground shake, bigger with radius and stage.
        screenShake(level, center, SHAKE_RANGE_BASE + radius * SHAKE_RANGE_PER_RADIUS,
                (int) Math.round(SHAKE_TICKS_BASE + stageScale * SHAKE_TICKS_PER_SCALE));

        // One damage source is built once and shared by every victim.
        DamageSource source = Dmg.by(player, DamageTypes.PLAYER_ATTACK);
        int hits = 0;
        for (LivingEntity victim : AimUtil.livingAround(player, center, radius)) {
            // Damage lands before the push, so each victim is hurt even if the push does nothing.
            Dmg.hurt(victim, level, source, damage);
            Vec3 push = new Vec3(victim.getX() - center.x, 0, victim.getZ() - center.z);
            // A victim standing within 0.01 blocks of the centre is pushed along +Z. A zero vector
            // cannot be normalized into a direction.
            push = push.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : push.normalize();
            victim.push(push.x * knockback, knockUp, push.z * knockback);
            // Marking the victim makes the server send the new velocity to clients.
            victim.hurtMarked = true;
            hits++;
        }
        return hits;
    }
}

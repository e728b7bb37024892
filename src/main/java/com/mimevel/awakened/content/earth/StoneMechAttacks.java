/*
 * Implements the piloted stone mech's three attacks: a forward hammer sweep, a thrown boulder and
 * a leap-triggered ground pound. hammer and boulder only arm a timed action through
 * StoneMechControl.startAction with a strike tick; StoneMechControl.advanceAction later reaches
 * that tick and calls onStrike, which picks the damaging step by the action byte. The ground pound
 * keeps its own state on the Pilot (airborne flag, air ticks, recovery countdown) and is run by
 * tickGroundPound every tick after the mech has moved. Damage is scaled by mastery under one
 * shared key, and each hit that lands awards mastery.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class StoneMechAttacks {
    private StoneMechAttacks() {}

    /**
     * Shared key passed to MasteryScaling and to the boulder launch, so all three attacks scale
     * under the same entry.
     */
    private static final String STONE_MECH_KEY = StoneMechAbility.class.getSimpleName();

    /**
     * Hammer runs 16 ticks and strikes at tick 8; the 16-tick cooldown starts counting when the
     * swing starts.
     */
    private static final int HAMMER_DURATION = 16;
    private static final int HAMMER_STRIKE = 8;
    private static final int HAMMER_COOLDOWN = 16;
    private static final float HAMMER_DAMAGE = 20.0f;
    private static final double HAMMER_REACH = 4.5;
    private static final double HAMMER_WIDTH = 1.5;

    private static final int BOULDER_DURATION = 14;
    private static final int BOULDER_STRIKE = 7;
    private static final int BOULDER_COOLDOWN = 40;
    private static final float BOULDER_DAMAGE = 24.0f;
    private static final float BOULDER_SIZE = 1.4f;

    private static final float POUND_DAMAGE = 14.0f;
    private static final double POUND_RADIUS = 5.0;
    private static final int POUND_RECOVER = 6;
    /**
     * Ticks the pound may stay airborne before it slams anyway, even if the mech never registers a
     * landing.
     */
    private static final int POUND_AIR_FAILSAFE = 80;

    static void hammer(ServerPlayer player, StoneMechControl.Pilot p) {
        // Refused while cooling down or while any other action runs (assembly, boulder, pound), so
        // actions never overlap.
        if (p.hammerCd > 0 || p.action != 0) return;
        p.hammerCd = HAMMER_COOLDOWN;
        // Action 2 is the hammer; its strike lands halfway, at tick 8 of 16.
        StoneMechControl.startAction(p, p.mech, (byte) 2, HAMMER_DURATION, HAMMER_STRIKE);
        if (p.mech.level() instanceof ServerLevel level) {
            Fx.sound(level, p.mech.position(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.2f, 0.6f);
        }
    }

    static void boulder(ServerPlayer player, StoneMechControl.Pilot p) {
        if (p.boulderCd > 0 || p.action != 0) return;
        p.boulderCd = BOULDER_COOLDOWN;
        StoneMechControl.startAction(p, p.mech, (byte) 4, BOULDER_DURATION, BOULDER_STRIKE);
    }

    /**
     * Called by StoneMechControl.advanceAction once actionTicks reach strikeAt; only bytes 2 and 4
     * do anything, others are ignored.
     */
    static void onStrike(ServerPlayer player, StoneMechControl.Pilot p, StoneMechEntity mech, byte action) {
        if (!(mech.level() instanceof ServerLevel level)) return;
        switch (action) {
            case 2 -> hammerStrike(player, mech, level);
            case 4 -> boulderStrike(player, mech, level);
            default -> { }
        }
    }

    private static void hammerStrike(ServerPlayer player, StoneMechEntity mech, ServerLevel level) {
        Vec3 look = mech.getLookAngle();
        // The mech's box is stretched 4.5 blocks along the look vector, then grown 1.5 blocks on
        // every side, so it also reaches a little beside and behind the mech.
        AABB box = mech.getBoundingBox()
                .expandTowards(look.scale(HAMMER_REACH))
                .inflate(HAMMER_WIDTH);
        DamageSource src = Dmg.by(player, DamageTypes.FALLING_BLOCK);
        float dmg = MasteryScaling.scaledDamage(HAMMER_DAMAGE, player, STONE_MECH_KEY);
        Vec3 center = mech.position();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                t -> t.isAlive() && t != mech && t != player)) {
            // Knockback, slowness and mastery apply only when Dmg.hurt reports the hit landed.
            if (Dmg.hurt(e, level, src, dmg)) {
                Vec3 dir = e.position().subtract(center);
                // A target at the mech's own position (squared distance under 0.0001) would give a
                // zero vector to normalize, so it is pushed along the look direction instead.
                dir = dir.lengthSqr() < 0.0001 ? look : dir.normalize();
                e.push(dir.x * 1.4, 0.45, dir.z * 1.4);
                // Setting hurtMarked makes the server send the changed velocity to clients.
                e.hurtMarked = true;
                // Slowness at amplifier 0 for 10 ticks.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 0));
                MasterySystem.award(player, MasteryReason.HIT);
            }
        }
        // Effects centre 2.5 blocks ahead horizontally, at the mech's foot height.
        Vec3 impact = mech.position().add(look.x * 2.5, 0.0, look.z * 2.5);
        Fx.groundImpact(level, impact, 2.5, true);
        Fx.groundShockwave(level, impact, 0.5, 3.0, 6, true);
        Fx.shake(level, impact, 22.0, 0.3f, 2, 14);
        Fx.burst(level,
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()),
                impact.add(0, 0.5, 0), 18, 0.6, 0.12);
    }

    private static void boulderStrike(ServerPlayer player, StoneMechEntity mech, ServerLevel level) {
        EarthMaterial mat = EarthMaterial.under(mech);
        Vec3 look = mech.getLookAngle();
        // The rock appears 2.5 blocks ahead of the eyes along the look vector; the same point is
        // passed for both position arguments.
        Vec3 spawnPos = mech.getEyePosition().add(look.scale(2.5));
        HoverRockEntity rock = HoverRockEntity.spawn(level, spawnPos, spawnPos, mat,
                BOULDER_SIZE, player.getUUID());
        // Damage is scaled once, at launch, and travels with the rock together with the mastery
        // key.
        rock.launch(look, MasteryScaling.scaledDamage(BOULDER_DAMAGE, player, STONE_MECH_KEY),
                STONE_MECH_KEY);
    }

    /**
     * Called every tick the mech is not assembling; leapThisTick is true only when the pilot jumps
     * while on the ground, idle and with poundCd at zero.
     */
    static void tickGroundPound(ServerPlayer player, StoneMechControl.Pilot p, StoneMechEntity mech,
                                boolean leapThisTick, boolean wasOnGround) {
        if (leapThisTick) {
            // Sets a 50-tick cooldown that StoneMechControl.tick counts down.
            p.poundCd = 50;
            p.poundAirborne = true;
            p.poundAirTicks = 0;
            // Duration 1 and strike -1 are placeholders: advanceAction skips action 3, so the
            // pound's end is decided below, not by the action timer.
            StoneMechControl.startAction(p, mech, (byte) 3, 1, -1);
            if (mech.level() instanceof ServerLevel level) {
                Fx.groundImpact(level, mech.position(), 1.5, false);
                Fx.sound(level, mech.position(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 1.0f, 0.8f);
            }
        }

        // Every tick without an active pound stops here, including ticks with no leap.
        if (p.action != 3) return;

        if (p.poundAirborne) {
            // Fall distance is cleared each airborne tick and the pose is held at 0.35 progress.
            mech.fallDistance = 0.0f;
            mech.setActionProgress(0.35f);
            // A landing is the change from not on ground before this tick's movement to on ground
            // after it; on the leap tick wasOnGround is true, so the pound cannot land that same
            // tick.
            boolean landed = !wasOnGround && mech.onGround();
            // The air counter only increases on ticks without a landing, because || stops early;
            // after 80 such ticks the slam fires anyway.
            if (landed || ++p.poundAirTicks >= POUND_AIR_FAILSAFE) {
                p.poundAirborne = false;
                p.poundRecover = POUND_RECOVER;
                groundPoundSlam(player, mech);
            }
        } else if (p.poundRecover > 0) {
            // Recovery plays from 0.55 to 1.0: poundRecover 6 gives t=0 and progress 0.55, 3 gives
            // 0.775, 1 gives about 0.925; the sixth recovery tick returns the mech to idle.
            float t = 1.0f - p.poundRecover / (float) POUND_RECOVER;
            mech.setActionProgress(0.55f + 0.45f * t);
            if (--p.poundRecover <= 0) {
                p.action = 0;
                mech.setAction((byte) 0);
                mech.setActionProgress(0.0f);
            }
        }
    }

    private static void groundPoundSlam(ServerPlayer player, StoneMechEntity mech) {
        if (!(mech.level() instanceof ServerLevel level)) return;
        Vec3 c = mech.position();
        DamageSource src = Dmg.by(player, DamageTypes.FALLING_BLOCK);
        float dmg = MasteryScaling.scaledDamage(POUND_DAMAGE, player, STONE_MECH_KEY);
        // The box spans 5 blocks sideways and 3 up and down from the mech; the distance check
        // below then trims its corners to a 5-block sphere.
        AABB area = new AABB(c, c).inflate(POUND_RADIUS, 3.0, POUND_RADIUS);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area,
                t -> t.isAlive() && t != mech && t != player)) {
            if (e.distanceToSqr(c) > POUND_RADIUS * POUND_RADIUS) continue;
            if (Dmg.hurt(e, level, src, dmg)) {
                Vec3 push = e.position().subtract(c);
                // A target exactly at the centre is thrown straight up instead of normalizing a
                // zero vector.
                push = push.lengthSqr() < 0.0001 ? new Vec3(0, 1, 0) : push.normalize();
                e.push(push.x * 0.9, 0.7, push.z * 0.9);
                e.hurtMarked = true;
                MasterySystem.award(player, MasteryReason.HIT);
            }
        }
        Fx.groundShockwave(level, c, 1.0, POUND_RADIUS + 1.0, 12, true);
        Fx.groundImpact(level, c, 3.0, true);
        Fx.shake(level, c, 26.0, 0.4f, 4, 16);
        Fx.screenShake(level, c, 22.0, 12, 0xA08868, true);
    }

}

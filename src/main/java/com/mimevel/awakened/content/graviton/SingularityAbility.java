/*
 * Places a per-player gravity well 1.5 blocks above the caster's aim point and drives it from
 * serverTick. For 64 ticks the well draws its vortex and drags living and non-living entities
 * within 10 blocks toward its center. It slows the living ones and grinds them every 8 ticks, with
 * a stronger pull in the last 12 ticks. On the tick the fuse reaches zero it implodes, and the
 * same map entry then switches to a 14-tick expanding shockwave, marked by blast being
 * non-negative, before the entry is removed. A new cast is refused while any entry exists,
 * including during the shockwave.
 */
package com.mimevel.awakened.content.graviton;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Singularity — for a window of time, a black-hole well anchors at the caster's
 * aim point. It drags every enemy and loose entity inward with periodic grind
 * damage, quickens during a final windup, then implodes for heavy area damage,
 * hurls enemies back and plays an expanding shockwave.
 */
public final class SingularityAbility extends Ability {

    private static final float COST = 60f;
    private static final int UNLOCK = 10;
    private static final double AIM_RANGE = 24.0;
    /**
     * Ticks of pulling; because the windup test runs before the decrement, windup covers the last
     * 12 of these ticks, ticksLeft 12 down to 1.
     */
    private static final int DURATION_TICKS = 64;
    private static final int WINDUP_TICKS = 12;
    private static final double RADIUS = 10.0;
    private static final double PULL_BASE = 0.30;
    private static final double PULL_EASE = 1.2;
    private static final double PULL_LIFT = 0.06;
    /**
     * The cooldown is decremented before it is tested, so the first grind lands on the 8th tick
     * and there are 8 grinds across the 64 ticks, the last on the implosion tick.
     */
    private static final int GRIND_INTERVAL = 8;
    private static final float GRIND_DAMAGE = 3f;
    private static final float IMPLOSION_DAMAGE = 22f;
    private static final double IMPLOSION_KNOCKBACK = 2.0;

    private static final int SHOCKWAVE_TICKS = 14;
    private static final double SHOCKWAVE_REACH = 22.0;

    // Tilted accretion-disk basis, computed once (not per ring/particle).
    private static final Vec3 DISK_U = new Vec3(1, 0, 0);
    /**
     * DISK_U and DISK_V are orthogonal unit vectors spanning the tilted disk plane; their cross
     * product gives its normal, roughly (0, -0.98, 0.22), along which the polar jets run.
     */
    private static final Vec3 DISK_V = new Vec3(0, 0.22, 0.98).normalize();
    private static final Vec3 DISK_AXIS = DISK_U.cross(DISK_V).normalize();

    private static final DustParticleOptions DISK =
            Fx.dust(0x7A5CFF, 1.5f);        // violet disk
    private static final DustParticleOptions DISK_HOT =
            Fx.dust(0xCDBBFF, 1.0f);        // pale lavender inner ring
    private static final DustParticleOptions SHOCK =
            Fx.dust(0xEAE0FF, 1.9f);        // pale shockwave front

    /**
     * In this class an entry is removed only when its shockwave finishes, so its presence also
     * marks the caster as busy.
     */
    private final Map<UUID, Singularity> wells = playerState();

    public SingularityAbility() { super("singularity", COST, UNLOCK); }

    @Override
    public boolean activate(ServerPlayer player) {
        if (wells.containsKey(player.getUUID())) {
            return fail(player, "awakened.graviton.singularity_busy");
        }
        Vec3 center = AimUtil.aimedPosition(player, AIM_RANGE).add(0, 1.5, 0);
        wells.put(player.getUUID(), new Singularity(DURATION_TICKS, center));

        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.SONIC_BOOM, center, 1, 0, 0);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, center, 60, 1.8, 0.5);
        GravitySupport.warpBurst(level, center, 80, 1.8);
        PowerService.playAnimation(player, "singularity");
        Fx.sound(level, center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.2f, 0.6f);
        Fx.sound(level, center, SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 2.0f, 0.5f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Singularity well = wells.get(player.getUUID());
        if (well == null) return;
        ServerLevel level = player.serverLevel();
        Vec3 center = well.center;

        // After the implosion the well no longer pulls or grinds; it only plays the shockwave.
        if (well.blast >= 0) {
            // shockwaveTick draws ages 0 to 13 and returns false on the next call, so the entry is
            // dropped on the 15th tick after the implosion.
            if (!shockwaveTick(level, center, well)) {
                wells.remove(player.getUUID());
            }
            return;
        }

        boolean windup = well.ticksLeft <= WINDUP_TICKS;
        vortexFx(level, center, well, windup);

        // Grind damage on a cooldown, applied to every enemy in the well.
        boolean grind = --well.grindCooldown <= 0;
        int hits = 0;
        for (LivingEntity e : GravitySupport.enemiesAround(level, player, center, RADIUS)) {
            double dist = Math.sqrt(e.distanceToSqr(center));
            // pull keeps a fifth of the current motion and adds the pull plus 0.06 lift; an entity
            // within 0.01 blocks of the center is left untouched.
            GravitySupport.pull(e, center, pullStrength(dist, windup), PULL_LIFT);
            // Slowness IV for 10 ticks, reapplied every tick, with no ambient flag and no
            // particles.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 3, false, false));
            e.resetFallDistance();
            // Only hits that crush reports as landed count toward the mastery award.
            if (grind && GravitySupport.crush(level, player, e,
                    MasteryScaling.scaledDamage(GRIND_DAMAGE, player, balanceKey()))) hits++;
        }
        for (Entity loose : GravitySupport.looseAround(level, center, RADIUS)) {
            double dist = Math.sqrt(loose.distanceToSqr(center));
            GravitySupport.pullEntity(loose, center, pullStrength(dist, windup), PULL_LIFT);
            loose.resetFallDistance();
        }
        if (grind) {
            // The cooldown is reset only on grind ticks, and at most one HIT award is given per
            // grind.
            well.grindCooldown = GRIND_INTERVAL;
            if (hits > 0) MasterySystem.award(player, MasteryReason.HIT);
        }

        // The implosion runs in the same tick as the last pull.
        if (--well.ticksLeft <= 0) {
            implode(player, level, center);
            well.blast = 0; // launch the shockwave next ticks (state persists)
        }
    }

    // Pull grows with distance so far entities are reeled in faster; boosted during windup.
    private static double pullStrength(double dist, boolean windup) {
        // Worked values: at the center the pull is 0.30, at 5 blocks 0.30 + 1.2 × 0.5 = 0.90, and
        // at 10 blocks or more 1.50; windup multiplies these by 1.6, up to 2.40.
        double t = Math.min(1.0, dist / RADIUS);
        return (PULL_BASE + PULL_EASE * t) * (windup ? 1.6 : 1.0);
    }

    /** Rotating accretion disk, event horizon, polar jets and a spiralling pull. */
    private void vortexFx(ServerLevel level, Vec3 center, Singularity well, boolean windup) {
        well.spin += windup ? 0.85 : 0.42;
        double spin = well.spin;
        int bands = windup ? 6 : 5;
        for (int b = 1; b <= bands; b++) {
            // Five bands sit at radii 2, 4, 6, 8 and 10; in windup six bands step by about 1.67.
            double r = RADIUS * b / bands;
            // Differential rotation: inner matter whips around faster.
            double rate = RADIUS / r;
            // The two innermost bands use the pale color; each band draws 6 + 2b points, 8 to 16
            // normally and up to 18 in windup.
            boolean hot = b <= 2;
            Fx.ring(level, hot ? DISK_HOT : DISK, center, DISK_U, DISK_V,
                    r, 6 + b * 2, spin * rate);
        }
        // Event horizon: a slowly breathing smoke shell plus a tight ink core.
        final double coreR = (windup ? 1.7 : 1.2) + Math.sin(spin * 0.5) * 0.15;
        Fx.sphereShell(level, ParticleTypes.SMOKE, center, coreR, windup ? 34 : 22);
        Fx.burst(level, ParticleTypes.SQUID_INK, center, 2, 0.25, 0);

        // Polar jets along the disk axis.
        double jet = windup ? 5 : 3;
        // Pairs of particles about every 0.6 blocks on both sides of the disk, out to 3 blocks, or
        // 5 in windup.
        for (double d = 0.6; d <= jet; d += 0.6) {
            Fx.burst(level, ParticleTypes.END_ROD, center.add(DISK_AXIS.scale(d)), 1, 0.04, 0);
            Fx.burst(level, ParticleTypes.END_ROD, center.add(DISK_AXIS.scale(-d)), 1, 0.04, 0);
        }
        // Inflow streamer: a spiral of particles from the rim toward the core.
        for (double r = RADIUS; r > 1.0; r -= 1.3) {
            double ang = spin * 1.4 + r * 0.9;
            Vec3 p = center
                    .add(DISK_U.scale(Math.cos(ang) * r))
                    .add(DISK_V.scale(Math.sin(ang) * r));
            Fx.burst(level, ParticleTypes.PORTAL, p, 1, 0, 0);
        }

        int beat = windup ? 4 : 12;
        // The heartbeat follows world time rather than the well's age, so the first beat may come
        // up to one period after the cast.
        if (level.getGameTime() % beat == 0) {
            Fx.sound(level, center, SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, windup ? 1.8f : 1.3f, windup ? 0.8f : 0.6f);
        }
    }

    /** Burst damage and knockback at collapse plus a sphere effect. */
    private void implode(ServerPlayer player, ServerLevel level, Vec3 center) {
        float damage = MasteryScaling.scaledDamage(IMPLOSION_DAMAGE, player, balanceKey());
        int hits = 0;
        // Uses the same 10-block radius as the pull.
        for (LivingEntity e : GravitySupport.enemiesAround(level, player, center, RADIUS)) {
            if (GravitySupport.crush(level, player, e, damage)) hits++;
            // The shove replaces velocity with 2.0 outward and 0.7 up, and runs even when crush
            // reports no hit.
            GravitySupport.shove(e, center, IMPLOSION_KNOCKBACK, 0.7);
        }
        // A KILL award is given once whenever any implosion hit landed, whether or not a target
        // died.
        if (hits > 0) MasterySystem.award(player, MasteryReason.KILL);

        Vfx.sphere(level, center, 7.0, 0x6A5ACD, 10);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, center, 1, 0, 0);
        Fx.burst(level, ParticleTypes.EXPLOSION_EMITTER, center, 1, 0, 0);
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, center, 60, 4.0, 0.2);
        GravitySupport.warpBurst(level, center, 140, 5.0);
        Fx.sound(level, center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 3.0f, 0.9f);
        Fx.sound(level, center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.2f, 1.4f);
        Fx.sound(level, center, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 2.2f, 0.4f);
    }

    /**
     * Expanding detonation front: layered glowing rings ride outward to
     * {@link #SHOCKWAVE_REACH}, with radial spokes behind the leading edge so
     * the wave reads volumetric instead of a single flat ring.
     */
    private boolean shockwaveTick(ServerLevel level, Vec3 center, Singularity well) {
        // age is the count before this call increments it, starting from the 0 set at the
        // implosion.
        int age = well.blast++;
        if (age >= SHOCKWAVE_TICKS) return false;
        double t = age / (double) SHOCKWAVE_TICKS;
        // The radius grows linearly: age 0 gives 1, age 7 gives 12, and age 13 about 21.4.
        double radius = 1.0 + t * SHOCKWAVE_REACH;
        int points = Math.max(40, (int) (radius * 7));
        double phase = age * 0.25;

        Fx.ring(level, SHOCK, center, DISK_U, DISK_V, radius, points, phase);
        // The inner ring turns backward and the outer pale ring turns 1.4 times as fast, so the
        // front has three layers.
        Fx.ring(level, SHOCK, center, DISK_U, DISK_V, radius - 0.8, points, -phase);
        Fx.ring(level, DISK_HOT, center, DISK_U, DISK_V, radius + 0.7, points, phase * 1.4);

        // Spokes are a third of the ring points, with a floor of 18: radius 1 gives 40 points and
        // 18 spokes, radius 12 gives 84 points and 28 spokes.
        int spokes = Math.max(18, points / 3);
        double step = 2 * Math.PI / spokes;
        for (int i = 0; i < spokes; i++) {
            double a = phase + i * step;
            Vec3 edge = center
                    .add(DISK_U.scale(Math.cos(a) * radius))
                    .add(DISK_V.scale(Math.sin(a) * radius));
            Fx.burst(level, ParticleTypes.END_ROD, edge, 1, 0.06, 0);
            level.sendParticles(ParticleTypes.POOF, edge.x, edge.y, edge.z,
                    1, 0.05, 0.05, 0.05, 0.02);
        }
        return true;
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Reports only the implosion damage, not the grind damage.
        return AbilityScaling.of().damage(IMPLOSION_DAMAGE).build();
    }

    @Override
    protected boolean cancelsOnDimensionChange() { return true; }

    /** A live well and its fuse. */
    private static final class Singularity {
        private int ticksLeft;
        private int grindCooldown = GRIND_INTERVAL;
        private double spin;
        /** {@code >= 0} once detonated: ticks of shockwave expansion played. */
        private int blast = -1;
        private final Vec3 center;

        private Singularity(int ticksLeft, Vec3 center) {
            this.ticksLeft = ticksLeft;
            this.center = center;
        }
    }
}

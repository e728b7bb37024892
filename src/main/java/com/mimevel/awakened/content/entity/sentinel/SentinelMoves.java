/*
 * Defines the Sentinel's four base attacks as constant SentinelMove objects, plus static helpers
 * for beams, bolt fans, pulls, radial bursts and forward slams. Each move reports an action byte,
 * windup and recovery lengths, a range band and a weight, may react to windup ticks, and does its
 * real work in strike. The strikes either call the helpers here (coneBeam, fireBolts through
 * muzzle), call ThreatMoves.shockwave, or hurt and fling the target directly. Base damage is
 * passed through the Sentinel's scaleDamage, and the area helpers pick victims with
 * SentinelEntity.isHostileTarget.
 */
package com.mimevel.awakened.content.entity.sentinel;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.ThreatMoves;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Sentinel's move library and shared attack primitives.
 */
public final class SentinelMoves {
    /**
     * Only static members, so the class is never instantiated.
     */
    private SentinelMoves() {}

    // ---------------------------------------------------------------------
    // Shared primitives
    // ---------------------------------------------------------------------

    /** A point in front of the Sentinel, toward the target, at a body fraction. */
    static Vec3 muzzle(SentinelEntity self, LivingEntity target, double heightFrac, double forward) {
        Vec3 from = self.position().add(0, self.getBbHeight() * heightFrac, 0);
        Vec3 dir = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(from);
        // A target within 0.01 blocks of the start gives no usable direction, so the Sentinel's
        // look vector is used instead. This keeps the forward offset from collapsing.
        if (dir.lengthSqr() < 1.0E-4) {
            dir = self.getLookAngle();
        }
        dir = dir.normalize();
        // Example: a 3-block-tall Sentinel with heightFrac 0.66 starts 1.98 above its feet, then
        // steps forward 1.4 blocks toward the target's mid-height.
        return from.add(dir.x * forward, dir.y * forward, dir.z * forward);
    }

    /**
     * A fan of kinetic bolts toward the target.
     */
    static void fireBolts(SentinelEntity self, ServerLevel level, LivingEntity target, ItemStack item, int count, float impact, float aoe, float radius,
            float knockback, float speed, double heightFrac, double spreadDeg, ParticleOptions flash, int igniteSeconds, int slowSeconds,
            double flameAura) {
        Vec3 from = muzzle(self, target, heightFrac, 1.4);
        Vec3 base = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(from);
        // Centres the fan on the direct aim. With count 3 the offsets are -1, 0 and 1, so at 8
        // degrees the bolts go at -8, 0 and +8. With count 4 the offsets are -1.5 to 1.5, which
        // gives -12, -4, 4 and 12 degrees.
        double first = -(count - 1) / 2.0;
        for (int i = 0; i < count; i++) {
            // Each bolt gets its own copy of the stack, so the bolts never share one ItemStack
            // instance.
            KineticProjectile bolt = new KineticProjectile(AwakenedEntities.KINETIC_CHARGE.get(), self, level, item.copy());
            bolt.setPos(from.x, from.y, from.z);
            bolt.configure(impact, aoe, radius, knockback);
            if (igniteSeconds > 0) {
                bolt.setIgnite(igniteSeconds);
            }
            if (slowSeconds > 0) {
                bolt.setSlow(slowSeconds);
            }
            // A positive flame aura also widens the contact radius to the same value, so the bolt
            // touches whatever its aura reaches.
            if (flameAura > 0) {
                bolt.setFlameAura(flameAura);
                bolt.setContactRadius(flameAura);
            }
            // yRot turns the aim only around the vertical axis, so the fan spreads sideways while
            // every bolt keeps the same pitch.
            Vec3 aim = base.yRot((float) Math.toRadians((first + i) * spreadDeg));
            bolt.shoot(aim.x, aim.y, aim.z, speed, 1.4F);
            Fx.burst(level, flash, bolt.position(), 8, 0.2, 0.04);
            level.addFreshEntity(bolt);
        }
    }

    /**
     * Draws a particle line along the aim, then damages every hostile target inside a cone of the
     * given half-angle and range, measured from eye height.
     */
    static void coneBeam(SentinelEntity self, ServerLevel level, LivingEntity target, double range, double halfAngleDeg, float damage, ParticleOptions beam) {
        Vec3 eye = self.position().add(0, self.getBbHeight() * 0.86, 0);
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(eye).normalize();
        // Particles are placed every 0.8 blocks, starting 1 block out so they don't sit inside the
        // Sentinel's own head.
        for (double d = 1; d <= range; d += 0.8) {
            Vec3 p = eye.add(aim.scale(d));
            level.sendParticles(beam, p.x, p.y, p.z, 1, 0.06, 0.06, 0.06, 0.0);
        }
        double cos = Math.cos(Math.toRadians(halfAngleDeg));
        // The query box is a cube of side 2 times range. The squared-length check below trims it
        // to a sphere.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, eye).inflate(range), e -> e.isAlive() && e != self && SentinelEntity.isHostileTarget(e))) {
            Vec3 to = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(eye);
            // Victims closer than 0.01 blocks are skipped because they give no direction to test
            // against the cone.
            if (to.lengthSqr() > range * range || to.lengthSqr() < 1.0E-4) {
                continue;
            }
            // A unit-vector dot product at or above cos(halfAngle) means the victim lies inside
            // the cone. At 22 degrees the threshold is about 0.927.
            if (to.normalize().dot(aim) >= cos) {
                Dmg.hurt(victim, level, self.damageSources().mobAttack(self), damage);
            }
        }
    }

    /** Gravity pull toward the Sentinel. */
    static void pull(SentinelEntity self, ServerLevel level, double radius, float damage, double strength, boolean slow, ParticleOptions fx) {
        Vec3 c = self.position().add(0, self.getBbHeight() * 0.5, 0);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(radius), e -> e.isAlive() && SentinelEntity.isHostileTarget(e))) {
            // Points from the victim's feet to the Sentinel's mid-height, so victims below the
            // centre also get an upward part.
            Vec3 to = c.subtract(victim.position());
            if (to.lengthSqr() > radius * radius) {
                continue;
            }
            if (to.lengthSqr() > 1.0E-4) {
                to = to.normalize();
                // Velocity is replaced rather than added. Vertical speed is at least 0.1, so
                // pulled victims are always lifted a little off the ground.
                victim.setDeltaMovement(to.x * strength, Math.max(0.1, to.y * strength), to.z * strength);
                // Marks the velocity change so the server sends it to the client. Otherwise
                // players would not feel the pull.
                victim.hurtMarked = true;
            }
            // A victim sitting on the centre point still takes damage and slowness even though it
            // is not moved.
            Dmg.hurt(victim, level, self.damageSources().mobAttack(self), damage);
            if (slow) {
                // 30 ticks is 1.5 seconds; amplifier 2 is Slowness III.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, false));
            }
            Fx.burst(level, fx, victim.position().add(0, victim.getBbHeight() * 0.5, 0), 8, 0.3, 0.02);
        }
        // The sound plays once per pull, even when no victims were found.
        Fx.sound(level, self.position(), SoundEvents.ALLAY_ITEM_TAKEN, SoundSource.HOSTILE, 1.4F, 0.5F);
    }

    /** Shockwave burst with a particle shell and optional slow and ignite. */
    static void radialBurst(SentinelEntity self, ServerLevel level, double radius, float damage, double horiz, double vert, ParticleOptions fx,
            int slowSeconds, int igniteSeconds) {
        ThreatMoves.shockwave(level, self, radius, damage, horiz, vert);
        Vec3 c = self.position().add(0, 1, 0);
        // The visual shell is capped at 4 blocks, so on larger radii it is smaller than the area
        // that is actually hit.
        Fx.sphereShell(level, fx, c, Math.min(radius, 4.0), 60);
        // The second entity scan runs only when an effect is requested. Damage and knockback come
        // from the shockwave alone.
        if (slowSeconds > 0 || igniteSeconds > 0) {
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    self.getBoundingBox().inflate(radius), e -> e.isAlive() && SentinelEntity.isHostileTarget(e))) {
                if (slowSeconds > 0) {
                    // Seconds are converted to ticks at 20 per second, so 3 seconds gives 60 ticks
                    // at Slowness II.
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowSeconds * 20, 1, false, false));
                }
                if (igniteSeconds > 0) {
                    victim.igniteForSeconds(igniteSeconds);
                }
            }
        }
    }

    /** A forward slam that hits and shoves everything in front of the Sentinel. */
    static void frontSlam(SentinelEntity self, ServerLevel level, float damage, ParticleOptions fx) {
        Vec3 fwd = self.getLookAngle();
        // Only the horizontal parts of the look vector are used and they are not renormalized.
        // Looking steeply up or down therefore moves the impact point closer than 3 blocks.
        Vec3 hit = self.position().add(fwd.x * 3, self.getBbHeight() * 0.4, fwd.z * 3);
        Fx.burst(level, fx, hit, 16, 1.0, 0.05);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(hit, hit).inflate(3.5), e -> e.isAlive() && SentinelEntity.isHostileTarget(e))) {
            Dmg.hurt(victim, level, self.damageSources().mobAttack(self), damage);
            Vec3 push = victim.position().subtract(self.position()).normalize();
            // Horizontal push is 0.6 away from the Sentinel with a fixed 0.3 lift. The velocity is
            // overwritten, not added to.
            victim.setDeltaMovement(push.x * 0.6, 0.3, push.z * 0.6);
            victim.hurtMarked = true;
        }
        Fx.sound(level, self.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.5F, 0.5F);
    }

    // ---------------------------------------------------------------------
    // Move library
    // ---------------------------------------------------------------------

    /**
     * Optic beam — a cone of damage toward the target.
     */
    public static final SentinelMove OPTIC_BEAM = new SentinelMove() {
        @Override
        public byte action() {
            // The action byte is set while the move runs; strike switches it to 2 once the beam
            // fires.
            return 1;
        }

        @Override
        public int windup() {
            return 22;
        }

        @Override
        public int recover() {
            return 24;
        }

        @Override
        public double minRange() {
            return 6.0;
        }

        @Override
        public double maxRange() {
            // maxRange also serves as the beam's length in strike.
            return 28.0;
        }

        @Override
        public int weight() {
            return 12;
        }

        @Override
        public void windupTick(SentinelEntity self, ServerLevel level, LivingEntity target, int tick) {
            Vec3 head = self.position().add(0, self.getBbHeight() * 0.9, 0);
            // The glow grows as the windup goes on: 4 particles at tick 1 and 9 at tick 20.
            Fx.burst(level, Fx.OPTIC_RED, head, 4 + tick / 4, 0.25, 0.01);
            // Checking tick 1 means the charge sound plays once rather than on every windup tick.
            if (tick == 1) {
                Fx.sound(level, self.position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.4F, 0.5F);
            }
        }

        @Override
        public void strike(SentinelEntity self, ServerLevel level, LivingEntity target) {
            self.setAction((byte) 2);
            float dmg = self.scaleDamage(8.0F);
            // A 22-degree half-angle gives a cone 44 degrees wide, reaching out 28 blocks.
            SentinelMoves.coneBeam(self, level, target, maxRange(), 22, dmg, ParticleTypes.SONIC_BOOM);
            Fx.sound(level, self.position(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.5F, 1.2F);
        }
    };

    /** Seismic stomp — a ground shockwave around the Sentinel. */
    public static final SentinelMove SEISMIC_STOMP = new SentinelMove() {
        @Override
        public byte action() {
            return 3;
        }

        @Override
        public int windup() {
            return 16;
        }

        @Override
        public int recover() {
            return 18;
        }

        @Override
        public double minRange() {
            return 0.0;
        }

        @Override
        public double maxRange() {
            return 9.0;
        }

        @Override
        public int weight() {
            return 10;
        }

        @Override
        public boolean requiresGround() {
            return true;
        }

        @Override
        public void windupTick(SentinelEntity self, ServerLevel level, LivingEntity target, int tick) {
            if (tick == 1) {
                Fx.sound(level, self.position(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 1.6F, 0.5F);
            }
        }

        @Override
        public void strike(SentinelEntity self, ServerLevel level, LivingEntity target) {
            // The shockwave radius is 8 while the move may be picked from up to 9 blocks, so a
            // target at the edge of the band can be outside it.
            ThreatMoves.shockwave(level, self, 8.0, self.scaleDamage(7.0F), 1.4, 0.55);
        }
    };

    /**
     * Grab-and-throw: a point-blank hit that flings the victim away.
     */
    public static final SentinelMove GRAB_THROW = new SentinelMove() {
        @Override
        public byte action() {
            return 4;
        }

        @Override
        public int windup() {
            return 12;
        }

        @Override
        public int recover() {
            return 16;
        }

        @Override
        public double minRange() {
            return 0.0;
        }

        @Override
        public double maxRange() {
            return 6.0;
        }

        @Override
        public int weight() {
            return 9;
        }

        @Override
        public boolean requiresGround() {
            return true;
        }

        @Override
        public void strike(SentinelEntity self, ServerLevel level, LivingEntity target) {
            // 49 is 7 squared, so targets up to 7 blocks away at strike time are still hit. This
            // leaves a 1-block margin past maxRange for movement during windup.
            if (self.distanceToSqr(target) > 49.0) {
                return;
            }
            // the target has already been range-checked above, so the hit always lands
            Dmg.hurt(target, level, self.damageSources().mobAttack(self), self.scaleDamage(9.0F));
            Vec3 away = target.position().subtract(self.position());
            // The same degenerate-direction fallback as muzzle: overlapping positions fling along
            // the Sentinel's look vector.
            if (away.lengthSqr() < 1.0E-4) {
                away = self.getLookAngle();
            }
            away = away.normalize();
            // Horizontal speed is 1.8 along the away direction with a fixed 1.1 upward, whatever
            // the target's height.
            target.setDeltaMovement(away.x * 1.8, 1.1, away.z * 1.8);
            target.hurtMarked = true;
            Fx.burst(level, ParticleTypes.EXPLOSION, target.position().add(0, 0.5, 0), 6, 0.4, 0.05);
            Fx.sound(level, self.position(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 1.4F, 0.7F);
        }
    };

    /** Palm cannon — a fan of fire-charge bolts. */
    public static final SentinelMove PALM_CANNON = new SentinelMove() {
        @Override
        public byte action() {
            return 5;
        }

        @Override
        public int windup() {
            return 12;
        }

        @Override
        public int recover() {
            return 14;
        }

        @Override
        public double minRange() {
            return 6.0;
        }

        @Override
        public double maxRange() {
            return 30.0;
        }

        @Override
        public int weight() {
            return 12;
        }

        @Override
        public void windupTick(SentinelEntity self, ServerLevel level, LivingEntity target, int tick) {
            // Uses the same 0.66 height as the bolts in strike, but sits 1.2 blocks forward
            // against their 1.4.
            Vec3 palm = SentinelMoves.muzzle(self, target, 0.66, 1.2);
            Fx.burst(level, Fx.OPTIC_RED, palm, 3, 0.15, 0.01);
        }

        @Override
        public void strike(SentinelEntity self, ServerLevel level, LivingEntity target) {
            // one extra bolt per escalation phase
            int bolts = 3 + self.escalationPhase();
            // Arguments in order: impact scaled from 4, aoe 2, radius 2, knockback 0.35, speed
            // 1.8, height 0.66, 8-degree spread, red flash, and no ignite, slow or flame aura.
            SentinelMoves.fireBolts(self, level, target, new ItemStack(Items.FIRE_CHARGE), bolts, self.scaleDamage(4.0F), 2.0F, 2.0F, 0.35F,
                    1.8F, 0.66, 8.0, Fx.OPTIC_RED, 0, 0, 0.0);
            Fx.sound(level, self.position(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.4F, 0.7F);
        }
    };

    /** The shared kit of base moves. */
    public static final List<SentinelMove> BASE_KIT = List.of(OPTIC_BEAM, SEISMIC_STOMP, GRAB_THROW, PALM_CANNON);
}

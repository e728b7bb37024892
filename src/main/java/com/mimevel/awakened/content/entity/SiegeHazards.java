/*
 * Advances ground hazard zones held in a list the caller owns, one step per call to tick. Each
 * zone first counts down its warmup, during which a ground marker is given the remaining and total
 * warmup, and it erupts on the tick the warmup reaches zero. It then burns for its active ticks,
 * damaging players inside on ticks that are multiples of DAMAGE_INTERVAL, and is removed once both
 * counters are spent. The caller supplies the mob credited with the damage and the tick counter
 * used to pace it.
 */
package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ground hazards for the Siege mechanism: telegraph → ground erupt → persistent fire
 * damage zone. Driven by a source mob's tick.
 */
public final class SiegeHazards {
    private SiegeHazards() {}

    private static final int HAZARD_COLOR = 0xFFB020;   // amber

    /**
     * Damage is paced by the caller's tick counter rather than the zone's age, so the first hit
     * can come 1 to 10 ticks after the fire starts.
     */
    private static final int DAMAGE_INTERVAL = 10;

    /**
     * Warmup and active are mutable countdowns that tick consumes in that order.
     */
    public static final class Zone {
        private final Vec3 center;
        private final double radius;
        private final float damage;
        /**
         * Kept so the ground marker can show warmup progress against the starting value.
         */
        private final int warmupTotal;
        private int warmup;
        private int active;

        public Zone(Vec3 center, double radius, float damage, int warmupTicks, int activeTicks) {
            this.center = center;
            this.radius = radius;
            this.damage = damage;
            this.warmup = warmupTicks;
            this.warmupTotal = warmupTicks;
            this.active = activeTicks;
        }

        private boolean done() { return warmup <= 0 && active <= 0; }
    }

    /** Advances a hazard-zone list one tick: warmup → erupt → live fire damage → expire. */
    public static void tick(ServerLevel sl, Mob source, List<Zone> zones, long tick) {
        Iterator<Zone> it = zones.iterator();
        while (it.hasNext()) {
            Zone hz = it.next();
            // Because of the continue, warmup and active never both count down in one call, and
            // fire damage starts on the call after the eruption. A zone built with 0 active ticks
            // is removed on the call after it erupts.
            if (hz.warmup > 0) {
                hz.warmup--;
                Telegraphs.groundMarker(sl, hz.center, hz.radius, HAZARD_COLOR, hz.warmup, hz.warmupTotal);
                // The danger-close cue fires three ticks before the eruption.
                if (hz.warmup == 3) Telegraphs.dangerClose(sl, hz.center, hz.radius);
                if (hz.warmup == 0) erupt(sl, hz);
                continue;
            } else if (hz.active > 0) {
                hz.active--;
                Vfx.ring(sl, hz.center.add(0, 0.05, 0), hz.radius, HAZARD_COLOR, 3);
                // The flame count scales with the radius; for example, a radius of 3 gives 12
                // particles.
                Fx.burst(sl, ParticleTypes.FLAME, hz.center.add(0, 0.1, 0), (int) (hz.radius * 4),
                        hz.radius * 0.7, 0.02);
                Fx.burst(sl, ParticleTypes.LARGE_SMOKE, hz.center.add(0, 0.2, 0), 2, hz.radius * 0.5, 0.01);

                if (tick % DAMAGE_INTERVAL == 0) damageInside(sl, source, hz);
            }
            if (hz.done()) it.remove();
        }
    }

    private static void erupt(ServerLevel sl, Zone hz) {
        Fx.burst(sl, ParticleTypes.EXPLOSION, hz.center.add(0, 0.5, 0), 6, hz.radius * 0.4, 0.08);
        Fx.burst(sl, ParticleTypes.LAVA, hz.center.add(0, 0.3, 0), 10, hz.radius * 0.6, 0.05);
        Fx.sound(sl, hz.center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    private static void damageInside(ServerLevel sl, Mob source, Zone hz) {
        // The box extends the radius horizontally and 2 blocks vertically. The filter then keeps
        // only players within the horizontal circle, measured at each player's own height, which
        // drops the box corners.
        AABB box = new AABB(hz.center, hz.center).inflate(hz.radius, 2.0, hz.radius);
        List<Player> inside = sl.getEntitiesOfClass(Player.class, box, p -> p.isAlive()
                && !p.isCreative() && !p.isSpectator()
                && p.position().distanceToSqr(hz.center.x, p.getY(), hz.center.z) <= hz.radius * hz.radius);
        for (Player p : inside) {
            Dmg.hurt(p, sl, source.damageSources().mobAttack(source), hz.damage);
            // This sets the player's fire time to 40 ticks on every hit instead of adding to it.
            p.setRemainingFireTicks(40);
        }
    }
}

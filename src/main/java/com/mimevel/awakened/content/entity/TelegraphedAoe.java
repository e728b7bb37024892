package com.mimevel.awakened.content.entity;

import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Timed-AoE primitive: a ground marker counts down, the
 * {@linkplain Telegraphs#dangerClose danger-close} cue pings exposed players
 * as it nears impact, and the given effect runs when the timer hits zero.
 */
public final class TelegraphedAoe {

    private TelegraphedAoe() {
    }

    /** Called at detonation with the source mob. */
    @FunctionalInterface
    public interface Detonation {
        void detonate(ServerLevel level, Mob source, Vec3 center);
    }

    /** One live mark: center, radius, remaining/total warmup, result. */
    public static final class Zone {
        private final Vec3 center;
        private final double radius;
        private final int color;
        private final int warmupTotal;
        private final Detonation onDetonate;
        private int warmup;

        public Zone(Vec3 center, double radius, int warmupTicks, int color, Detonation onDetonate) {
            this.center = center;
            this.radius = radius;
            this.warmup = warmupTicks;
            this.warmupTotal = warmupTicks;
            this.color = color;
            this.onDetonate = onDetonate;
        }
    }

    /** Advance a zone list one server tick: draw each marker, cue the final
     * 3 ticks, detonate at zero, and drop spent marks from the list. */
    public static void tick(ServerLevel level, Mob source, List<Zone> zones) {
        Iterator<Zone> it = zones.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            // Decremented before drawing. A zone made with N ticks detonates on its Nth call, and
            // one made with 0 or less detonates on the first.
            z.warmup--;
            // Clamped so the marker never draws a negative time.
            Telegraphs.groundMarker(level, z.center, z.radius, z.color, Math.max(0, z.warmup), z.warmupTotal);
            // The countdown reaches 3 only if the zone started with at least 4 ticks. Shorter
            // zones never get the cue.
            if (z.warmup == Telegraphs.PRE_IMPACT_LEAD) {
                Telegraphs.dangerClose(level, z.center, z.radius);
            }
            if (z.warmup <= 0) {
                z.onDetonate.detonate(level, source, z.center);
                // Removal goes through the iterator. A detonation that adds to this same list
                // mid-loop breaks the iteration.
                it.remove();
            }
        }
    }
}

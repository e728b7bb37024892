package com.mimevel.awakened.content.reaper;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side record of Death Mark targets behind {@link DeathMarkAbility}. A mark lasts
 * for a window scaled by the caster's souls. Every server tick {@link #tickAll} walks the
 * marked set, bursts a brand effect around each victim every {@link #BRAND_INTERVAL} ticks,
 * and prunes victims that died, were removed or whose window closed.
 */
public final class DeathMarkControl {

    /** Ticks between brand bursts on a marked victim. */
    private static final int BRAND_INTERVAL = 4;
    /** Square root of the soul count at which the mark duration stops growing. */
    private static final double SQRT_CAP = Math.sqrt(ReaperScaling.CAP_SOULS);

    private DeathMarkControl() {}

    /** Marked entity -> (caster, absolute game time the window expires). Pruned by {@link #tickAll}. */
    private static final Map<LivingEntity, Mark> MARKED = new ConcurrentHashMap<>();

    /** Server tick of the last {@link #tickAll} run; guards against running twice in one tick. */
    private static int lastTick = -1;

    /**
     * Mark (or refresh the mark on) {@code target} for {@code caster}, with a duration
     * scaled by the caster's collected souls.
     */
    public static void mark(ServerPlayer caster, LivingEntity target) {
        long now = caster.level().getGameTime();
        long souls = ReaperAttachments.souls(caster).souls();
        markFor(caster.getUUID(), target, now, souls);
    }

    /**
     * Apply a mark for {@code caster} on {@code target} expiring at
     * {@code now + durationTicks(souls)}. Re-marking refreshes the window and hands
     * ownership to the new caster. Dead or removed targets are ignored.
     */
    public static void markFor(UUID caster, LivingEntity target, long now, long souls) {
        // Dead or removed targets never get an entry, so the map holds only entities that were
        // live when marked.
        if (!target.isAlive() || target.isRemoved()) return;
        // One entry per entity: a re-mark overwrites caster and expiry, even when the new window
        // ends earlier than the old one.
        Mark m = MARKED.computeIfAbsent(target, t -> new Mark());
        m.caster = caster;
        m.expiry = now + durationTicks(souls);
    }

    /** The mark duration (ticks) for {@code souls}: 12 s plus up to 8 s, growing with the
     *  square root of the souls (capped at 5000). */
    public static int durationTicks(long souls) {
        // Examples: 0 souls gives 12 s (240 ticks), 1250 souls gives 12 + 8 × 0.5 = 16 s (320
        // ticks), and 5000 or more gives 20 s (400 ticks). A negative count makes the square root
        // NaN, which rounds to 0 ticks.
        double seconds = 12.0
                + 8.0 * (Math.sqrt(Math.min(souls, ReaperScaling.CAP_SOULS)) / SQRT_CAP);
        return (int) Math.round(seconds * 20);
    }

    /** Whether {@code target} has a mark entry. */
    public static boolean isMarked(LivingEntity target) {
        // An expired mark still counts here until the next tickAll prunes it.
        return MARKED.containsKey(target);
    }

    /** {@code victim}'s recorded marker, or null if it isn't marked. */
    public static UUID markerOf(LivingEntity victim) {
        Mark m = MARKED.get(victim);
        return m == null ? null : m.caster;
    }

    /** Drop any record for {@code victim} immediately. */
    public static void clear(LivingEntity victim) {
        MARKED.remove(victim);
    }

    /**
     * Per server tick: prune dead, removed or expired entries, and every
     * {@link #BRAND_INTERVAL} ticks burst the brand effect at each victim's chest.
     */
    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        // tickAll may be reached more than once per server tick; this keeps pruning and brand
        // bursts to once per tick.
        if (now == lastTick) return;
        lastTick = now;

        // ConcurrentHashMap iterators tolerate it.remove() and concurrent puts; a mark added
        // mid-walk may or may not be seen this tick.
        Iterator<Map.Entry<LivingEntity, Mark>> it = MARKED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            LivingEntity victim = e.getKey();
            Mark m = e.getValue();
            // The pattern binding gives the victim's level for the burst below. Expiry was set
            // from the caster's level time but is checked against the victim's level time.
            if (!victim.isAlive() || victim.isRemoved()
                    || !(victim.level() instanceof ServerLevel level)
                    || level.getGameTime() >= m.expiry) {
                it.remove();
                continue;
            }
            // Keyed to the server tick count, so all victims burst on the same ticks, every fourth
            // tick.
            if (now % BRAND_INTERVAL == 0) {
                Vec3 chest = victim.position().add(0, victim.getBbHeight() * 0.6, 0);
                ReaperFx.deathMarkBrand(level, chest, victim.getYRot());
            }
        }
    }

    /** Live record for one marked entity: who marked it and the game time the window closes. */
    private static final class Mark {
        private UUID caster;
        private long expiry;
    }
}

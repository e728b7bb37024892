package com.mimevel.awakened.content.summoning;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Visual feedback for Summoning: a {@link #gather gathering} swirl where a minion is
 * conjured, and a {@link #rise rising} animation where it surfaces from the earth.
 *
 * <p>The minion is frozen as non-physical/invulnerable and sunk to {@code groundY - 1.5}
 * immediately; a per-server-tick state machine then eases it up to {@code groundY} over a
 * short fixed number of ticks with a dirt burst along the way. Ticked from the Summoning
 * power's passive tick.
 */
public final class SummonFx {
    /** Fixed server-tick duration of the ease-out rise. */
    private static final int RISE_TICKS = 12;
    /** How far below ground the minion starts before easing up to rest on it. */
    private static final double SINK = 1.5;

    private SummonFx() {
    }

    /** Per-rising-minion animation state. */
    private record Rising(Mob mob, double groundY, int total, int[] elapsed) {
    }

    /**
     * A copy-on-write list lets tickAll remove entries while iterating. Its iterator has no
     * remove(), which is why removal goes through RISES.remove(r).
     */
    private static final List<Rising> RISES = new CopyOnWriteArrayList<>();
    /** Tracks the last processed server tick so each tick is processed only once. */
    private static int lastTick = -1;

    /** Soul particles swirl into {@code spot} as the conjuring resolves. */
    public static void gather(ServerLevel level, Vec3 spot) {
        level.sendParticles(ParticleTypes.SCULK_SOUL, spot.x, spot.y + 0.1, spot.z,
                18, 0.4, 0.05, 0.4, 0.01);
        level.sendParticles(ParticleTypes.SOUL, spot.x, spot.y + 0.1, spot.z,
                6, 0.3, 0.02, 0.3, 0.01);
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 0.6f, 0.5f);
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS, 0.5f, 0.7f);
    }

    /**
     * Fix {@code mob} at the minimum height ({@code groundY - 1.5}), non-physical and
     * invulnerable, and ease it up to {@code groundY} over a fixed number of ticks.
     */
    public static void rise(Mob mob, Vec3 spot) {
        // Suppress AI (so it can't path off) and physics (so it can't be shoved), and keep it
        // safe underground.
        mob.setNoAi(true);
        mob.noPhysics = true;
        mob.setInvulnerable(true);
        // The mob is sunk before it is queued, so the first tick already eases up from the lowest
        // point.
        mob.setPos(spot.x, spot.y - SINK, spot.z);
        RISES.add(new Rising(mob, spot.y, RISE_TICKS, new int[]{0}));
    }

    /** True while {@code mob} is still mid-rise. */
    public static boolean isRising(Mob mob) {
        for (Rising r : RISES) if (r.mob() == mob) return true;
        return false;
    }

    /** Advance every rising minion. Idempotent per server tick. */
    public static void tickAll(MinecraftServer server) {
        // passiveTick calls this once per player. The tick guard keeps each rise advancing exactly
        // one step per server tick, however many players call it.
        if (server.getTickCount() == lastTick) {
            return; // already processed this tick
        }
        lastTick = server.getTickCount();
        if (RISES.isEmpty()) {
            return;
        }
        Iterator<Rising> it = RISES.iterator();
        while (it.hasNext()) {
            Rising r = it.next();
            Mob mob = r.mob();
            // A dead minion, or one outside a server level, is dropped from the queue without
            // settling.
            if (!mob.isAlive() || !(mob.level() instanceof ServerLevel level)) {
                RISES.remove(r);
                continue;
            }
            // elapsed is a one-slot array so the counter can advance inside the immutable record.
            r.elapsed()[0]++;
            int e = r.elapsed()[0];
            // With 12 ticks, tick 6 gives frac 0.5 and eased 0.75, so y = groundY - 1.5 + 1.125 =
            // groundY - 0.375. Tick 12 reaches groundY.
            double frac = Math.min(1.0, e / (double) r.total());
            // Ease-out (fast first, settle last): eased = 1 - (1 - t)^2.
            double eased = 1.0 - (1.0 - frac) * (1.0 - frac);
            double y = r.groundY() - SINK + SINK * eased;
            mob.setPos(mob.getX(), y, mob.getZ());
            // Dirt burst around the spot as the earth parts.
            var dirt = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
            level.sendParticles(dirt, mob.getX(), r.groundY() + 0.05, mob.getZ(),
                    6, 0.35, 0.05, 0.35, 0.05);
            level.sendParticles(ParticleTypes.SCULK_SOUL, mob.getX(), y + mob.getBbHeight() * 0.5, mob.getZ(),
                    2, 0.25, 0.4, 0.25, 0.0);
            // Settling happens on the same tick frac reaches 1.0, which is the twelfth tick for
            // RISE_TICKS.
            if (frac >= 1.0) {
                settle(level, mob, r.groundY());
                RISES.remove(r);
            }
        }
    }

    /** Land the minion: snap to ground, restore physics and AI (unless piloted), and puff a
     *  dirt burst. */
    private static void settle(ServerLevel level, Mob mob, double groundY) {
        mob.setPos(mob.getX(), groundY, mob.getZ());
        mob.setDeltaMovement(Vec3.ZERO);
        mob.noPhysics = false;
        // A piloted mob keeps its AI off so possession stays in control after landing.
        if (!PossessControl.isPiloted(mob)) {
            mob.setNoAi(false);
        }
        // Invulnerability lasts for the whole rise and is lifted only once the mob has landed.
        mob.setInvulnerable(false);
        var dirt = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
        level.sendParticles(dirt, mob.getX(), groundY + 0.05, mob.getZ(),
                14, 0.5, 0.1, 0.5, 0.08);
        level.sendParticles(ParticleTypes.SCULK_SOUL, mob.getX(), groundY + mob.getBbHeight() * 0.5, mob.getZ(),
                10, 0.3, 0.4, 0.3, 0.01);
        level.playSound(null, mob.getX(), groundY, mob.getZ(), SoundEvents.ROOTED_DIRT_BREAK,
                SoundSource.PLAYERS, 0.7f, 0.7f);
    }

    /** Drop a minion from the animation queue without settling it. */
    public static void cancel(Mob mob) {
        // The frozen state set by rise (no AI, no physics, invulnerable) is left as is; nothing
        // here restores it.
        RISES.removeIf(r -> r.mob() == mob);
    }

    /**
     * Settle a rising minion immediately — snap it to ground, restore awareness, and play
     * the settle burst.
     */
    public static void settleNow(ServerLevel level, Mob mob) {
        // Only the first match is settled. A mob that is not rising is left untouched.
        for (Rising r : RISES) {
            if (r.mob() == mob) {
                settle(level, mob, r.groundY());
                RISES.remove(r);
                return;
            }
        }
    }
}

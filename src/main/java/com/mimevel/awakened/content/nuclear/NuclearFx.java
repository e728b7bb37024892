package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.particle.NukeFxOptions;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Server-sent spectacle for the Nuclear kit, built from the shell particles plus Vfx geometry. Composed of small
 * driven pieces ({@link #one}/{@link #scatter}); ability timing lives in the ability classes. Kinds: combat-weight
 * bursts (awaken, detonate), a small pop (cluster bolts), terrain dust (craters), the dash burst, and the mushroom
 * cloud.
 */
public final class NuclearFx {
    /** The look of a {@link #boom}. */
    public enum Kind { COMBAT, CLUSTER, DUST, DASH, MUSHROOM }

    /** A live mushroom cloud, advanced server-side by {@link #tickAll}. */
    private static final class Blast {
        /**
         * Kept per blast so the cloud is drawn in, and aged by, the level it went off in.
         */
        private ServerLevel level;
        private Vec3 center;
        private double radius;
        private long born;
        private int life;
    }

    /**
     * Every live mushroom cloud from every level, added by boom and dropped by tickAll once it is
     * older than its life.
     */
    private static final List<Blast> MUSHROOMS = new ArrayList<>();
    /**
     * Starts at -1 so the first tickAll call always runs. After that it holds the server tick
     * already handled, so repeat calls in that tick return early.
     */
    private static int lastTick = -1;
    private static final int GOLD = 0xFFC53A;

    private NuclearFx() {}

    // ── Tiny driven pieces (counts live with the callers) ───────────────

    /** One particle of a shell-driven type with a constant size. */
    public static void one(ServerLevel level, Supplier<ParticleType<NukeFxOptions>> type,
                           Vec3 p, double scale) {
        // With a count of 0, sendParticles emits exactly one particle and reads the offsets as its
        // motion. All zero, so it stays where it is spawned.
        level.sendParticles(new NukeFxOptions(type.get(), (float) scale),
                p.x, p.y, p.z, 0, 0, 0, 0, 0);
    }

    /** A random spray of one particle type inside a spread box around a center. */
    public static void scatter(ServerLevel level, Supplier<ParticleType<NukeFxOptions>> type,
                               Vec3 p, double scale, int count, double spread) {
        // Required: a count of 0 would put sendParticles into single-particle mode and still emit
        // one.
        if (count <= 0) return;
        level.sendParticles(new NukeFxOptions(type.get(), (float) scale),
                p.x, p.y, p.z, count, spread, spread, spread, 0.0);
    }

    // ── Compositions (each caller owns density + timing) ────────────────

    /** Charge-up gather cue: a growing burst core plus sparks near the release. */
    public static void gather(ServerLevel level, Vec3 p, double frac) {
        gather(level, p, frac, 1.0);
    }

    /** Per-cast scaled charge gather — {@code sizeMul} scales the core AND spark sizes. */
    public static void gather(ServerLevel level, Vec3 p, double frac, double sizeMul) {
        // The core grows with charge, e.g. frac 0 gives 0.12 and frac 1 gives 0.42, both times
        // sizeMul.
        one(level, AwakenedParticles.BURST, p, (0.12 + frac * 0.3) * sizeMul);
        // Sparks only appear past 60% charge.
        if (frac > 0.6) one(level, AwakenedParticles.SPARK, p, 0.16 * sizeMul);
    }

    /** Beam — warm core plus a burst at the muzzle. */
    public static void beam(ServerLevel level, Vec3 from, Vec3 to) {
        Vfx.beam(level, from, to, 0.35, GOLD, 12);
        one(level, AwakenedParticles.BURST, from, 0.7);
    }

    /**
     * A detonation. Per kind:
     * <ul>
     *   <li>COMBAT — shock ring + flare core, an ember lift, sparks and a smoke skirt;</li>
     *   <li>CLUSTER — a small popping shell burst, just a few gold sparks;</li>
     *   <li>DUST — an expanding dust dome, rolling cloud left behind, a grit scatter;</li>
     *   <li>DASH — a tight flare kick + thin sparks at the escape point;</li>
     *   <li>MUSHROOM — the expanding ring + stem/cap cloud growth (owned here, callers need no rings).</li>
     * </ul>
     */
    public static void boom(ServerLevel level, Vec3 center, double radius, Kind kind) {
        switch (kind) {
            case COMBAT -> {
                Vfx.sphere(level, center, radius * 0.8, GOLD, 11);
                one(level, AwakenedParticles.FLARE, center, radius);
                one(level, AwakenedParticles.SHOCK, center, radius);
                // volumetric fill
                scatter(level, AwakenedParticles.EMBER, center, 0.55,
                        6 + (int) (radius * 1.5), radius * 0.6);
                // Radius 5 gives 10 sparks.
                scatter(level, AwakenedParticles.SPARK, center, 0.3, 5 + (int) radius, radius * 0.7);
                scatter(level, AwakenedParticles.SMOKE, center, radius * 0.4, 3, radius * 0.5);
                // a hard crack over a rolling boom, plus a thunder tail
                boomLayers(level, center, 1.0f, 1.0f);
            }
            case CLUSTER -> {
                Vfx.sphere(level, center, radius * 0.5, GOLD, 9, 0.55F);
                one(level, AwakenedParticles.BURST, center, radius * 0.5);
                one(level, AwakenedParticles.SHOCK, center, radius * 0.7);
                scatter(level, AwakenedParticles.EMBER, center, 0.3, 3 + (int) radius, radius * 0.5);
                scatter(level, AwakenedParticles.SPARK, center, 0.2, 3, radius * 0.5);
                // Raised by 0.4 of the radius so the single puff sits above the burst.
                scatter(level, AwakenedParticles.SMOKE, center.add(0, radius * 0.4, 0),
                        radius * 0.16, 1, radius * 0.3);
                Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7F, 1.3F);
            }
            case DUST -> {
                // expanding dust wall + a rolling smoke cloud left churning
                Vfx.dustDome(level, center, radius * 1.15, 12);
                // Radius 3 gives 10 + 12 = 22 smoke puffs.
                scatter(level, AwakenedParticles.SMOKE, center, radius * 0.6,
                        10 + (int) (radius * 4), radius * 0.8);
                scatter(level, AwakenedParticles.SMOKE, center, radius * 0.42, 6, radius * 0.4);
                scatter(level, AwakenedParticles.SPARK, center, 0.22, 5, radius * 0.7);
                Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 0.6F, 1.5F);
                Fx.sound(level, center, SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0F, 0.7F);
            }
            case DASH -> {
                one(level, AwakenedParticles.FLARE, center, radius * 0.9);
                scatter(level, AwakenedParticles.SPARK, center, 0.28, 5, radius * 0.7);
                scatter(level, AwakenedParticles.SMOKE, center, radius * 0.35, 2, radius * 0.4);
                Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6F, 1.6F);
            }
            case MUSHROOM -> {
                // the expanding ring
                Vfx.mushroom(level, center, radius, 110);
                // then the vertical cloud — grown over time by tickAll
                Blast blast = new Blast();
                blast.level = level;
                blast.center = center;
                blast.radius = radius;
                // Taken from the blast's own level, which tickAll also reads, so age stays in that
                // level's game time.
                blast.born = level.getGameTime();
                // The cloud grows for 110 ticks; the same 110 is passed to Vfx.mushroom above.
                blast.life = 110;
                MUSHROOMS.add(blast);
                // Fires the onset at once. tickAll skips age 0, so the onset tick is not also
                // drawn as growth.
                mushroomOnset(blast);
            }
        }
    }

    // ── Screen shake ──

    /** Shakes the cameras of players around a detonation. */
    public static void screenShake(ServerLevel level, Vec3 center, double range, int durationTicks) {
        Fx.screenShake(level, center, range, durationTicks, 0xFFB020, false);
    }

    // ── Tick driver (runs at most once per server tick) ─────────

    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        // Called from every Nuclear player's passive tick. This guard keeps clouds from aging
        // faster with more such players.
        if (now == lastTick) return;
        lastTick = now;
        Iterator<Blast> it = MUSHROOMS.iterator();
        while (it.hasNext()) {
            Blast b = it.next();
            // Age uses the level's game time, while the once-per-tick guard uses the server tick
            // count.
            long age = b.level.getGameTime() - b.born;
            // A blast still ticks at age == life (p = 1) and is removed on the tick after. A blast
            // whose level no longer belongs to this server is removed at once.
            if (server.getLevel(b.level.dimension()) != b.level || age > b.life) {
                it.remove();
            } else if (age > 0) {
                mushroomTick(b, age);
            }
        }
    }

    /**
     * Onset only, on top of the expanding ring: one heavy shock punch, a black root ring, and a low boom.
     */
    private static void mushroomOnset(Blast b) {
        ServerLevel level = b.level;
        Vec3 c = b.center;
        double r = b.radius;
        one(level, AwakenedParticles.SHOCK, c.add(0, 0.2, 0), r * 1.8);
        one(level, AwakenedParticles.FLARE, c.add(0, 1.0, 0), r * 0.9);
        // black smoke ringing the root along the blast circle
        scatter(level, AwakenedParticles.SMOKE, c.add(0, 0.4, 0), r * 0.6, 16, r * 0.8);
        scatter(level, AwakenedParticles.SMOKE, c.add(0, 0.4, 0), r * 0.45, 8, r * 0.4);
        scatter(level, AwakenedParticles.EMBER, c, 0.6, 12, r * 0.6);
        // not one blast sound but a stack, with thunder trailing
        boomLayers(level, c, 1.5f, 0.4f);
        Fx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 7.0F, 0.4F); // sub-bass drop
        Fx.sound(level, c, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 6.0F, 0.6F);
    }

    /**
     * Grows the cloud: a rising smoke stem, then from 30% of its life a widening cap with a shock ring at its rim.
     */
    private static void mushroomTick(Blast b, long age) {
        ServerLevel level = b.level;
        Vec3 c = b.center;
        double r = b.radius;
        // Progress from just above 0 up to 1 at the end of life.
        float p = (float) age / b.life;

        // the stem: fast rise, then it holds at its full height
        double stalkH = Math.min(r * 2.4, r * 0.4 + p * r * 3.2);
        Vec3 top = c.add(0, stalkH, 0);
        one(level, AwakenedParticles.SMOKE, top, r * 0.55);
        // fuzz at the top and halfway down the column, embers at the top now and then
        scatter(level, AwakenedParticles.SMOKE, top, r * 0.4, 2, r * 0.3);
        scatter(level, AwakenedParticles.SMOKE, c.add(0, stalkH * 0.5, 0), r * 0.45, 2, r * 0.3);
        // Embers every 4th tick.
        if (age % 4L == 0) scatter(level, AwakenedParticles.EMBER, top, 0.5, 2, r * 0.2);

        // the cap: fills outward
        if (p >= 0.30F && age % 2L == 0) {
            // Runs from 0 at p 0.3 to 1 at p 0.8, then clamped.
            double capF = Math.min(1, (p - 0.30) / 0.5);
            Vec3 capC = c.add(0, stalkH, 0);
            // Widens from 0.6r to 1.9r, e.g. r 10 goes from 6 to 19.
            double capR = r * (0.6 + capF * 1.3);
            // dense volumetric fill so the cap occupies space
            scatter(level, AwakenedParticles.SMOKE, capC, r * 0.7, 6, capR * 0.6);
            // rim, occasionally overlapped by a flare
            one(level, AwakenedParticles.SHOCK, capC, capR);
            // Inside the even-tick branch, so this is every 8th tick.
            if (age % 8L == 0) one(level, AwakenedParticles.FLARE, capC, r * 0.7);
        }

        // a quiet periodic rumble
        if (age % 8L == 0) {
            Fx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7F, 0.4F);
        }
    }

    // ── Layered booms ────────────

    /**
     * A detonation as three stacked layers — a boom at 0.9 pitch, a deeper one at half {@code boomPitch}, and a
     * quieter high thunder tail.
     */
    private static void boomLayers(ServerLevel level, Vec3 c, float vol, float boomPitch) {
        // Fixed top layer at pitch 0.9 regardless of boomPitch.
        Fx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, vol, 0.9F);
        // COMBAT passes 1.0, so 0.5 here. The mushroom onset passes 0.4, so 0.2.
        Fx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, vol, boomPitch * 0.5F);
        // The thunder tail at 60% volume, e.g. 0.9 for the onset's vol 1.5.
        Fx.sound(level, c, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, vol * 0.6F, 1.4F);
    }

}

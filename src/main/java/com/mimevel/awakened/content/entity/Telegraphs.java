package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Shared presentation helpers for telegraphed attacks:
 *
 * <ul>
 *   <li>{@link #groundMarker} — a hazard circle with a closing inner ring</li>
 *   <li>{@link #chargeMotes} — energy converging toward the caster</li>
 *   <li>{@link #dangerClose} — a bell ping for exposed players</li>
 *   <li>{@link #commitCue} — a loud sound at the moment of release</li>
 * </ul>
 *
 * These helpers only draw; callers own the timers.
 */
public final class Telegraphs {

    /** Lead time of the danger-close cue before impact. */
    public static final int PRE_IMPACT_LEAD = 3;

    private Telegraphs() {
    }

    /**
     * The "you are committed" cue, played by the caster on release.
     */
    public static void commitCue(ServerLevel level, Vec3 pos, SoundEvent sound, float pitch) {
        // A volume above 1 carries the cue farther than a normal sound.
        Fx.sound(level, pos, sound, SoundSource.HOSTILE, 1.6F, pitch);
    }

    /**
     * Heads-up that an area attack is about to detonate: a high bell note
     * sent only to each non-creative, non-spectator player within
     * {@code radius} of the blast point.
     */
    public static void dangerClose(ServerLevel level, Vec3 center, double radius) {
        // The config flag switches every danger-close ping off at once.
        if (!Config.BOSS_DANGER_CLOSE_CUE.get()) return;
        for (ServerPlayer player : level.getPlayers(p ->
                !p.isCreative() && !p.isSpectator()
                        && p.position().distanceToSqr(center) <= radius * radius)) {
            ping(level, player);
        }
    }

    /**
     * Same heads-up as {@link #dangerClose} for directional attacks: pings
     * every non-creative, non-spectator player inside a forward cone.
     */
    public static void dangerCloseCone(ServerLevel level, Vec3 eye, Vec3 aim,
                                       double range, double halfAngleDeg) {
        if (!Config.BOSS_DANGER_CLOSE_CUE.get()) return;
        // A near-zero aim falls back to +Z instead of normalizing a zero vector.
        Vec3 dir = aim.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : aim.normalize();
        // Compared as cosines: a 30° half-angle admits dot products of 0.866 and up.
        double cos = Math.cos(Math.toRadians(halfAngleDeg));
        for (ServerPlayer player : level.getPlayers(p -> !p.isCreative() && !p.isSpectator())) {
            // Measured to the player's mid-body, not their feet.
            Vec3 to = player.position().add(0, player.getBbHeight() * 0.5, 0).subtract(eye);
            double dsq = to.lengthSqr();
            // Players almost exactly at the eye are skipped, since their offset can't be
            // normalized.
            if (dsq > range * range || dsq < 1.0e-4) continue;
            if (to.normalize().dot(dir) >= cos) ping(level, player);
        }
    }

    private static void ping(ServerLevel level, ServerPlayer player) {
        // Sent straight to one player at their own position, so nobody else hears that ping.
        player.connection.send(new ClientboundSoundPacket(SoundEvents.NOTE_BLOCK_BELL,
                SoundSource.HOSTILE, player.getX(), player.getY(),
                player.getZ(), 0.9F, 2.0F, level.getRandom().nextLong()));
    }

    /**
     * Hazard marker: outer rim at full radius plus an inner ring that shrinks
     * toward the center as time runs out. Click cues every 10 ticks rise in
     * pitch as the inner ring closes.
     */
    public static void groundMarker(ServerLevel level, Vec3 center, double radius,
                                    int color, int ticksLeft, int totalTicks) {
        Vec3 c = center.add(0, 0.1, 0);
        Vfx.ring(level, c, radius, color, 3);
        // The inner ring shrinks with time left: radius 4 with 30 of 60 ticks left gives 2. At 0.3
        // or below it is skipped.
        double iris = radius * Math.max(0, ticksLeft) / Math.max(1, totalTicks);
        if (iris > 0.3) Vfx.ring(level, c, iris, color, 3);
        // The mask drops the top byte of the color, keeping only RGB.
        Fx.burst(level, Fx.dust(color & 0xFFFFFF, 1.0F), c, 3, radius * 0.5, 0.01);
        if (ticksLeft > 0 && ticksLeft % 10 == 0) {
            // The pitch climbs from 1.0 toward 2.0. With 60 total ticks, the click at 50 is about
            // 1.17 and the one at 10 about 1.83.
            float pitch = 1.0F + (1.0F - (float) ticksLeft / Math.max(1, totalTicks));
            Fx.sound(level, center, SoundEvents.STONE_BUTTON_CLICK_ON,
                    SoundSource.HOSTILE, 0.8F, pitch);
        }
    }

    /**
     * Motes on a sphere shell around a focus point over a windup. As
     * {@code tick} approaches {@code windup} the radius collapses and the
     * mote count grows, so the convergence shows the timer.
     */
    public static void chargeMotes(ServerLevel level, ParticleOptions mote,
                                   Vec3 focus, int tick, int windup, double gatherRadius) {
        // With windup 20 at tick 10, t is 0.5: half the gather radius and 5 motes. t is capped at
        // 1, with radius never below 0.15 and at most 8 motes.
        float t = Math.min(1.0F, (float) tick / Math.max(1, windup));
        double radius = Math.max(0.15, gatherRadius * (1.0 - t));
        Fx.sphereShell(level, mote, focus, radius, 2 + (int) (6.0F * t));
    }

    /** Two-tick aim tracer beam for precise shots. */
    public static void aimTracer(ServerLevel level, Vec3 from, Vec3 to, int color) {
        Vfx.effect(VfxEntity.Kind.BEAM, from)
                .scale(0.08)
                .secondary(to.subtract(from))
                .color(color)
                .lifetime(2)
                .intensity(0.35F)
                .spawn(level);
    }
}

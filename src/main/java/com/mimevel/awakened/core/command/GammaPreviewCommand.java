package com.mimevel.awakened.core.command;

import com.mimevel.awakened.content.gamma.GammaFx;
import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.PowerService;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Developer preview of the GAMMA rage FX ({@link GammaFx}), driven from {@code /awakened}.
 *
 * <pre>
 * /awakened gamma rage &lt;0..1&gt; [seconds]  hold the rage at the given intensity
 * /awakened gamma off                        end the hold
 * /awakened gamma provoke [rage]              pounding wind-up → roar (one-shot)
 * /awakened gamma thunderclap [rage]          thunderclap (one-shot)
 * /awakened gamma leap [rage]                 leap charge → launch (one-shot)
 * /awakened gamma land [rage]                 hard landing (one-shot)
 * /awakened gamma boulder [rage]              rip → overhead → hurl → shatter at your aim point
 * /awakened gamma slam [rage]                 two stomps → finishing slam in front of you
 * /awakened gamma demo                        runs an auto-timed sequence over ~23s (rising rage, every FX)
 * </pre>
 *
 * <p>The one-shots play the model animation plus their FX. While a hold is active the rage is
 * re-broadcast, ambient FX tick and the player's scale eases toward the held rage. OP-gated.</p>
 */
public final class GammaPreviewCommand {

    /**
     * Used when "rage <value>" is given without seconds; hold() turns it into 600 ticks.
     */
    private static final double DEFAULT_HOLD_SECONDS = 30.0;
    /**
     * Rage for a one-shot run without a rage argument while no hold is active.
     */
    private static final float DEFAULT_ONESHOT_RAGE = 1.0f;

    /** An active rage hold: the intensity to re-broadcast/re-ambient, and when it expires. */
    private record Hold(float rage, long untilTick) {}

    /** A deferred FX moment, fired once the server tick reaches {@code atTick}. */
    private record Beat(long atTick, ServerLevel level, Runnable fx) {}

    /**
     * One boulder throw: rips the ground, hoists the chunk overhead, winds it back beside the shoulder,
     * then flies it in a light arc to the aim point and shatters it. Driven per server tick by
     * {@link #tick()}, which also moves the visible tracked chunk.
     */
    private static final class Boulder {
        /**
         * Timeline in ticks of age, which is incremented before any check, so RIP_TICK fires on
         * the 7th tick() call. The order RIP < LIFT_START < OVERHEAD < WINDBACK < HURL must hold,
         * or the branches below overlap or skip. Between RIP and LIFT_START the chunk rests at the
         * rip point.
         */
        static final int RIP_TICK = 7;      // ground rip + chunk spawn
        static final int LIFT_START = 12;   // chunk starts rising (rip → overhead)
        static final int OVERHEAD_TICK = 21; // chunk reaches the overhead point
        static final int WINDBACK_TICK = 26; // raised back beside the shoulder (cocked, ready to hurl)
        static final int HURL_TICK = 29;    // launch
        /**
         * Sets flight length: a 16-block throw takes ceil(16 / 1.6) = 10 ticks.
         */
        static final double FLIGHT_SPEED = 1.6; // blocks/tick — controls transit time
        final ServerLevel level;
        final ServerPlayer thrower;
        final Vec3 ripPoint;          // ground position
        final Vec3 target;            // where it lands
        final float rage;
        final Block material; // sampled from the rip terrain
        final double size;
        BlockFxEntity chunk;          // the tracked chunk, alive rip → shatter
        Vec3 launchFrom;              // where the throw left the player (set at HURL) → target
        int flightTicks;
        int age;

        Boulder(ServerLevel level, ServerPlayer thrower, Vec3 ripPoint, Vec3 target, float rage) {
            this.level = level; this.thrower = thrower; this.ripPoint = ripPoint; this.target = target; this.rage = rage;
            this.material = GammaFx.boulderMaterial(level, ripPoint);
            // 0.8 blocks at rage 0, 1.5 at rage 1.
            this.size = 0.8 + 0.7 * rage; // chunk grows with rage
        }

        /** @return false once the boulder is shattered / discarded (remove from {@link #BOULDERS}). */
        boolean tick() {
            age++;
            // A chunk that vanished before the hurl aborts the whole throw. From HURL_TICK on,
            // only a removed thrower ends it here.
            if (thrower.isRemoved() || (chunk != null && chunk.isRemoved() && age < HURL_TICK)) { discard(); return false; }
            if (age == RIP_TICK) {
                // rip the ground, then spawn the tracked chunk just above the rip point
                GammaFx.boulderRip(level, ripPoint, material);
                // Spawned 0.4 above the rip point, the same start the hoist lerps from, so the
                // lift begins without a jump.
                chunk = Vfx.blockTracked(level, ripPoint.add(0, 0.4, 0), material, size, size, size, 400, level.random.nextFloat() * 360f);
            } else if (age > LIFT_START && age <= OVERHEAD_TICK && chunk != null) {
                // 1) HOIST it overhead: smoothly lerp the chunk from the ripped ground up to above his head
                float t = (float) (age - LIFT_START) / (OVERHEAD_TICK - LIFT_START);
                // Smoothstep 3t² - 2t³: 0 and 1 at the ends with zero slope, 0.5 at t = 0.5. The
                // lift starts at age 13, so t starts at 1/9, not 0.
                float e = t * t * (3 - 2 * t);                       // smoothstep ease
                // overhead() is re-read each tick, so the carry follows the thrower as he moves.
                Vec3 pos = ripPoint.add(0, 0.4, 0).lerp(overhead(), e);
                chunk.setPos(pos.x, pos.y, pos.z);
                // keep shedding surface as it's ripped up (every other tick)
                if (age % 2 == 0) GammaFx.boulderShedTick(level, pos, material);
            } else if (age > OVERHEAD_TICK && age <= WINDBACK_TICK && chunk != null) {
                // 2) WIND-BACK: sweep the chunk from overhead back beside his shoulder
                float t = (float) (age - OVERHEAD_TICK) / (WINDBACK_TICK - OVERHEAD_TICK);
                // t reaches 1 at WINDBACK_TICK, so the chunk ends exactly on the point the hurl
                // launches from.
                Vec3 pos = overhead().lerp(windback(), t * t); // ease-in as it drops back
                chunk.setPos(pos.x, pos.y, pos.z);
                if (age % 2 == 0) GammaFx.boulderShedTick(level, pos, material);
            } else if (age == HURL_TICK) {
                // 3) HURL from the wind-back point; flight time scales with the distance to the aim point
                launchFrom = windback();
                // launchFrom and target are fixed from here on, so the flight no longer follows
                // the thrower.
                double dist = launchFrom.distanceTo(target);
                // Floor of 6 ticks keeps short throws visible: 3 blocks gives ceil(1.875) = 2,
                // raised to 6.
                flightTicks = Math.max(6, (int) Math.ceil(dist / FLIGHT_SPEED));
                GammaFx.boulderHurl(level, launchFrom);
            } else if (age > HURL_TICK && chunk != null) {
                // fly: light parabola between the throw point and the aim point, higher for longer throws
                float t = Math.min(1f, (float) (age - HURL_TICK) / flightTicks);
                // A 20-block throw peaks 0.8 + 0.7 = 1.5 blocks above the straight line.
                double peak = 0.8 + launchFrom.distanceTo(target) * 0.035; // arc height
                // 4·peak·t·(1-t) is 0 at both ends and equals peak at t = 0.5.
                Vec3 pos = launchFrom.lerp(target, t).add(0, 4 * peak * t * (1 - t), 0);
                chunk.setPos(pos.x, pos.y, pos.z);
                if (age % 2 == 0) GammaFx.boulderFlightTick(level, pos, material);
                // t is clamped to 1, so the shatter fires on exactly the tick age = HURL_TICK +
                // flightTicks.
                if (t >= 1f) { // SHATTER on impact: remove the visible rock and burst the particles
                    chunk.discard();
                    GammaFx.boulderShatter(level, target, material, rage);
                    return false;
                }
            }
            return true;
        }

        /** Overhead carry point (held above his head). */
        private Vec3 overhead() {
            // Above the bounding box top, so the chunk clears the head whatever the player's
            // current scale.
            return thrower.position().add(0, thrower.getBbHeight() + 0.75, 0);
        }

        /** Wind-up point (cocked back behind his shoulder, where the throw starts). */
        private Vec3 windback() {
            // Degrees to radians (π / 180).
            float yaw = thrower.getYRot() * Mth.DEG_TO_RAD;
            // This vector is the opposite of the facing vector used for the rip point in playCore,
            // so the wind-back point sits 1.1 blocks behind the thrower.
            Vec3 fwd = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
            return thrower.position().add(fwd.scale(1.1)).add(0, thrower.getBbHeight() + 0.35, 0);
        }

        /**
         * The null check covers an abort before RIP_TICK, when no chunk exists yet.
         */
        void discard() { if (chunk != null && !chunk.isRemoved()) chunk.discard(); }
    }
    /** Active rage holds, per player. */
    private static final Map<UUID, Hold> HOLDS = new ConcurrentHashMap<>();
    /** Deferred FX beats, fired from the server tick. */
    private static final List<Beat> BEATS = new ArrayList<>();

    /**
     * Per-player smoothed body-scale, eased toward the held rage so reaching a rage level grows
     * gradually instead of popping. Driven by {@link #HOLDS} each server tick.
     */
    private static final Map<UUID, Float> GROWTH = new ConcurrentHashMap<>();
    /**
     * Each tick closes 12% of the gap: from 0 toward 1 the scale is about 0.90 after 18 ticks.
     * From 1 toward 0 it drops below 0.01 after about 37 ticks.
     */
    private static final float GROWTH_EASE = 0.12f; // per-tick ease toward the held-rage target
    /** In-flight boulder throws (rip → aim → shatter), ticked each server tick. */
    private static final List<Boulder> BOULDERS = new ArrayList<>();

    private GammaPreviewCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(GammaPreviewCommand::onRegister);
        gameBus.addListener(GammaPreviewCommand::onServerTick);
        // Clears all static state when the server stops, so no hold, beat, scale or boulder
        // carries into the next server started in the same process.
        gameBus.addListener((ServerStoppedEvent e) -> { HOLDS.clear(); BEATS.clear(); GROWTH.clear(); BOULDERS.clear(); });
    }

    private static void onRegister(RegisterCommandsEvent event) {
        // The "awakened" root is also registered by other preview commands. Brigadier merges
        // same-named literals, so each adds its own branch.
        event.getDispatcher().register(Commands.literal("awakened")
                .then(Commands.literal("gamma").requires(RealisticMovementCommand::isOp)
                        .then(Commands.literal("rage")
                                .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f, 1.0f))
                                        .executes(ctx -> hold(ctx.getSource(), FloatArgumentType.getFloat(ctx, "value"), DEFAULT_HOLD_SECONDS))
                                        .then(Commands.argument("seconds", DoubleArgumentType.doubleArg(1.0, 600.0))
                                                .executes(ctx -> hold(ctx.getSource(), FloatArgumentType.getFloat(ctx, "value"),
                                                        DoubleArgumentType.getDouble(ctx, "seconds"))))))
                        .then(Commands.literal("off").executes(ctx -> off(ctx.getSource())))
                        .then(Commands.literal("demo").executes(ctx -> demo(ctx.getSource())))
                        .then(oneShot("provoke"))
                        .then(oneShot("thunderclap"))
                        .then(oneShot("leap"))
                        .then(oneShot("land"))
                        .then(oneShot("boulder"))
                        .then(oneShot("slam"))));
    }

    /** A one-shot {@code gamma <name> [rage]} that plays at that rage (defaulting to the active hold, else full). */
    private static LiteralArgumentBuilder<CommandSourceStack> oneShot(String name) {
        // With no argument, -1 is passed as a "no rage given" marker for play(). floatArg(0, 1)
        // keeps typed values from ever being negative.
        return Commands.literal(name)
                .executes(ctx -> play(ctx.getSource(), name, -1f))
                .then(Commands.argument("rage", FloatArgumentType.floatArg(0.0f, 1.0f))
                        .executes(ctx -> play(ctx.getSource(), name, FloatArgumentType.getFloat(ctx, "rage"))));
    }

    private static int hold(CommandSourceStack source, float rage, double seconds) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // 20 ticks per second: 30 s gives 600 ticks past the player's level game time.
        long until = player.level().getGameTime() + Math.round(seconds * 20);
        HOLDS.put(player.getUUID(), new Hold(rage, until));
        GammaFx.broadcastRage(player, rage);
        // The seconds shown are truncated, e.g. 2.7 reads as 2.
        source.sendSuccess(() -> Component.translatable("commands.awakened.gamma.hold", String.format("%.2f", rage), (int) seconds), false);
        return 1;
    }

    private static int off(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HOLDS.remove(player.getUUID());
        // Only the hold ends here. The GROWTH entry stays and eases back to normal size in
        // onServerTick.
        GammaFx.broadcastRage(player, 0f);
        source.sendSuccess(() -> Component.translatable("commands.awakened.gamma.off"), false);
        return 1;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!HOLDS.isEmpty()) {
            // The loop below only visits online players, so holds of players who left would
            // otherwise never expire.
            HOLDS.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                Hold h = HOLDS.get(p.getUUID());
                if (h == null) continue;
                ServerLevel level = p.serverLevel();
                if (level.getGameTime() >= h.untilTick()) { HOLDS.remove(p.getUUID()); GammaFx.broadcastRage(p, 0f); continue; }
                // re-broadcast the held rage every 8 ticks
                if (level.getGameTime() % 8 == 0) GammaFx.broadcastRage(p, h.rage());
                // Ambient FX run every tick. The rage broadcast above only runs every 8 ticks.
                GammaFx.ambientTick(level, p, h.rage());
            }
        }
        // Smooth growth: ease every tracked player's scale toward their held rage level each tick (so a
        // higher rage GROWS gradually rather than popping).
        if (!GROWTH.isEmpty() || !HOLDS.isEmpty()) {
            // Also entered when only HOLDS has entries, so a fresh hold starts growing before its
            // first GROWTH entry exists.
            GROWTH.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                UUID id = p.getUUID();
                Hold h = HOLDS.get(id);
                Float cur = GROWTH.get(id);
                if (h == null && cur == null) continue; // not tracked, nothing to do
                float target = h == null ? 0f : h.rage();
                // Example: cur 0, target 0.8 gives 0.096 on the first tick.
                float s = (cur == null ? 0f : cur) + (target - (cur == null ? 0f : cur)) * GROWTH_EASE;
                // Only removed once no hold remains (or the hold is at rage 0) and the scale is
                // near zero. A positive hold stays tracked.
                if (target <= 0f && s < 0.01f) { GROWTH.remove(id); GammaFx.clearGrowth(p); continue; } // fully settled → restore normal size
                GROWTH.put(id, s);
                GammaFx.applyGrowth(p, s);
            }
        }
        if (!BEATS.isEmpty()) {
            // Due beats are collected first and run after the loop. A beat can add new beats (the
            // demo's playCore calls do), which would break the iterator if run inside it.
            List<Beat> due = new ArrayList<>();
            Iterator<Beat> it = BEATS.iterator();
            while (it.hasNext()) {
                Beat b = it.next();
                if (b.level().getGameTime() >= b.atTick()) { it.remove(); due.add(b); }
            }
            for (Beat b : due) b.fx().run();
        }
        // tick boulder throws (rip → carry → shatter) — removes itself once it shatters
        BOULDERS.removeIf(b -> !b.tick());
    }

    private static int play(CommandSourceStack source, String effect, float rage) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Negative is the marker from oneShot for "no rage argument".
        if (rage < 0f) { // default to the active hold's intensity, else full
            Hold h = HOLDS.get(player.getUUID());
            rage = h != null ? h.rage() : DEFAULT_ONESHOT_RAGE;
        }
        // An unknown name returns 0 with no chat message.
        if (!playCore(player, effect, rage)) return 0;
        source.sendSuccess(() -> Component.translatable("commands.awakened.gamma.played", effect), false);
        return 1;
    }

    /** Runs one moment's animation + FX NOW (no chat). Shared by {@code /awakened gamma <name>} and the demo. */
    private static boolean playCore(ServerPlayer player, String effect, float rage) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        switch (effect) {
            // Provoke: a run of pounds during the prowl loop, then the roar pose and the provoke FX.
            case "provoke" -> {
                PowerService.playAnimation(player, "gamma_provoke"); // prowl loop
                // Six pounds at ticks 4…24. frac runs 4/28 ≈ 0.14 up to 24/28 ≈ 0.86 and never
                // reaches 1, which is left to the roar at 28.
                for (int t = 4; t <= 24; t += 4) {
                    final float frac = t / 28f; // progress toward the roar
                    BEATS.add(new Beat(now + t, level, () -> GammaFx.provokePound(level, player, frac)));
                }
                BEATS.add(new Beat(now + 28, level, () -> {
                    PowerService.stopAnimation(player);
                    PowerService.playAnimation(player, "gamma_provoke_roar");
                    GammaFx.provoke(level, player, rage);
                }));
            }
            case "thunderclap" -> {
                PowerService.playAnimation(player, "gamma_thunderclap");
                // The third argument runs from 3.0 at rage 0 to 8.0 at rage 1.
                BEATS.add(new Beat(now + 8, level, () ->
                        GammaFx.thunderclap(level, player, 5.0 * (0.6 + rage), rage)));
            }
            case "leap" -> {
                PowerService.playAnimation(player, "gamma_leap_charge");
                BEATS.add(new Beat(now + 6, level, () -> {
                    PowerService.stopAnimation(player);
                    PowerService.playAnimation(player, "gamma_leap");
                    GammaFx.leapLaunch(level, player, rage);
                }));
            }
            case "land" -> {
                PowerService.playAnimation(player, "gamma_leap_land");
                // Plays immediately at the current position, with no deferred beat.
                GammaFx.leapLand(level, player.position(), rage, 1.6);
            }
            // BOULDER: full throw arc (rip → overhead → aim → shatter) via the Boulder tick-driven carry.
            case "boulder" -> {
                PowerService.playAnimation(player, "gamma_boulder");
                float yaw = player.getYRot() * Mth.DEG_TO_RAD;
                // 1.1 blocks ahead along the facing, 0.05 above feet level.
                Vec3 ripPoint = player.position().add(-Math.sin(yaw) * 1.1, 0.05, Math.cos(yaw) * 1.1);
                // Aim is sampled once, at command time; later looking around does not move the
                // landing point.
                Vec3 target = lookPoint(player);
                BOULDERS.add(new Boulder(level, player, ripPoint, target, rage));
            }
            // SLAM: two STOMPS then a finishing slam. Left/right follow where YOU look (perpendicular
            // to your facing), so the stomps flank both sides; the third hits IN FRONT of you.
            case "slam" -> {
                PowerService.playAnimation(player, "gamma_slam");
                Vec3 pos = player.position();
                float yaw = player.getYRot();
                // Facing rotated by 90°. The stomp and slam points are fixed from this tick's
                // position and yaw, even if the player moves before the beats fire.
                Vec3 right = new Vec3(-Math.sin(Math.toRadians(yaw + 90.0F)), 0, Math.cos(Math.toRadians(yaw + 90.0F)));
                Vec3 fwd = new Vec3(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
                Vec3 left = pos.add(right.scale(-1.4));
                Vec3 rightPt = pos.add(right.scale(1.4));
                BEATS.add(new Beat(now + 10, level, () -> GammaFx.slamImpact(level, left, rage)));
                BEATS.add(new Beat(now + 26, level, () -> GammaFx.slamImpact(level, rightPt, rage)));
                BEATS.add(new Beat(now + 40, level, () -> GammaFx.slamFinish(level, pos.add(fwd.scale(1.6)), rage)));
            }
            default -> { return false; }
        }
        return true;
    }

    /** Auto-timed playthrough of ALL the FX so a single fire shows every moment. Total ≈ 22.5s (450 ticks). */
    private static int demo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // Every stage writes the same expiry, 20 ticks after the off beat at 450. A later stage
        // beat re-creates the hold even if "gamma off" ran in between.
        long holdUntil = now + 470; // safety net — the final OFF beat at t=450 ends the hold
        record Stage(long at, float rage) {}
        // Each one-shot below starts 20 ticks after the stage that raised the rage it uses
        // (20/110/190/280).
        for (Stage s : new Stage[]{ new Stage(0, 0.25f), new Stage(90, 0.55f), new Stage(170, 0.80f), new Stage(260, 1.00f) }) {
            BEATS.add(new Beat(now + s.at(), level, () -> {
                HOLDS.put(player.getUUID(), new Hold(s.rage(), holdUntil));
                GammaFx.broadcastRage(player, s.rage()); // push the pose/state so each level is seen
            }));
        }

        // the one-shot moments, spaced so each animation+FX reads clearly, at rising rage.
        BEATS.add(new Beat(now + 20,  level, () -> playCore(player, "provoke",     0.25f)));
        BEATS.add(new Beat(now + 110, level, () -> playCore(player, "thunderclap", 0.55f)));
        BEATS.add(new Beat(now + 190, level, () -> playCore(player, "leap",        0.80f)));
        BEATS.add(new Beat(now + 215, level, () -> playCore(player, "land",        0.80f)));
        BEATS.add(new Beat(now + 280, level, () -> playCore(player, "boulder",     1.00f)));
        BEATS.add(new Beat(now + 350, level, () -> playCore(player, "slam",        1.00f)));
        BEATS.add(new Beat(now + 450, level, () -> { HOLDS.remove(player.getUUID()); GammaFx.broadcastRage(player, 0f); })); // settle to rage-off at the very end

        source.sendSuccess(() -> Component.translatable("commands.awakened.gamma.demo"), false);
        return 1;
    }

    /** The block the caller is looking at (within 48 blocks), else a far point ahead — so the boulder lands where you aim. */
    private static Vec3 lookPoint(ServerPlayer player) {
        // Block-only raycast (fluids ignored), partial tick 0.
        HitResult hit = player.pick(48, 0f, false);
        // A MISS still carries a location, so the type is checked rather than the position.
        if (hit.getType() != HitResult.Type.MISS) return hit.getLocation();
        // 24 blocks along the full look direction, vertical included, so a miss toward the sky
        // lands the boulder in mid-air.
        return player.position().add(player.getLookAngle().scale(24));
    }

}

package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.BodyPinState;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.net.StartPossessPayload;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server brain of possession. Holds one live pilot per player and, every tick, relays the client's
 * input into the body's physics, pins the player's own body in place (zero movement, position locked,
 * no fall damage), and tears the link down when the fighter dies, leaves the dimension or changes owner.
 *
 * <p>Each piloted mob has its AI shut off and is tracked in {@link #PILOTED}.
 */
public final class PossessControl {
    private PossessControl() {}

    /** One live pilot session. Mutable: the fighter can switch mid-possession. */
    private static final class Pilot {
        /** The fighter currently being piloted. Reassigned when the player cycles. */
        private Mob mob;
        /** The player's own body position, re-asserted every tick to pin the body. */
        private final Vec3 anchor;
        // Latest controls from the client owner.
        private float yaw;
        private float pitch;
        private float forward;
        private float strafe;
        private boolean jump;
        private boolean sprint;
        /** Ticks until the body's attack can fire again. */
        private int attackCooldown;

        private Pilot(Mob mob, Vec3 anchor, float yaw, float pitch) {
            this.mob = mob;
            this.anchor = anchor;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /** Player UUID → pilot session. */
    private static final Map<UUID, Pilot> PILOTS = new ConcurrentHashMap<>();

    /** Entity ids of mobs currently under possessed control. */
    private static final Set<Integer> PILOTED = ConcurrentHashMap.newKeySet();

    /** Width (in blocks) of the warning band just inside the tether range. */
    private static final double FRAY_MARGIN = 32.0;

    /** Distance in blocks beyond which an ended session pulls the fighter back to the player. */
    private static final double BRING_HOME_DIST = 24.0;

    public static boolean isPiloting(ServerPlayer player) {
        return PILOTS.containsKey(player.getUUID());
    }

    /** Cheap "does anyone pilot at all?" check. */
    public static boolean anyPiloting() {
        return !PILOTS.isEmpty();
    }

    /** Position of the body this player is piloting, or {@code null} when not piloting or the body is gone. */
    public static net.minecraft.world.phys.Vec3 pilotViewPos(ServerPlayer player) {
        // Shortcut for the common case where nobody pilots, so this lookup costs almost nothing
        // per call.
        if (PILOTS.isEmpty()) return null; // fast-out when nobody pilots
        Pilot p = PILOTS.get(player.getUUID());
        return (p == null || p.mob == null || !p.mob.isAlive()) ? null : p.mob.position();
    }

    /** {@code true} while this mob is under possessed control. */
    public static boolean isPiloted(Entity entity) {
        return !PILOTED.isEmpty() && PILOTED.contains(entity.getId());
    }

    /** Begins possession: pins the body, and tells the client to take over the mouse. */
    public static void begin(ServerPlayer player, Mob mob) {
        // A fighter still rising out of the ground is settled before it's possessed.
        if (SummonFx.isRising(mob)) SummonFx.settleNow(Dmg.serverLevel(player), mob);
        // The anchor is captured here once. pinBody snaps the player back to this spot for the
        // whole session, even across fighter switches.
        PILOTS.put(player.getUUID(), new Pilot(mob, player.position(), player.getYRot(), player.getXRot()));
        BodyPinState.setServer(player.getUUID(), true);
        player.setDeltaMovement(Vec3.ZERO);
        // Marks the player's motion for resync, so the zeroed velocity reaches the client
        // immediately.
        player.hurtMarked = true;
        // Suspension comes after the session is registered, so PILOTED and PILOTS agree once begin
        // returns.
        suspend(mob, true);
        PacketDistributor.sendToPlayer(player, new StartPossessPayload(mob.getId()));
    }

    /** Latest input frame from the client owner. */
    public static void input(ServerPlayer player, float yaw, float pitch, float forward, float strafe,
                             boolean jump, boolean sprint) {
        Pilot p = PILOTS.get(player.getUUID());
        // Input arriving after a session ended is dropped. Only the latest frame is kept, and
        // nothing is queued.
        if (p == null) return;
        p.yaw = yaw;
        p.pitch = pitch;
        p.forward = forward;
        p.strafe = strafe;
        p.jump = jump;
        p.sprint = sprint;
    }

    /** A button-driven action from the owner: 0 = attack, 1 = end, 2 = cycle (the server runs the real attack). */
    public static void action(ServerPlayer player, int actionId) {
        Pilot p = PILOTS.get(player.getUUID());
        if (p == null) return;
        switch (actionId) {
            case 0 -> {
                // The cooldown is set from the attack's own return value. A return of 0 (not on a
                // server level) leaves the next press open.
                if (p.attackCooldown <= 0) p.attackCooldown = PossessAttacks.attack(player.getUUID(), p.mob);
            }
            case 1 -> end(player, true);
            case 2 -> cycle(player, p);
            default -> { /* unknown action id — ignore */ }
        }
    }

    /** Per-tick upkeep for one session: move the fighter, pin the body, enforce the leash. Ends the session when the fighter has died, left the dimension or changed owner. */
    public static void tick(ServerPlayer player) {
        Pilot p = PILOTS.get(player.getUUID());
        if (p == null) return;
        // Counts down one per server tick, so CD_MELEE 10 is half a second between swings.
        if (p.attackCooldown > 0) p.attackCooldown--;
        // Beam upkeep runs before the liveness check, so a dead Guardian's countdown still ticks
        // once before end clears it.
        PossessAttacks.tickBeam(p.mob); // count down any held Guardian beam
        Mob mob = p.mob;
        if (!mob.isAlive() || mob.level() != player.serverLevel() || !SummonAttachments.minion(mob).isOwnedBy(player.getUUID())) {
            end(player, true);
            return;
        }
        // Leash = the smaller of the player's requested and the server's view distance, shrunk an 8-block margin.
        double dist = mob.distanceToSqr(player);
        double range = pilotRangeBlocks(player);
        // Past the leash the fighter is recalled but the session stays open. The body pin and
        // movement are skipped for this tick only.
        if (dist > range * range) {
            player.displayClientMessage(Component.translatable("awakened.possess.tether_lost"), true);
            MinionSupport.recall(player, p.mob);
            return;
        }
        // Near the edge: periodic warning sounds rising in pitch/volume as the fighter strains.
        double fraying = range - FRAY_MARGIN;
        if (dist > fraying * fraying) {
            // Example: range 152 gives fraying 120. At 136 blocks, frac = (136 - 120) / 32 = 0.5.
            double frac = Math.max(0.0, Math.min(1.0, (Math.sqrt(dist) - fraying) / FRAY_MARGIN));
            warnFraying(player, mob, frac);
        }

        // Keep the body from drowning while piloted.
        mob.setAirSupply(mob.getMaxAirSupply());
        pinBody(player, p);
        PossessMotion.step(mob, p.yaw, p.pitch, p.forward, p.strafe, p.jump, p.sprint);
    }

    /** Leash distance in blocks: the clamped view distance in chunks, shrunk an 8-block margin (at least 16). */
    private static double pilotRangeBlocks(ServerPlayer player) {
        int serverMax = Dmg.serverLevel(player).getServer().getPlayerList().getViewDistance();
        // The requested view distance is capped by the server's, then floored at 2 chunks.
        int chunks = Math.max(2, Math.min(player.requestedViewDistance(), serverMax));
        // Example: 10 chunks gives 10 × 16 − 8 = 152 blocks. The 2-chunk floor gives 24.
        return Math.max(16.0, chunks * 16.0 - 8.0);
    }

    /** Rising-tension sound cues as the fighter strains toward the tether — frequency and volume climb with {@code frac} (0 at the fray boundary, 1 at the cut). */
    private static void warnFraying(ServerPlayer player, Mob mob, double frac) {
        // Above 0.6 the cue fires every 5 ticks instead of every 10.
        int period = frac > 0.6 ? 5 : 10;
        if (player.tickCount % period != 0) return;
        if (!(player.serverLevel() instanceof ServerLevel level)) return;
        float pitch = 1.2f + 0.8f * (float) frac;
        float volume = 0.35f + 0.35f * (float) frac;
        Fx.soundForViewer(level, player, mob.position(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, volume, pitch);
    }

    /** Keeps the player's own body frozen and harmless while its consciousness is elsewhere. */
    private static void pinBody(ServerPlayer player, Pilot p) {
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        // Velocity is zeroed every tick, but the player is only teleported back after drifting
        // more than 1 block (squared distance > 1.0), to avoid a teleport each tick.
        if (player.position().distanceToSqr(p.anchor) > 1.0) {
            player.teleportTo(p.anchor.x, p.anchor.y, p.anchor.z);
        }
    }

    // ── fighter switch ──────────────────────────────────────────────────────────────────────────

    /** Hops consciousness to the next minion, leaving the current fighter to run itself. */
    private static void cycle(ServerPlayer player, Pilot p) {
        List<Mob> owned = MinionSupport.minionsOf(player);
        // Make sure the current fighter is in the ring.
        if (!owned.contains(p.mob)) owned.add(p.mob);
        if (owned.size() <= 1) return;
        // Sorting by entity id gives a fixed order. Example: ids 5, 9, 12 with 12 active wrap to 5
        // via the modulo.
        owned.sort(Comparator.comparingInt(Entity::getId)); // stable cycle order
        int idx = 0;
        for (int i = 0; i < owned.size(); i++) if (owned.get(i) == p.mob) { idx = i; break; }
        Mob next = owned.get((idx + 1) % owned.size());
        // The old fighter is released before the new one is suspended. Its release also drops any
        // held Guardian beam.
        suspend(p.mob, false); // release the old fighter to run itself
        PossessMotion.clearVertical(p.mob);
        p.mob = next;          // the body stays; only the fighter changes
        suspend(next, true);
        if (player.serverLevel() instanceof ServerLevel level) {
            Fx.burst(level, ParticleTypes.SCULK_SOUL, next.position().add(0, next.getBbHeight() * 0.5, 0), 12, 0.3, 0.02);
        }
        // Re-point the client to the new fighter.
        PacketDistributor.sendToPlayer(player, new StartPossessPayload(next.getId()));
    }

    // ── teleport between body and fighter ───────────────────────────────────────────────────────

    /** Moves the player's body to the fighter they are piloting, then ends the session. Server-resolved (never trusts client coords). */
    public static void teleportBody(ServerPlayer player) {
        Pilot p = PILOTS.get(player.getUUID());
        if (p == null || !(player.serverLevel() instanceof ServerLevel level)) return;
        Mob mob = p.mob;
        // A fighter that died or changed owner still ends the session, but the body stays put.
        if (mob.isAlive() && SummonAttachments.minion(mob).isOwnedBy(player.getUUID())) {
            Fx.burst(level, ParticleTypes.SCULK_SOUL, player.position().add(0, 1.0, 0), 14, 0.3, 0.02);
            // The teleport happens before end(). By then the fighter is beside the body, so end's
            // bring-home pull never moves it.
            player.teleportTo(mob.getX(), mob.getY(), mob.getZ());
            player.resetFallDistance();
            Fx.burst(level, ParticleTypes.SCULK_SOUL, mob.position().add(0, 1.0, 0), 18, 0.3, 0.02);
            Fx.sound(level, mob.position(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.8f, 1.1f);
        }
        end(player, true);
    }

    // ── lifecycle ───────────────────────────────────────────────────────────────────────────────

    /** Ends a session: releases the body, restores the fighter, optionally tells the client. */
    public static void end(ServerPlayer player, boolean notifyClient) {
        // The session is removed first, so a second call for the same player only resets the pin
        // state and returns.
        Pilot p = PILOTS.remove(player.getUUID());
        // The pin flag is cleared even when no session existed, so a stale pin cannot outlive a
        // missing session.
        BodyPinState.setServer(player.getUUID(), false);
        if (p == null) return;
        PILOTED.remove(p.mob.getId());
        PossessMotion.clearVertical(p.mob);
        PossessAttacks.clearBeam(p.mob);
        if (p.mob.isAlive()) {
            suspend(p.mob, false);
            // Pull a far-off fighter in the same dimension back to the player so it isn't stranded.
            if (p.mob.level() == player.serverLevel() && p.mob.distanceToSqr(player) > BRING_HOME_DIST * BRING_HOME_DIST) {
                p.mob.teleportTo(player.getX(), player.getY(), player.getZ());
            }
        }
        if (notifyClient && !player.hasDisconnected()) {
            // Id -1 tells the client that possession ended. It is skipped for disconnected
            // players.
            PacketDistributor.sendToPlayer(player, new StartPossessPayload(-1));
        }
    }

    /**
     * Ends every possession that is piloting {@code mob} and notifies those owners. Gives a still-living
     * fighter its AI back, but does not relocate the body. No-op if nothing pilots it.
     */
    public static void stopPiloting(Mob mob) {
        // Removing during iteration is allowed on a ConcurrentHashMap. Every session piloting this
        // mob is ended, not just the first.
        for (Map.Entry<UUID, Pilot> e : PILOTS.entrySet()) {
            if (e.getValue().mob == mob) {
                Mob m = e.getValue().mob;
                PILOTS.remove(e.getKey());
                BodyPinState.setServer(e.getKey(), false);
                PILOTED.remove(m.getId());
                PossessMotion.clearVertical(m);
                PossessAttacks.clearBeam(m);
                if (m.isAlive()) suspend(m, false);
                if (m.level() instanceof ServerLevel level) {
                    ServerPlayer owner = level.getServer().getPlayerList().getPlayer(e.getKey());
                    if (owner != null) {
                        PacketDistributor.sendToPlayer(owner, new StartPossessPayload(-1));
                    }
                }
            }
        }
    }

    /** AI on/off for a piloted mob, plus its membership in {@link #PILOTED}. */
    private static void suspend(Mob mob, boolean piloted) {
        // With AI off, vanilla goals stop driving the mob, leaving its movement to PossessMotion.
        mob.setNoAi(piloted);
        if (piloted) {
            PILOTED.add(mob.getId());
            mob.getNavigation().stop();
            mob.setDeltaMovement(Vec3.ZERO);
        } else {
            PILOTED.remove(mob.getId());
            PossessAttacks.clearBeam(mob); // release any held Guardian beam
        }
    }
}

/*
 * Keeps one Pilot record per player UUID and turns it into mech behaviour. begin mounts the player
 * on a mech and starts a 30-tick assembly; input and action store the player's latest controls and
 * attack requests; tick, run per player, checks the mech is still valid, counts down cooldowns,
 * moves the mech through MechMotion, runs the ground pound and advances the timed action. crumble
 * is the only place a record is removed: it dismounts the player, sends -1 to the client and
 * discards the mech.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.net.StartMechPilotPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StoneMechControl {
    private StoneMechControl() {}

    /**
     * A footfall effect plays on every ninth tick of the mech while it walks.
     */
    private static final int FOOTFALL_EVERY = 9;

    private static final int ASSEMBLE_TICKS = 30;

    /**
     * Mutable per-pilot state: written by input, action and the attack code, and read once per
     * tick.
     */
    static final class Pilot {
        final StoneMechEntity mech;
        final UUID owner;
        float yaw, pitch;
        float forward, strafe;
        boolean jump, sprint;
        int hammerCd, boulderCd, poundCd;
        // 0 idle, 1 assemble, 2 hammer, 3 ground pound, 4 boulder
        byte action = 0;
        /**
         * actionTicks counts from 0 up to actionDuration; strikeAt of -1 means no strike is
         * pending.
         */
        int actionTicks, actionDuration;
        int strikeAt = -1;
        /**
         * Used only by StoneMechAttacks.tickGroundPound.
         */
        boolean poundAirborne;
        int poundAirTicks, poundRecover;

        Pilot(StoneMechEntity mech, UUID owner, float yaw, float pitch) {
            this.mech = mech;
            this.owner = owner;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    /**
     * Concurrent map keyed by the pilot's UUID, so each player maps to at most one mech.
     */
    private static final Map<UUID, Pilot> PILOTS = new ConcurrentHashMap<>();

    public static boolean isPiloting(ServerPlayer player) {
        return PILOTS.containsKey(player.getUUID());
    }

    public static boolean isAssembling(ServerPlayer player) {
        Pilot p = PILOTS.get(player.getUUID());
        return p != null && p.mech.isAssembling();
    }

    /**
     * Linear scan of all pilots; returns null on the client, for a mech with no pilot, or when the
     * owner is not in the player list.
     */
    public static ServerPlayer ownerOf(StoneMechEntity mech) {
        if (!(mech.level() instanceof ServerLevel level)) return null;
        for (Pilot p : PILOTS.values()) {
            if (p.mech == mech) {
                return level.getServer().getPlayerList().getPlayer(p.owner);
            }
        }
        return null;
    }

    public static StoneMechEntity mechOf(ServerPlayer player) {
        Pilot p = PILOTS.get(player.getUUID());
        return p == null ? null : p.mech;
    }

    public static void begin(ServerPlayer player, StoneMechEntity mech) {
        // The mech's own AI and movement are stopped so only pilot input moves it.
        mech.setNoAi(true);
        mech.getNavigation().stop();
        mech.setDeltaMovement(Vec3.ZERO);

        Pilot pilot = new Pilot(mech, player.getUUID(), player.getYRot(), player.getXRot());
        PILOTS.put(player.getUUID(), pilot);
        // Forced mount, so the ride starts even where an ordinary mount could be refused.
        player.startRiding(mech, true);
        mech.setAssembling(true);

        startAction(pilot, mech, (byte) 1, ASSEMBLE_TICKS, -1);

        // Tells the client which entity it now pilots; crumble sends -1 to end it.
        PacketDistributor.sendToPlayer(player, new StartMechPilotPayload(mech.getId()));
    }

    /**
     * Inputs are only stored; they take effect on the next tick.
     */
    public static void input(ServerPlayer player, float yaw, float pitch, float forward,
                             float strafe, boolean jump, boolean sprint) {
        Pilot p = PILOTS.get(player.getUUID());
        if (p == null) return;
        p.yaw = yaw;
        p.pitch = pitch;
        p.forward = forward;
        p.strafe = strafe;
        p.jump = jump;
        p.sprint = sprint;
    }

    /**
     * Request codes 0, 1 and 2 mean hammer, boulder and crumble, which differ from the
     * Pilot.action bytes.
     */
    public static void action(ServerPlayer player, int action) {
        Pilot p = PILOTS.get(player.getUUID());
        if (p == null) return;
        switch (action) {
            case 0 -> StoneMechAttacks.hammer(player, p);
            case 1 -> StoneMechAttacks.boulder(player, p);
            case 2 -> crumble(player);
            default -> { }
        }
    }

    public static void tick(ServerPlayer player) {
        Pilot p = PILOTS.get(player.getUUID());
        if (p == null) return;
        StoneMechEntity mech = p.mech;
        // The pilot is crumbled if the mech died, is in another level, or the player no longer
        // rides it.
        if (!mech.isAlive() || mech.level() != player.serverLevel()
                || player.getVehicle() != mech) {
            crumble(player);
            return;
        }

        // Cooldowns keep counting during assembly too.
        if (p.hammerCd > 0) p.hammerCd--;
        if (p.boulderCd > 0) p.boulderCd--;
        if (p.poundCd > 0) p.poundCd--;

        // During assembly the mech is held still and neither movement nor the pound runs.
        if (p.action == 1) {
            mech.setDeltaMovement(Vec3.ZERO);
            advanceAction(player, p, mech);
            return;
        }

        // Ground state is read before movement so tickGroundPound can spot the landing afterwards.
        boolean wasOnGround = mech.onGround();
        boolean leap = p.jump && wasOnGround && p.poundCd <= 0 && p.action == 0;
        MechMotion.step(mech, p.yaw, p.pitch, p.forward, p.strafe, p.jump, p.sprint, leap);
        // Fall distance is cleared every tick the mech moves.
        mech.fallDistance = 0.0f;

        StoneMechAttacks.tickGroundPound(player, p, mech, leap, wasOnGround);

        advanceAction(player, p, mech);

        footfall(mech);
    }

    private static void advanceAction(ServerPlayer player, Pilot p, StoneMechEntity mech) {
        // the ground pound drives its own progress
        if (p.action == 0 || p.action == 3) return;
        p.actionTicks++;

        // Progress is the fraction of the action done, capped at 1; hammer tick 4 of 16 gives
        // 0.25.
        mech.setActionProgress(Math.min(1.0f, p.actionTicks / (float) Math.max(1, p.actionDuration)));

        // strikeAt is reset first, so each strike fires at most once per action.
        if (p.strikeAt >= 0 && p.actionTicks >= p.strikeAt) {
            p.strikeAt = -1;
            StoneMechAttacks.onStrike(player, p, mech, p.action);
        }

        // A hammer strikes at tick 8 and returns to idle at tick 16; finishing assembly also
        // clears the assembling flag.
        if (p.actionTicks >= p.actionDuration) {
            if (p.action == 1) {
                mech.setAssembling(false);
            }
            p.action = 0;
            p.actionTicks = 0;
            mech.setAction((byte) 0);
            mech.setActionProgress(0.0f);
        }
    }

    static void startAction(Pilot p, StoneMechEntity mech, byte action, int duration, int strikeAt) {
        p.action = action;
        p.actionTicks = 0;
        // Duration is clamped to at least 1 tick.
        p.actionDuration = Math.max(1, duration);
        p.strikeAt = strikeAt;
        mech.setAction(action);
        mech.setActionProgress(0.0f);
    }

    private static void footfall(StoneMechEntity mech) {
        if (!(mech.level() instanceof ServerLevel level)) return;
        if (!mech.onGround()) return;
        double speedSqr = mech.getDeltaMovement().horizontalDistanceSqr();
        // Plays only on the ground, while horizontal speed squared is at least 0.001, and on ticks
        // where tickCount is a multiple of 9.
        if (speedSqr < 0.001 || mech.tickCount % FOOTFALL_EVERY != 0) return;
        Vec3 feet = mech.position();
        Fx.groundImpact(level, feet, 1.6, false);
        Fx.shake(level, feet, 16.0, 0.1f, 0, 6);
    }

    public static void crumble(ServerPlayer player) {
        // The record is removed first, so a repeat call finds nothing and returns at once.
        Pilot p = PILOTS.remove(player.getUUID());
        if (p == null) return;
        player.stopRiding();
        PacketDistributor.sendToPlayer(player, new StartMechPilotPayload(-1));
        StoneMechEntity mech = p.mech;
        if (mech != null && !mech.isRemoved()) {
            if (mech.level() instanceof ServerLevel level) {
                EarthFx.mechCrumble(level, mech.position());
            }
            mech.discard();
        }
    }

}

package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.PhaseState;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.net.ReaperDriftPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Spectral Drift dashes the player 8 blocks along their look direction over 5 ticks while they are
 * phased and invulnerable. activate records the aim in the drifting map, switches on the phase
 * state and client payload, and takes the first step; serverTick counts down and steps each tick
 * until reform removes the entry and undoes everything. clearPlayer and dimension changes cut the
 * drift short through the same endPhase call, without the reform effect.
 */
public final class SpectralDriftAbility extends Ability {
    private static final float COST = 16f;
    private static final int UNLOCK = 3;
    private static final int DRIFT_TICKS = 5;
    private static final double DISTANCE = 8.0;
    /**
     * 8 / 5 gives 1.6 blocks per tick; one step in activate plus four in serverTick make five
     * steps, about 8 blocks before drag or collisions.
     */
    private static final double SPEED = DISTANCE / DRIFT_TICKS;
    private static final float LOW_HEALTH = 6f;

    private final Map<UUID, Drift> drifting = activeState();

    public SpectralDriftAbility() {
        super("spectral_drift", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        Vec3 aim = player.getLookAngle().normalize();
        // A new activation overwrites any existing entry, restarting the count with the new aim.
        drifting.put(player.getUUID(), new Drift(aim));
        PhaseState.setServer(player.getUUID(), true);
        player.setInvulnerable(true);
        sendDrift(player, true);
        ServerLevel level = player.serverLevel();
        ReaperFx.driftDissolve(level, player.position().add(0, player.getBbHeight() * 0.5, 0));
        step(player, aim);
        // Health at or below 6 (three hearts) when the drift starts earns survival mastery.
        if (player.getHealth() <= LOW_HEALTH) {
            MasterySystem.award(player, MasteryReason.SURVIVAL); // drifting at low health
        }
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Drift drift = drifting.get(player.getUUID());
        if (drift == null) return;
        // The counter goes 5 to 1 over four ticks of stepping, and the tick where it reaches 0
        // reforms instead of stepping.
        drift.ticks--;
        if (drift.ticks <= 0) {
            reform(player);
            return;
        }
        step(player, drift.aim);
        ReaperFx.driftTrail(player.serverLevel(), player.position());
    }

    private void step(ServerPlayer player, Vec3 aim) {
        player.setDeltaMovement(aim.scale(SPEED)); // server owns movement during Drift
        // Setting hurtMarked makes the server send the new velocity to the client, since the
        // server drives this motion.
        player.hurtMarked = true;
        // Resetting fall distance on each step keeps a downward drift from causing fall damage on
        // landing.
        player.resetFallDistance();
    }

    private void reform(ServerPlayer player) {
        // The remove guard makes reform run its effects at most once per drift.
        if (drifting.remove(player.getUUID()) == null) return;
        endPhase(player);
        ServerLevel level = player.serverLevel();
        ReaperFx.driftReform(level, player.position().add(0, player.getBbHeight() * 0.5, 0));
        PowerService.stopAnimation(player); // end the forward-lean drift pose
        PowerService.sync(player);
    }

    /** Ends the phase state and invulnerability of the drift and tells the client. */
    private void endPhase(ServerPlayer player) {
        PhaseState.setServer(player.getUUID(), false);
        player.setInvulnerable(false);
        sendDrift(player, false);
    }

    private static void sendDrift(ServerPlayer player, boolean on) {
        // The payload is only sent when the player still has a connection.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new ReaperDriftPayload(on));
        }
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        if (drifting.remove(player.getUUID()) != null) {
            endPhase(player);
            PowerService.stopAnimation(player);
        }
        super.clearPlayer(player);
    }

    @Override
    public void onDimensionChange(ServerPlayer player, ServerLevel from) {
        if (drifting.remove(player.getUUID()) != null) {
            endPhase(player); // can't resume drifting across the dimension change
            PowerService.stopAnimation(player);
        }
    }

    @Override
    public String activationAnimation(ServerPlayer player) { return "spectral_drift"; }

    private static final class Drift {
        private final Vec3 aim;
        private int ticks = DRIFT_TICKS;

        private Drift(Vec3 aim) {
            this.aim = aim;
        }
    }
}

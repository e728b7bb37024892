package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TempFlight;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Updraft — a toggled flight ability: an upfront stamina cost to start, then a sustained,
 * server-paced stamina drain while it stays on. Flight ends when toggled again or when stamina runs
 * out. While airborne, every tick throws a burst of cloud at the caster's feet, also shown to nearby
 * players.
 */
public final class UpdraftAbility extends Ability {

    private static final float UPFRONT_COST = 20f;
    private static final int UNLOCK = 5;
    /** Sustained stamina drain per tick while flying. */
    private static final float DRAIN_PER_TICK = 0.32f;
    /** Vertical velocity given on activation. */
    private static final double LIFT_VELOCITY = 0.5;
    /** Stamina sync cadence in ticks (~4×/s). */
    private static final int SYNC_INTERVAL = 5;

    /**
     * Only key presence matters: a present key means flight is on. The Boolean value is never
     * read.
     */
    private final Map<UUID, Boolean> flights = playerState();

    public UpdraftAbility() {
        super("updraft", UPFRONT_COST, UNLOCK);
    }

    /** Stamina is charged inside {@link #activate} and drained per tick, so the generic cost is zero. */
    @Override
    public float staminaCost(ServerPlayer player) {
        return 0f;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // The second cast toggles flight off and costs nothing.
        if (flights.containsKey(player.getUUID())) {
            end(player);
            return true;
        }
        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina() && data.stamina() < UPFRONT_COST) {
            return fail(player, "awakened.feedback.no_stamina");
        }
        if (!data.infiniteStamina()) {
            data.setStamina(data.stamina() - UPFRONT_COST);
        }
        TempFlight.grant(player);
        // Flight alone doesn't lift the player; set the upward velocity explicitly.
        player.setDeltaMovement(player.getDeltaMovement().x, LIFT_VELOCITY, player.getDeltaMovement().z);
        player.hurtMarked = true;
        flights.put(player.getUUID(), Boolean.TRUE);

        ServerLevel level = player.serverLevel();
        updraftClouds(level, player, 40, 0.6, 0.05);   // launch burst at the feet
        Fx.sound(level, player.position(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 0.8f, 0.8f);
        PowerService.playAnimation(player, "updraft");
        // Mastery: taking off with ≤3 hearts.
        if (player.getHealth() <= 6.0f) {
            MasterySystem.award(player, MasteryReason.SURVIVAL);
        }
        PowerService.sync(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (!flights.containsKey(player.getUUID())) {
            return;
        }
        ServerLevel level = player.serverLevel();
        updraftClouds(level, player, 6, 0.5, 0.01);   // steady wake
        // Reset every tick, so revoking flight at any height starts a fresh fall count.
        player.resetFallDistance();                   // no fall damage builds up while flying
        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina()) {
            // Reaching zero ends the flight right away, and the wake for that tick has already
            // been sent.
            float remaining = StaminaSystem.drainSustained(data, level.getGameTime(), DRAIN_PER_TICK);
            if (remaining <= 0f) {
                end(player);
                return;
            }
            // Stamina is synced every 5 ticks only while it drains; infinite stamina skips both
            // the drain and the sync.
            if (player.tickCount % SYNC_INTERVAL == 0) {
                PowerService.sync(player);
            }
        }
    }

    private void end(ServerPlayer player) {
        // A null result means flight already ended, so a second end does not revoke or play
        // effects again.
        if (flights.remove(player.getUUID()) == null) {
            return;
        }
        TempFlight.revoke(player);
        ServerLevel level = player.serverLevel();
        updraftClouds(level, player, 20, 0.5, 0.03);   // closing burst
        Fx.sound(level, player.position(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 0.5f, 1.2f);
        PowerService.sync(player);
    }

    /** The caster's cloud: full spray for the caster, a flatter, slightly lower one for other players
     * within 48 blocks. */
    private static void updraftClouds(ServerLevel level, ServerPlayer caster, int count,
                                      double spread, double speed) {
        Vec3 feet = caster.position();
        sendCloud(level, caster, feet.x, feet.y, feet.z, count, spread, spread, speed);
        // Squared distances are compared, so no square root is needed: 48 × 48 = 2304.
        double rangeSqr = 48.0 * 48.0;
        for (ServerPlayer viewer : level.players()) {
            // The caster already received its own burst above, so it is skipped here to avoid a
            // double burst.
            if (viewer == caster || viewer.distanceToSqr(feet) > rangeSqr) {
                continue;
            }
            sendCloud(level, viewer, feet.x, feet.y - 0.4, feet.z, count, spread, 0.1, speed);
        }
    }

    private static void sendCloud(ServerLevel level, ServerPlayer to, double x, double y, double z,
                                  int count, double xzSpread, double yDist, double speed) {
        level.sendParticles(to, ParticleTypes.CLOUD, false,
                x, y, z, count, xzSpread, yDist, xzSpread, speed);
    }

    /** Death/logout mid-flight: revoke the granted flight. */
    @Override
    public void clearPlayer(ServerPlayer player) {
        // This is checked before super.clearPlayer, which removes the entry.
        if (flights.containsKey(player.getUUID())) {
            TempFlight.revoke(player);
        }
        super.clearPlayer(player);
    }
}

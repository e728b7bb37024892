/*
 * Charges a player for up to 26 ticks, then launches them along their look direction and follows
 * the flight. activate opens a charge entry of {ticks, phase}; serverTick first advances the
 * charge, which launches by itself when full, and then ticks any flight, while onRelease launches
 * early with the partial charge. launch opens a Flight entry, and tickFlight clears fall distance
 * each tick until the player lands or 40 ticks pass, then drops the entry.
 */
package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * <b>Kinetic Vault</b> — hold to wind up, release to be hurled along your look
 * direction. The longer you charge, the faster you're flung; a near-flat look gets
 * extra lift. Fall distance is reset for the duration of the flight.
 */
public final class KineticVaultAbility extends Ability {

    private static final int UNLOCK = 3;
    private static final float COST = 12.0F;
    private static final int MAX_CHARGE_TICKS = 26;     // ~1.3s to full wind
    private static final int FLIGHT_TICKS = 40;         // max airtime before we settle you
    /**
     * Launch speed before KineticBank amplification runs from 0.65 at zero charge to 1.75 at full;
     * a half charge gives 1.2.
     */
    private static final double SPEED_MIN = 0.65, SPEED_MAX = 1.75;
    /**
     * Extra vertical speed for a look whose y is within 0.3 of level, scaled by 0.5 + 0.5 *
     * charge, so between 0.21 and 0.42.
     */
    private static final double FLAT_LIFT = 0.42;       // lifts a flat launch into a vault
    private static final double LOOK_FLAT = 0.3;
    /**
     * Axes of the XZ plane, so rings are drawn flat around the feet.
     */
    private static final net.minecraft.world.phys.Vec3 RING_U = new net.minecraft.world.phys.Vec3(1, 0, 0);
    private static final net.minecraft.world.phys.Vec3 RING_V = new net.minecraft.world.phys.Vec3(0, 0, 1);

    /** charging: ticks, phase */
    private final java.util.Map<java.util.UUID, float[]> charging = activeState();
    /**
     * Launched players still in flight; an entry lives on after its charge entry has been removed.
     */
    private final java.util.Map<java.util.UUID, Flight> flying = activeState();

    private static final class Flight {
        private final float power;
        private int ticks;
        private int airborneTicks;
        private Flight(float power) { this.power = power; }
    }

    public KineticVaultAbility() { super("kinetic_vault", COST, UNLOCK); }

    /** Vaulting leaps off the ground. */
    @Override public boolean requiresFootingWhenRealistic() { return true; }

    @Override public boolean activate(ServerPlayer player) {
        if (charging.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        charging.put(player.getUUID(), new float[] {0f, 0f}); // ticks, phase
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.PLAYERS, 0.6F, 0.7F);
        return true;
    }

    @Override public void serverTick(ServerPlayer player) {
        if (charging.containsKey(player.getUUID())) tickCharge(player);
        tickFlight(player);
    }

    private void tickCharge(ServerPlayer player) {
        float[] state = charging.get(player.getUUID()); if (state == null) return;
        // Ticks are kept as a float in the shared array and clamped at the full value.
        state[0] = Math.min(MAX_CHARGE_TICKS, state[0] + 1);   // ticks
        state[1] += 0.5F;                                     // phase
        float f = state[0] / (float) MAX_CHARGE_TICKS;
        ServerLevel level = player.serverLevel();
        net.minecraft.world.phys.Vec3 feet = player.position().add(0, 0.1, 0);
        Fx.burst(level, ParticleTypes.WITCH, feet.add(0, 0.2, 0), 1 + Math.round(f * 3), 0.25, 0.02);
        // Effects build in stages: a ring once over a quarter charged, then a disk and sparks past
        // 70 percent.
        if (f > 0.25F) {
            double radius = 0.4 + 0.4 * f; int pts = 6 + Math.round(f * 10);
            Fx.ring(level, KineticChargerPower.KINETIC_DUST, feet, RING_U, RING_V, radius, pts, state[1]);
        }
        if (f > 0.7F) {
            Fx.disk(level, KineticChargerPower.KINETIC_DUST, feet, 0.45 + 0.35 * f);
            Fx.burst(level, ParticleTypes.ELECTRIC_SPARK, feet, 2 + Math.round(f * 3), 0.6, 0.08);
        }
        // Every fifth tick chimes, its pitch rising from 0.7 toward 1.8 at full charge.
        if (state[0] % 5 == 0) Fx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.35F, 0.7F + f * 1.1F);
        // Removing the entry before launching makes a later onRelease find nothing, so one charge
        // launches once.
        if (state[0] >= MAX_CHARGE_TICKS) { charging.remove(player.getUUID()); launch(player, 1.0F); }
    }

    @Override public void onRelease(ServerPlayer player) {
        float[] state = charging.remove(player.getUUID());
        if (state != null) launch(player, state[0] / (float) MAX_CHARGE_TICKS);
    }

    private void launch(ServerPlayer player, float f) {
        ServerLevel level = player.serverLevel();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        double speed = KineticBank.amplify(player, lerp(SPEED_MIN, SPEED_MAX, f));
        net.minecraft.world.phys.Vec3 vel = look.scale(speed);
        // The lift test uses the look vector's own y, so steep looks launch straight along the
        // look while near-level ones become an arc.
        if (Math.abs(look.y) < LOOK_FLAT) vel = vel.add(0, FLAT_LIFT * (0.5 + 0.5 * f), 0);
        player.setDeltaMovement(vel);
        // hurtMarked makes the server send the new velocity to the client; fall distance is
        // cleared at launch and again on every flight tick.
        player.hurtMarked = true; player.resetFallDistance();

        // Launching again while airborne replaces the Flight, restarting its counters.
        flying.put(player.getUUID(), new Flight(f));
        net.minecraft.world.phys.Vec3 feet = player.position().add(0, 0.1, 0);
        Fx.burst(level, KineticChargerPower.KINETIC_DUST, feet, 30 + Math.round(f * 40), 0.5 + 0.5 * f, 0.25);
        Fx.burst(level, ParticleTypes.ELECTRIC_SPARK, feet, 6 + Math.round(f * 10), 0.4, 0.2);
        Fx.ring(level, ParticleTypes.WITCH, feet, RING_U, RING_V, 0.6 + f, 20, 0.0);
        Fx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.4F);
        Fx.sound(level, player.position(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.9F, 0.6F);
        PowerService.playAnimation(player, "kinetic_vault_launch");
    }

    private void tickFlight(ServerPlayer player) {
        Flight flight = flying.get(player.getUUID()); if (flight == null) return;
        ServerLevel level = player.serverLevel();
        player.resetFallDistance();
        net.minecraft.world.phys.Vec3 trail = player.position().add(0, player.getBbHeight() * 0.4, 0);
        Fx.burst(level, KineticChargerPower.KINETIC_DUST, trail, 2 + Math.round(flight.power * 4), 0.18, 0.0);
        // Landing needs at least two ticks off the ground first, because a full-charge launch is
        // followed by a flight tick in the same serverTick call while the player still stands
        // where they started.
        boolean landed = flight.airborneTicks >= 2 && player.onGround();
        // Otherwise the flight goes on until its ticks reach 40; a flight that times out without
        // landing ends with no landing effects.
        if (!landed && ++flight.ticks < FLIGHT_TICKS) { if (!player.onGround()) flight.airborneTicks++; return; }
        if (landed) { // landing effects
            net.minecraft.world.phys.Vec3 feet = player.position().add(0, 0.05, 0);
            Fx.burst(level, KineticChargerPower.KINETIC_DUST, feet, 18, 0.5, 0.04);
            Fx.disk(level, ParticleTypes.WITCH, feet, 0.7);
            Fx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7F, 1.0F);
        }
        flying.remove(player.getUUID());
    }

    private static double lerp(double a, double b, float f) { return a + (b - a) * f; }
}

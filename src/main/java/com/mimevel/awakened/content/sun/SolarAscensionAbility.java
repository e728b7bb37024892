package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Solar Ascension: raises the Sun's ascension steps while held in the sun.
 * {@link #activate} takes one step at once and keeps rising every
 * {@link #RAMP_INTERVAL} ticks until max, out of sun, out of stamina or released.
 * Each step costs {@link #STEP_COST} stamina. The secondary action lowers the
 * steps one at a time instead.
 */
public final class SolarAscensionAbility extends Ability {

    private static final float STEP_COST = 6f;
    private static final int RAMP_INTERVAL = 8; // server ticks between steps
    /** +1 rising, -1 lowering; absent when idle. */
    private final Map<UUID, Integer> ramp = playerState();

    public SolarAscensionAbility() {
        super("solar_ascension", STEP_COST, 0);
    }

    /** Stamina is charged per step in raiseStep, not up front. */
    @Override
    public float staminaCost(ServerPlayer player) {
        return 0f;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        if (!hasSun(player, data)) {
            return fail(player, "awakened.sun.need_sun");
        }
        if (Solar.steps(data) >= Solar.MAX_STEPS) {
            return fail(player, "awakened.sun.ascend_max");
        }
        // The ramp is set before the first step. If that step can't be afforded, activation still
        // succeeds, and the ramp stops at the next interval tick.
        ramp.put(player.getUUID(), 1);
        PowerService.playAnimation(player, "solar_ascension");
        raiseStep(player, data); // immediate step on press
        flourish(player, true);
        return true;
    }

    @Override
    public boolean usesSneakActivate() {
        return true;
    }

    // Secondary action 3 switches to lowering: drops one step now and keeps lowering.
    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        if (action != 3) return;
        // Lowering replaces any rising ramp and plays no animation.
        ramp.put(player.getUUID(), -1);
        PowerService.stopAnimation(player);
        PowerData data = PowerService.data(player);
        // The guard skips the flourish and sync when there are no steps left to drop.
        if (Solar.steps(data) > 0) {
            Solar.ascend(data, -1);
            flourish(player, false);
            PowerService.sync(player);
        }
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Integer dir = ramp.get(player.getUUID());
        if (dir == null) return;
        PowerData data = PowerService.data(player);
        if (dir > 0) {
            // Rising needs sun.
            if (!hasSun(player, data)) {
                // Stopping ends only the ramp. Steps already taken stay until Solar.update clears
                // them.
                stop(player);
                return;
            }
            if (Solar.steps(data) >= Solar.MAX_STEPS) {
                stop(player);
                return;
            }
            chargeAura(player); // charging particles every tick
            // The timing follows the player's tickCount, not the press time, so the second step
            // can come fewer than 8 ticks after the first.
            if (player.tickCount % RAMP_INTERVAL == 0) {
                if (raiseStep(player, data)) {
                    flourish(player, true);
                    PowerService.sync(player);
                } else {
                    stop(player); // can't afford the next step
                }
            }
        } else {
            // Lowering: drop a step every interval until none are left.
            if (player.tickCount % RAMP_INTERVAL == 0) {
                if (Solar.steps(data) > 0) {
                    Solar.ascend(data, -1);
                    flourish(player, false);
                    PowerService.sync(player);
                } else {
                    stop(player);
                }
            }
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        stop(player);
    }

    private void stop(ServerPlayer player) {
        // The animation stops only if a ramp was active, so repeated releases do nothing.
        if (ramp.remove(player.getUUID()) != null) {
            PowerService.stopAnimation(player);
        }
    }

    /** Raises one step if affordable/possible. Returns false when it couldn't step. */
    private static boolean raiseStep(ServerPlayer player, PowerData data) {
        // Returning true at max keeps callers from treating a full bar as a stamina failure.
        if (Solar.steps(data) >= Solar.MAX_STEPS) return true; // already full — hold, no re-charge
        // Stamina is spent only after canAfford passes. With infinite stamina, steps are free.
        if (!data.infiniteStamina() && !StaminaSystem.canAfford(data, STEP_COST)) return false;
        if (!data.infiniteStamina()) {
            data.setStamina(data.stamina() - STEP_COST);
            data.setLastSpendTime(player.serverLevel().getGameTime());
        }
        Solar.ascend(data, 1);
        return true;
    }

    /** A step needs the sun: real ambient OR your personal sun on you. */
    private static boolean hasSun(ServerPlayer player, PowerData data) {
        // This uses the same 0.02 cutoff that Solar.update uses to cancel steps. The personal sun
        // lifts exposure to at least 0.8, so both checks agree.
        return Solar.realAmbient(player) > 0.02f || Solar.personalSunOnYou(player, data);
    }

    private static void chargeAura(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Seeding with the entity id and tick gives the same pattern for the same player on the
        // same tick.
        Random rnd = new Random(player.getId() * 31L + player.tickCount);
        Vec3 c = player.position();
        for (int i = 0; i < 6; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            double rr = 0.25 + rnd.nextDouble() * 0.5;
            double px = c.x + Math.cos(ang) * rr, pz = c.z + Math.sin(ang) * rr;
            double upv = 0.25 + rnd.nextDouble() * 0.3;
            // With a count of 0, sendParticles treats the three offsets as a velocity, so each
            // mote rises at upv.
            level.sendParticles(AwakenedParticles.SUN_MOTE.get(), px, c.y + 0.1, pz, 0, 0.0, upv, 0.0, 1.0);
        }
    }

    private static void flourish(ServerPlayer player, boolean up) {
        ServerLevel level = player.serverLevel();
        if (up) {
            Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), player.position().add(0, 1.0, 0), 28, 0.5, 0.1);
            Fx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS, 1.0f, 1.4f);
        } else {
            Fx.burst(level, ParticleTypes.SMOKE, player.position().add(0, 1.0, 0), 10, 0.4, 0.02);
            Fx.sound(level, player.position(), SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.PLAYERS, 0.6f, 1.2f);
        }
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        // The animation is started by activate() itself.
        return null;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        PowerService.stopAnimation(player);
        Solar.clear(player);
        super.clearPlayer(player);
    }
}

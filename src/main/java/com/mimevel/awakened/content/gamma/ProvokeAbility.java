package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * PROVOKE - a channel that feeds Rage in small beats up to a cap that grows
 * with mastery. It drains stamina every tick; reaching the cap, running out of
 * stamina or releasing ends it with a finishing roar.
 */
public final class ProvokeAbility extends Ability {

	private static final float COST = 12f;
	/** Rage cap at mastery 0 and at full mastery. */
	private static final float PROVOKE_CAP_BASE = 0.35f, PROVOKE_CAP_MAX = 1.0f;
	/** Rage granted per beat. */
	private static final float RAGE_PER_BEAT = 0.09f;
	private static final int BEAT_TICKS = 4;          // a beat every 4 ticks = 5 beats/sec
	/** Sustained stamina drain while channeling (2.85/tick = 57/s). */
	private static final float DRAIN_PER_TICK = 2.85f;

	private final Map<UUID, Provoking> channeling = activeState();

	public ProvokeAbility() { super("gamma_provoke", COST, 0); }

	@Override public String costLabel() {
		return "57/s"; // sustained drain: 2.85 stamina/tick
	}

	@Override
	public String activationAnimation(ServerPlayer player) {
		// No activation pose; the channel plays its own animation in activate().
		return null;
	}

	@Override
	public boolean activate(ServerPlayer player) {
		// Refused if already channeling.
		UUID id = player.getUUID();
		if (channeling.containsKey(id)) return false;
		// Already at (or past) the rage cap -> nothing to stoke; refuse.
		PowerData data = PowerService.data(player);
		// Checked at activation, so a capped player gets a failure message instead of an empty
		// channel.
		if (Rage.rage(data) >= provokeCap(data))
			return fail(player, "ability.awakened.gamma_provoke.capped");
		channeling.put(id, new Provoking());
		PowerService.playAnimation(player, "gamma_provoke");
		return true;
	}

	@Override
	public void serverTick(ServerPlayer player) {
		Provoking p = channeling.get(player.getUUID());
		if (p == null) return;
		// Cap reached -> the channel is complete.
		PowerData data = PowerService.data(player);
		float cap = provokeCap(data);
		// The cap is checked before the drain, so the tick that completes the channel costs no
		// stamina.
		if (Rage.rage(data) >= cap) { finish(player); return; }
		// Sustained stamina drain (infinite stamina skips it). An empty meter ends the channel.
		if (!data.infiniteStamina()) {
			float remaining = StaminaSystem.drainSustained(data, player.serverLevel().getGameTime(), DRAIN_PER_TICK);
			// Synced every draining tick so the client's stamina display follows the sustained
			// drain.
			PowerService.sync(player);
			if (remaining <= 0f) { finish(player); return; }
		}
		// Post-increment puts the first beat on the first tick, then every 4 ticks (0, 4, 8...).
		if (p.ticks++ % BEAT_TICKS == 0) {
			// One beat: grant rage up to the cap and play the chest-pound.
			Rage.provoke(player, data, RAGE_PER_BEAT, cap);
			// The cap is never below 0.35, so this fill fraction never divides by zero.
			GammaFx.provokePound(player.serverLevel(), player, Rage.rage(data) / cap);
		}
	}

	/** Provoke's rage ceiling: 35% at mastery 0, rising linearly to 100% at mastery 10. */
	private static float provokeCap(PowerData data) {
		// Negative mastery counts as 0. Mastery 4 gives t = 0.4 and cap 0.35 + 0.65 * 0.4 = 0.61;
		// mastery 10 or more gives 1.0.
		int level = Math.max(0, data.masteryLevel());
		float t = Math.min(1f, level / (float) PROVOKE_CAP_MASTERY_LEVEL);
		return PROVOKE_CAP_BASE + (PROVOKE_CAP_MAX - PROVOKE_CAP_BASE) * t;
	}

	/** Mastery at-or-beyond this level = the Provoke rage cap is fully unlocked (max). */
	private static final int PROVOKE_CAP_MASTERY_LEVEL = 10;

	@Override
	public void onRelease(ServerPlayer player) { finish(player); }

	private void finish(ServerPlayer player) {
		// The early return makes finish run once per channel. A release after the cap or stamina
		// already ended it plays no second roar.
		if (channeling.remove(player.getUUID()) == null) return; // not channeling
		// Stop the channel animation, then play the finishing roar.
		PowerService.stopAnimation(player);
		PowerService.playAnimation(player, "gamma_provoke_roar");
		GammaFx.provoke(player.serverLevel(), player, Rage.rage(PowerService.data(player)));
	}

	@Override
	public void clearPlayer(ServerPlayer player) {
		// The animation is stopped only if a channel was running. Rage and beats are reset either
		// way.
		if (channeling.remove(player.getUUID()) != null) PowerService.stopAnimation(player);
		Rage.clear(player);
		GammaBeats.clear(player.getUUID());
		super.clearPlayer(player);
	}

	/** Ticks since the channel began (drives the beat cadence). */
	private static final class Provoking { private int ticks; }
}

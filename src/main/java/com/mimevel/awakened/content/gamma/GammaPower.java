package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.PassiveToggle;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Gamma.
 *
 * <p>Passive (Rising Fury, toggleable): taking hits, dealing damage and kills
 * feed a rage meter that scales incoming damage and drives ambient FX.
 *
 * <p>The rage ticking is driven from {@link #passiveTick}; incoming damage is
 * scaled by {@link Rage#incomingMultiplier}; {@link GammaBeats} is ticked every
 * passive tick.
 */
public final class GammaPower extends Power {

	private static final PassiveToggle RISING_FURY = new PassiveToggle("rising_fury",
			"awakened.screen.setting_gamma_rising_fury",
			"awakened.screen.setting_gamma_rising_fury_desc", true);

	public GammaPower() {
		super("gamma", List.of(new ProvokeAbility(), new ThunderclapAbility(), new SmashLeapAbility(), new BoulderThrowAbility(),
				new RagdollSlamAbility()));
	}

	@Override public int themeColor() { return 0xFF76E03A; }
	@Override public int signatureSlot() { return 0; }

	@Override public List<PassiveToggle> passiveToggles() {
		return List.of(RISING_FURY);
	}

	@Override
	public void passiveTick(ServerPlayer player, PowerData data) {
		super.passiveTick(player, data);
		// With Rising Fury off, leftover rage is wiped and only the beats keep ticking. No rage FX
		// or broadcasts run.
		if (!RISING_FURY.enabled(data)) {
			// The check avoids calling clear on every tick once rage is already zero.
			if (Rage.rage(data) != 0f) Rage.clear(player);
			GammaBeats.tick(player);
			return;
		}
		Rage.tick(player, data);
		ServerLevel level = player.serverLevel();
		float rage = Rage.rage(data);
		// Ambient rage FX (heartbeat + floor echo above 45 %).
		GammaFx.ambientTick(level, player, rage);
		// Broadcast the rage to the local client + trackers every 8 ticks.
		if (level.getGameTime() % 8 == 0) Rage.broadcast(player, data);
		GammaBeats.tick(player);
	}

	@Override
	public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
		PowerData data = PowerService.data(player);
		// The multiplier is read before this hit feeds rage, so the hit is scaled by the rage held
		// before it landed.
		float mult = Rage.incomingMultiplier(data);
		// Only feed rage when Rising Fury is on.
		if (amount > 0f && RISING_FURY.enabled(data)) Rage.onDamageTaken(player, data, amount);
		// The scaled amount is what reaches the base handler.
		return super.onIncomingDamage(player, source, amount * mult);
	}

	@Override
	public void onDealDamage(ServerPlayer attacker, LivingEntity victim) {
		PowerData data = PowerService.data(attacker);
		if (RISING_FURY.enabled(data)) Rage.onDamageDealt(attacker, data);
	}

	@Override
	public void onKill(ServerPlayer killer, LivingEntity victim) {
		PowerData data = PowerService.data(killer);
		if (RISING_FURY.enabled(data)) Rage.onKill(killer, data);
	}

}

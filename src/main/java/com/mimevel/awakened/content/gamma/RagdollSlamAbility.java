package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * RAGDOLL SLAM - seizes the living entity the player is aiming at and hands
 * the grab, the slams and the finish to {@link SlamControl}, using the rage
 * at the moment of the press.
 */
public final class RagdollSlamAbility extends Ability {

	private static final float COST = 28f;
	private static final double RANGE = 6.0;          // aim reach
	private static final double AIM_CONE_DEG = 25.0;  // view-aim cone - must be looking at the victim to seize them

	public RagdollSlamAbility() { super("gamma_slam", COST, 10); }

	@Override protected boolean cancelsOnDimensionChange() { return true; }

	@Override public AbilityScaling scalingInfo() {
		// Damage scales per level.
		return AbilityScaling.of().boostsDamage().build();
	}

	@Override
	public boolean activate(ServerPlayer player) {
		// Only one slam per player at a time.
		if (SlamControl.isSlamming(player))
			return fail(player, "ability.awakened.gamma_slam.busy"); // already mid-slam
		// Soft aim-target; entities already held in a slam are skipped.
		LivingEntity victim = AimUtil.aimedLivingSoft(player, RANGE,
				AIM_CONE_DEG, e -> !SlamControl.isVictim(e));
		// No living entity inside 6 blocks and a 25 degree cone means a failure, not a wasted
		// activation.
		if (victim == null) return fail(player, "ability.awakened.gamma_slam.no_target");
		// Rage is captured at the press. Rage gained or lost during the slam does not change the
		// slam.
		SlamControl.begin(player, victim, Rage.rage(PowerService.data(player)));
		return true;
	}

	@Override public void serverTick(ServerPlayer player) { SlamControl.tick(player); }
	@Override public boolean isActive(ServerPlayer player) {
		// Reports active for the whole slam, even when the base ability state alone would not.
		return SlamControl.isSlamming(player) || super.isActive(player);
	}
	@Override public void clearPlayer(ServerPlayer player) {
		// Slam state is released before the base class clears its own per-player state.
		SlamControl.clearPlayer(player);
		super.clearPlayer(player);
	}
}

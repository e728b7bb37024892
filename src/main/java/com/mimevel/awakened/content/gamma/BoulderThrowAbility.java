package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Gamma's boulder throw. Rip a huge chunk from the ground in front of you, lift it overhead while
 * slowed, then hurl it downrange; where it lands is a splash quake.
 *
 * <p>Press: tears the boulder from the ground just in front of you and lifts it. Hold: it is carried
 * overhead. Release: hurled after a brief windup. A boulder you never release is thrown on its own after
 * a while, so nothing lingers. Mastery and Rage scale the landing; a dimension change or being cleared
 * cancels it (the chunk is discarded, nothing thrown).
 */
public final class BoulderThrowAbility extends Ability {
    private static final float COST = 15.0f;

    public BoulderThrowAbility() {
        super("gamma_boulder", COST, 7);
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(16.0).build();
    }

    /** Start pulling the boulder from the ground — carried until released (or auto-thrown). */
    @Override
    public boolean activate(ServerPlayer player) {
        // Without this check, begin would replace a live boulder and leave its chunk undiscarded.
        if (BoulderControl.isThrowing(player)) {
            return fail(player, "ability.awakened.gamma_boulder.busy");
        }
        // The boulder is only ripped while standing on the ground.
        if (!player.onGround()) {
            return fail(player, "ability.awakened.gamma_boulder.airborne");
        }
        float rage = Rage.rage(PowerService.data(player));
        float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
        // Tear the chunk from the ground just in front of you.
        Vec3 ripPoint = player.position().add(-Math.sin(yawRad) * 1.1, 0.05, Math.cos(yawRad) * 1.1);
        BoulderControl.begin(player, ripPoint, rage);
        return true;
    }

    /** Release to hurl the carried boulder. */
    @Override
    public void onRelease(ServerPlayer player) {
        BoulderControl.release(player);
    }

    @Override
    public void serverTick(ServerPlayer player) {
        BoulderControl.tick(player);
    }

    /** Player-initiated pose (the tear-up + raise). The carry + hurl windup are driven by
     *  {@link BoulderControl}. */
    @Override
    public String activationAnimation(ServerPlayer player) {
        return "gamma_boulder_lift";
    }

    /** Active while a boulder is being carried or thrown. */
    @Override
    public boolean isActive(ServerPlayer player) {
        // The boulder outlives the key press, through the carry and the flight, so its state keeps
        // the ability active.
        return BoulderControl.isThrowing(player) || super.isActive(player);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // The boulder is dropped before the base clear so its chunk and slow go with it.
        BoulderControl.clearPlayer(player);
        super.clearPlayer(player);
    }
}

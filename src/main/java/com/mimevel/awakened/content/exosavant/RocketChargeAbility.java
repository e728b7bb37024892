package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.power.Ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Rocket Charge</b> — the boots' boosters, lit for one burst: a forward <i>kick</i> along the
 * look direction with a minimum upward lift. In mid-flight it instead toggles the jet.
 */
public final class RocketChargeAbility extends Ability {

    private static final int UNLOCK_LEVEL = 3;
    private static final double THRUST = 1.7;
    private static final float DASH_COST = 8f;

    public RocketChargeAbility() {
        super("rocket_charge", DASH_COST, UNLOCK_LEVEL);
    }

    @Override public boolean requiresFootingWhenRealistic() { return false; } // usable without footing

    /** Free while flying, where the press only toggles the jet. */
    @Override
    public float staminaCost(ServerPlayer player) {
        // Matches activate: while flying the press only toggles the jet, so nothing is charged.
        return ExoFlight.isFlying(player) ? 0f : DASH_COST;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (!ExoLoadout.usable(player, ExoPiece.BOOTS)) {
            return false;
        }
        // Already flying: the charge button is the flight toggle.
        if (ExoFlight.isFlying(player)) {
            ExoFlight.toggleJet(player);
            return true;
        }
        Vec3 dir = player.getLookAngle();
        // Vertical speed is never below 0.35. Looking level gives 0.35 up, and looking straight up
        // gives 1.7 + 0.2 = 1.9. Looking down is still raised to 0.35.
        Vec3 velocity = new Vec3(dir.x * THRUST, Math.max(0.35, dir.y * THRUST + 0.2), dir.z * THRUST);
        player.setDeltaMovement(velocity);
        // Flags the new motion so the server-set velocity is sent to the player's client.
        player.hurtMarked = true;
        ExoFx.dashKick(player.serverLevel(), player.position(), dir);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.7f);
        return true;
    }
}

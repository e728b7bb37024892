package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Explosive Dash — each burst flings you the way you're looking and pops a
 * blast behind you; hold the key and they keep coming, alternating left and
 * right hands. Every repeat costs stamina; running dry ends the run. Dashing
 * resets fall distance.
 */
public final class ExplosiveDashAbility extends Ability {
    private static final int UNLOCK = 3;
    private static final float COST = 6.0F;
    private static final float REPEAT_COST = 3.5F;
    private static final int REPEAT_INTERVAL = 3;
    private static final double DASH_SPEED = 1.05;
    private static final double FLAT_LIFT = 0.22;
    private static final double LOOK_FLAT = 0.3;
    private static final double MAX_SPEED = 2.2;

    /** Alternates the side the blast appears on, hand by hand. */
    private final Map<UUID, Boolean> nextLeft = playerState();

    /** Players currently holding the dash key. */
    private final Map<UUID, Boolean> holding = activeState();

    public ExplosiveDashAbility() {
        super("explosive_dash", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        holding.put(player.getUUID(), Boolean.TRUE);
        dash(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (!Boolean.TRUE.equals(holding.get(player.getUUID()))) return;
        // Repeats fire every 3 ticks by the player's tickCount phase, not 3 ticks after
        // activation.
        if (player.tickCount % REPEAT_INTERVAL != 0) return;
        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina()) {
            // Below the repeat cost the run ends with no final dash; infinite stamina never stops
            // it here.
            if (data.stamina() < REPEAT_COST) {
                holding.remove(player.getUUID()); // dry: the run stops on its own
                return;
            }
            StaminaSystem.drainSustained(data, player.serverLevel().getGameTime(), REPEAT_COST);
            PowerService.sync(player);
        }
        dash(player);
    }

    /** Key-up ends the run. */
    @Override
    public void onRelease(ServerPlayer player) {
        holding.remove(player.getUUID());
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        holding.remove(player.getUUID());
        super.clearPlayer(player);
        // Side alternation is cleared as well, so the next run starts on the right hand again.
        nextLeft.remove(player.getUUID());
    }

    /** No activation animation; dash() plays a side-specific one. */
    @Override
    public String activationAnimation(ServerPlayer player) {
        // Null means no animation at activation; each dash plays its own left or right one.
        return null;
    }

    private void dash(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();

        // Added to the current velocity, so repeated dashes build speed until MAX_SPEED caps them.
        Vec3 vel = player.getDeltaMovement().add(look.scale(DASH_SPEED));
        // |look.y| < 0.3 is within about 17° of horizontal.
        if (Math.abs(look.y) < LOOK_FLAT) {
            vel = vel.add(0, FLAT_LIFT, 0); // looking forward, keep it off the floor
        }
        // The cap covers the whole vector, lift included, e.g. a speed of 2.5 is scaled down to
        // 2.2 in the same direction.
        if (vel.length() > MAX_SPEED) {
            vel = vel.normalize().scale(MAX_SPEED);
        }
        player.setDeltaMovement(vel);
        // Marks the velocity change so it is sent to the client.
        player.hurtMarked = true;
        player.resetFallDistance();

        // The first dash of a player uses the right hand.
        boolean left = nextLeft.getOrDefault(player.getUUID(), Boolean.FALSE);
        nextLeft.put(player.getUUID(), !left);

        // Blast behind the hand that fired it.
        Vec3 behind = AimUtil.handPosition(player, left).subtract(look.scale(0.4));
        NuclearFx.boom(level, behind, 1.3, NuclearFx.Kind.DASH);
        PowerService.playAnimation(player, left ? "explosive_dash_left" : "explosive_dash_right");
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7f, 1.5f);
    }
}

package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SpiderForceStopPayload;
import com.mimevel.awakened.core.net.SpiderStatePayload;
import com.mimevel.awakened.core.net.SpiderSwingPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Web Swing: the client picks the anchor and runs the swing movement; the server handles the start cost,
 * the per-tick stamina drain, animations, visual state and fall-damage forgiveness.
 *
 * <p>Unlike {@link WebStrikeAbility} this is continuous: while swinging the server drains stamina every tick
 * and ends the swing when it runs out. After a swing ends, a fall-damage grace lasts until the player lands.
 */
public final class WebSwingAbility extends Ability {

    public static final String ID = "web_swing";

    private static final float COST = 4.0f;
    /** Stamina per server tick of an active swing (~6/sec). */
    private static final float SWING_DRAIN = 0.3f;
    /** Stamina per server tick while hanging, 7.5× cheaper than swinging. */
    private static final float HANG_DRAIN = 0.04f;
    /** Ticks of fall-damage forgiveness after a swing ends. */
    private static final int FALL_GRACE = 240;

    /** Active swing state: the swinging arm and whether the player is hanging. */
    private static final class SwingState {
        final boolean left;
        boolean hanging;
        SwingState(boolean left) { this.left = left; }
    }

    private final Map<UUID, SwingState> swings = activeState();
    private final Map<UUID, Integer> fallGrace = playerState();

    public WebSwingAbility() {
        // The unlock level is 0, so the swing is available from the start.
        super(ID, COST, 0);
    }

    @Override
    public boolean clientDriven() {
        return true;
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        return false; // client-driven, starts via handleClientSwing
    }

    /**
     * Entry point for {@link SpiderSwingPayload}: looks up the ability on {@code payload.slot()} and forwards the
     * action if it is an unlocked {@link WebSwingAbility}.
     */
    public static void handleClientSwing(ServerPlayer player, SpiderSwingPayload payload) {
        if (player == null) return;
        PowerData data = PowerService.data(player);
        if (!data.awakened()) return;
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) return;
        if (power.ability(payload.slot()) instanceof WebSwingAbility swing && swing.isUnlocked(data))
            swing.handle(player, payload);
    }

    private void handle(ServerPlayer player, SpiderSwingPayload payload) {
        UUID id = player.getUUID();
        switch (payload.action()) {
            // Actions are 0/5 start, 1 hang, 2 unhang and 3/4 release; any other value does
            // nothing.
            case 0, 5 -> { // start a swing (0) or start already hanging (5)
                // There is one line per player, and a repeated start is neither charged nor
                // replayed.
                if (swings.containsKey(id)) return; // already on a line
                // A swing can't start while gliding.
                if (WebWingsAbility.isGliding(player)) {
                    PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
                    return;
                }
                PowerData data = PowerService.data(player);
                if (!StaminaSystem.canAfford(data, COST)) {
                    PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
                    fail(player, "awakened.feedback.no_stamina");
                    return;
                }
                // Infinite-stamina players skip the deduction but still pass the same gate.
                if (!data.infiniteStamina()) data.setStamina(data.stamina() - COST);
                data.setLastSpendTime(player.serverLevel().getGameTime());
                boolean hang = payload.action() == 5;
                SwingState swing = new SwingState(payload.left());
                swing.hanging = hang;
                swings.put(id, swing);
                MasterySystem.awardUse(player);
                PowerService.playAnimation(player, hang ? "web_hang" : armClip(payload.left()));
                PacketDistributor.sendToPlayer(player, new SpiderStatePayload(true, hang,
                        payload.ax(), payload.ay(), payload.az(), payload.left()));
                SpiderVisualState.setSwing(player, hang, payload.left(), new Vec3(payload.ax(), payload.ay(), payload.az()));
                PowerService.sync(player);
            }
            case 1 -> { // hang on the current line
                // Hang and unhang are ignored without an active swing, and switching costs no
                // stamina.
                SwingState swing = swings.get(id);
                if (swing != null) {
                    swing.hanging = true;
                    SpiderVisualState.setHanging(player, true);
                    PowerService.stopAnimation(player);
                    PowerService.playAnimation(player, "web_hang");
                }
            }
            case 2 -> { // back from hanging to swinging
                SwingState swing = swings.get(id);
                if (swing != null) {
                    swing.hanging = false;
                    SpiderVisualState.setHanging(player, false);
                    PowerService.stopAnimation(player);
                    PowerService.playAnimation(player, armClip(swing.left)); // re-extend the same arm
                }
            }
            case 3, 4 -> { // release (3) / dive (4): drop the active swing, open the fall-grace
                // Only releasing an active swing opens the 240-tick grace and resets animation and
                // visuals.
                if (swings.remove(id) != null) {
                    fallGrace.put(id, FALL_GRACE);
                    PowerService.stopAnimation(player);
                    PowerService.playAnimation(player, payload.action() == 4 ? "web_dive" : "web_swing_release");
                    PacketDistributor.sendToPlayer(player, SpiderStatePayload.IDLE);
                    SpiderVisualState.clearTether(player);
                    PowerService.sync(player);
                }
            }
        }
    }

    /** While swinging: no fall damage and a per-tick stamina drain, cheaper while hanging. */
    @Override
    public void serverTick(ServerPlayer player) {
        // Grace ticks before the swing check, so it keeps running after the line is gone.
        tickFallGrace(player);
        SwingState swing = swings.get(player.getUUID());
        if (swing == null) return;
        // Fall distance is reset every tick on the line, so landing straight from a swing deals no
        // fall damage.
        player.resetFallDistance();

        PowerData data = PowerService.data(player);
        long gameTime = player.serverLevel().getGameTime();
        float drain = swing.hanging ? HANG_DRAIN : SWING_DRAIN;
        if (!data.infiniteStamina()) {
            // This compares raw stamina against one tick's drain. With 0.25 left, swinging (0.3)
            // ends but hanging (0.04) continues.
            if (data.stamina() < drain) { // out of stamina mid-swing
                endServerSide(player);
                return;
            }
            StaminaSystem.drainSustained(data, gameTime, drain);
        }
        // This syncs every third tick, about 7 times a second.
        if (player.tickCount % 3 == 0) PowerService.sync(player);
    }

    /** Forget/transform: drop any active swing and reset the visual state. */
    @Override
    public void clearPlayer(ServerPlayer player) {
        // Client stop packets go out only while a swing is active, but the visual reset below
        // always runs.
        if (swings.containsKey(player.getUUID())) {
            PowerService.stopAnimation(player);
            PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
            PacketDistributor.sendToPlayer(player, SpiderStatePayload.IDLE);
        }
        SpiderVisualState.clearTether(player);
        SpiderVisualState.setGliding(player, false);
        // The gauntlets flag is re-derived rather than cleared, because the gauntlets may still be
        // worn.
        SpiderVisualState.setGauntlets(player, SpiderTypeSync.hasGauntlets(player)); // re-sync the shooting pose to the worn gauntlets
        super.clearPlayer(player);
    }

    /** Server-side swing end (stamina ran out mid-swing): disengage and open the fall-grace. */
    private void endServerSide(ServerPlayer player) {
        // This does nothing without an active swing, so a second call has no effect.
        if (swings.remove(player.getUUID()) == null) return;
        fallGrace.put(player.getUUID(), FALL_GRACE);
        SpiderFx.twang(player.serverLevel(), player.getEyePosition());
        PowerService.stopAnimation(player);
        PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
        PacketDistributor.sendToPlayer(player, SpiderStatePayload.IDLE);
        SpiderVisualState.clearTether(player);
        PowerService.sync(player);
    }

    /** Suppresses fall damage while airborne after a swing, until landing or the grace runs out. */
    private void tickFallGrace(ServerPlayer player) {
        Integer left = fallGrace.get(player.getUUID());
        if (left == null) return;
        // Grace ends on the first grounded tick or after 240 airborne ticks.
        if (!player.onGround() && left > 0) {
            player.resetFallDistance();
            fallGrace.put(player.getUUID(), left - 1);
        } else {
            fallGrace.remove(player.getUUID()); // landed or grace burned out
        }
    }

    /** The arm-matched swing clip name. */
    private static String armClip(boolean left) {
        return left ? "web_swing_left" : "web_swing_right";
    }
}

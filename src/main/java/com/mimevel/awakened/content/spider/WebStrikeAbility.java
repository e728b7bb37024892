package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.ForcedCameraPayload;
import com.mimevel.awakened.core.net.SpiderForceStopPayload;
import com.mimevel.awakened.core.net.SpiderStrikePayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Web Strike: rush at an enemy and hit it on impact. The client drives it through {@link SpiderStrikePayload}:
 * {@code start} arms the strike, forces the strike camera via {@link ForcedCameraPayload}, guards the rusher and
 * shields the airborne rush from fall damage; {@code hit} reports what was struck and the closing speed.
 *
 * <p>On {@code start} the ability arms a short window ({@link #ARM_WINDOW}) and spends the stamina. On
 * {@code hit} the strike must still be armed and the target within reach; it then deals damage and knockback
 * scaled by the closing speed.
 */
public final class WebStrikeAbility extends Ability {

    public static final String ID = "web_strike";

    private static final float COST = 15.0f;
    private static final int UNLOCK = 7;
    /** Server ticks the fall-damage cushion persists after {@code start}. */
    private static final int FALL_GRACE = 40;
    /** Max distance (blocks) from the rusher to the struck target for a hit to count. */
    private static final double HIT_RANGE = 5.5;
    /** Closing speed that maps to full damage / full knockback. */
    private static final double MAX_SPEED = 2.2;
    /** Closing speed that maps to the minimum damage / knockback. */
    private static final double MIN_SPEED = 0.25;
    private static final float MIN_DAMAGE = 5.0f;
    private static final float MAX_DAMAGE = 20.0f;
    private static final double MIN_KB = 0.6;
    private static final double MAX_KB = 2.4;
    /** Upward kick on every strike. */
    private static final double KB_LIFT = 0.42;
    /** Closing speed at or above which a hit earns an extra mastery award. */
    private static final double MOMENTUM_SPEED = 1.1;

    /** How long (server ticks) after {@code start} a hit still counts. */
    private static final int ARM_WINDOW = 30;
    /** How long (server ticks) after {@code start} incoming damage is cancelled. */
    private static final int GUARD_WINDOW = ARM_WINDOW;

    /** Duration (server ticks) of the forced strike camera. */
    private static final int STRIKE_CAM_TICKS = 30;

    // Arm window and guard are stored as server game-time deadlines; fall-grace counts ticks.
    private final Map<UUID, Integer> fallGrace = playerState();
    private final Map<UUID, Long> armed = playerState(); // server game-time the current strike must land by
    private final Map<UUID, Long> guardUntil = playerState(); // server game-time the guard window lasts to

    public WebStrikeAbility() {
        super(ID, COST, UNLOCK);
    }

    /** The strike's stamina cost. */
    public static float cost() {
        return COST;
    }

    @Override
    public boolean clientDriven() {
        return true;
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        return false; // client-driven, starts via handleClientStrike
    }

    /**
     * Entry point for {@link SpiderStrikePayload}: looks up the ability installed on {@code payload.slot()} and
     * forwards the action if it is an unlocked {@link WebStrikeAbility}. No-ops if the player has no awakened
     * power.
     */
    public static void handleClientStrike(ServerPlayer player, SpiderStrikePayload payload) {
        if (player == null) return;
        PowerData data = PowerService.data(player);
        if (!data.awakened()) return;
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) return;
        // The client picks the slot. A slot holding anything else, or a locked strike, is ignored.
        if (power.ability(payload.slot()) instanceof WebStrikeAbility strike && strike.isUnlocked(data))
            strike.handle(player, payload);
    }

    private void handle(ServerPlayer player, SpiderStrikePayload payload) {
        // Action 0 is start and 1 is hit; any other value does nothing.
        switch (payload.action()) {
            case 0 -> onStart(player);
            case 1 -> onHit(player, payload);
        }
    }

    /**
     * {@code start}: while a prior window is still live, keep its arm and guard deadlines for free. Otherwise spend
     * stamina, play the animation, force the strike camera and grant the fall-damage grace.
     */
    private void onStart(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        PowerData data = PowerService.data(player);

        // A prior window is still live: keep the current arm + guard deadlines, no replay, no charge.
        Long live = armed.get(player.getUUID());
        // The comparison is inclusive, so the window is still live on its deadline tick. A restart
        // inside it is free and doesn't replay the camera or reset the fall grace.
        if (live != null && level.getGameTime() <= live) {
            // Both deadlines stay where the paid start set them. For example, a restart at tick 1020
            // of a strike started at 1000 keeps it armed through 1030 only.
            return;
        }

        // Fresh strike: server-side stamina gate; a denied strike gets the force-stop.
        if (!StaminaSystem.canAfford(data, COST)) {
            // The client has already begun the rush, so a denied start sends the force-stop to end
            // it.
            PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
            fail(player, "awakened.feedback.no_stamina");
            return;
        }
        // Infinite-stamina players pass the gate and skip the deduction, but the spend time is
        // still stamped.
        if (!data.infiniteStamina()) data.setStamina(data.stamina() - COST);
        long now = level.getGameTime();
        data.setLastSpendTime(now);
        MasterySystem.awardUse(player);
        PowerService.playAnimation(player, "web_strike");
        PacketDistributor.sendToPlayer(player, new ForcedCameraPayload(STRIKE_CAM_TICKS));
        // Fall grace counts airborne ticks rather than a deadline, and it only drains in
        // serverTick.
        fallGrace.put(player.getUUID(), FALL_GRACE);
        armed.put(player.getUUID(), now + ARM_WINDOW);
        guardUntil.put(player.getUUID(), now + GUARD_WINDOW);
        PowerService.sync(player);
    }

    /** {@code hit}: validate (armed + in reach), deal the speed-scaled damage + knockback. */
    private void onHit(ServerPlayer player, SpiderStrikePayload payload) {
        ServerLevel level = (ServerLevel) player.level();

        // A hit must land inside the arm window, and the arm is single-use.
        Long expiry = armed.remove(player.getUUID());
        // The arm is removed before any check, so one start allows at most one hit. A hit rejected
        // below for target or range still uses it up.
        if (expiry == null || level.getGameTime() > expiry) return;

        Entity entity = level.getEntity(payload.targetId());
        // The target must be a living, alive entity other than the rusher.
        if (!(entity instanceof LivingEntity target) || !target.isAlive() || target == player) return;
        // Reach check against the player's own position.
        if (target.distanceToSqr(player) > HIT_RANGE * HIT_RANGE) return;

        // Closing speed → 0..1 factor for damage and knockback.
        double speed = Math.max(0, Math.min(payload.speed(), MAX_SPEED));
        // Speed 1.225 gives t = 0.975 / 1.95 = 0.5, so 12.5 damage before mastery and knockback
        // 1.5.
        double t = (speed - MIN_SPEED) / (MAX_SPEED - MIN_SPEED);
        // Any speed below 0.25 gives a negative t, which is clamped to 0, so slow hits still deal
        // the 5 minimum.
        t = Math.max(0, Math.min(1, t));
        float damage = (float) (MIN_DAMAGE + (MAX_DAMAGE - MIN_DAMAGE) * t);
        damage = MasteryScaling.scaledDamage(damage, player, balanceKey());

        Dmg.hurt(target, level, Dmg.by(player, DamageTypes.PLAYER_ATTACK), damage);
        // Shove the target horizontally away from the rusher, with an upward kick.
        Vec3 away = new Vec3(target.getX() - player.getX(), 0, target.getZ() - player.getZ());
        // If the target is within 0.01 blocks horizontally, the look direction is used instead.
        // Its x/z part isn't normalized, so the shove is shorter when looking up or down.
        away = away.lengthSqr() < 1.0E-4 ? player.getLookAngle() : away.normalize();
        double kb = MIN_KB + (MAX_KB - MIN_KB) * t;
        // This replaces the target's velocity instead of adding to it, and the lift is the same at
        // every speed.
        target.setDeltaMovement(away.x * kb, KB_LIFT, away.z * kb);
        // Marking the target hurt makes the server send the new velocity to clients.
        target.hurtMarked = true;
        SpiderFx.strikeImpact(level, target.position().add(0, target.getBbHeight() * 0.5, 0), (float) t);
        MasterySystem.award(player, MasteryReason.HIT);
        // A hit at speed 1.1 or more (t ≈ 0.44) earns HIT twice.
        if (speed >= MOMENTUM_SPEED) {
            MasterySystem.award(player, MasteryReason.HIT);
        }
        PowerService.sync(player);
    }

    /** While the guard window is live, all incoming damage is cancelled. */
    @Override
    public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        Long until = guardUntil.get(player.getUUID());
        // Every damage source is cancelled, through the deadline tick inclusive. Expired entries
        // stay in the map but are ignored.
        if (until != null && ((ServerLevel) player.level()).getGameTime() <= until) {
            return 0f;
        }
        return amount;
    }

    /** Ticks the fall-damage grace while airborne. */
    @Override
    public void serverTick(ServerPlayer player) {
        Integer left = fallGrace.get(player.getUUID());
        if (left == null) return;
        // Grace ends on the first grounded tick or after 40 airborne ticks.
        if (!player.onGround() && left > 0) {
            player.resetFallDistance();
            fallGrace.put(player.getUUID(), left - 1);
        } else {
            fallGrace.remove(player.getUUID());
        }
    }
}

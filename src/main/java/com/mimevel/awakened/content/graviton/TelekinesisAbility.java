/*
 * Lets a player hold one aimed living entity, stored as a Grab in the grabs map keyed by player
 * UUID. activate picks a target within 20 blocks and records a hold distance. Each serverTick then
 * steers the target's velocity toward a point along the player's gaze at that distance and counts
 * down from 100 ticks. Secondary actions fling the target or move the hold point. drop, fling and
 * clearPlayer each remove the entry first, and onRelease goes through drop, so whichever runs
 * first ends the grab and later calls find nothing.
 */
package com.mimevel.awakened.content.graviton;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Telekinesis — grab the enemy you're aiming at and hold them floating in your
 * grip. While held you can move the hold point closer or farther, or fling them
 * along your gaze for damage. The grip ends on its own after {@link #MAX_TICKS} ticks.
 */
public final class TelekinesisAbility extends Ability {

    private static final float COST = 16f;
    private static final int UNLOCK = 5;
    private static final double AIM_RANGE = 20.0;
    private static final double MIN_HOLD = 2.0;
    private static final double MAX_HOLD = 12.0;
    private static final double HOLD_STEP = 1.5;
    private static final int MAX_TICKS = 100;          // 5s cap
    private static final double FOLLOW_GAIN = 0.8;
    private static final double FOLLOW_MAX_SPEED = 2.0;
    private static final double THROW_SPEED = 2.2;
    private static final float THROW_DAMAGE = 4f;

    private final Map<UUID, Grab> grabs = activeState();

    public TelekinesisAbility() { super("telekinesis", COST, UNLOCK); }

    @Override
    public boolean usesGripControls() { return true; }

    @Override
    public boolean activate(ServerPlayer player) {
        // A second grab is refused until the current one ends.
        if (grabs.containsKey(player.getUUID())) {
            return fail(player, "awakened.graviton.tk_holding");
        }
        LivingEntity target = AimUtil.aimedLivingEntity(player, AIM_RANGE);
        if (target == null) {
            return fail(player, "awakened.graviton.tk_no_target");
        }
        ServerLevel level = player.serverLevel();
        // Hold at the distance of the grab so they don't snap when caught.
        double holdDist = Math.max(MIN_HOLD, Math.min(MAX_HOLD, player.getEyePosition()
                .distanceTo(target.position())));
        grabs.put(player.getUUID(), new Grab(target, holdDist, MAX_TICKS));

        PowerService.playAnimation(player, "telekinesis_grip");
        GravitySupport.warpBurst(level, target.position().add(0, target.getBbHeight() * 0.5, 0), 24, 0.4);
        Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 0.5f);
        Fx.sound(level, player.position(), SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.4f, 1.4f);
        player.displayClientMessage(Component.translatable("awakened.graviton.grabbed")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Grab grab = grabs.get(player.getUUID());
        if (grab == null) return;
        LivingEntity target = grab.target;
        // A dead or removed target ends the grab at once, without the drop sound.
        if (!target.isAlive() || target.isRemoved()) {
            grabs.remove(player.getUUID());
            PowerService.stopAnimation(player);
            return;
        }
        ServerLevel level = player.serverLevel();

        // Hold point lies along the gaze from the eyes, at the hold distance.
        Vec3 hold = player.getEyePosition().add(player.getLookAngle().scale(grab.holdDist));
        // The target is steered by its mid-height point, not its feet.
        Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 to = hold.subtract(center);
        double dist = to.length();
        // Speed is 0.8 times the gap, capped at 2.0: a 1-block gap gives 0.8, and 2.5 blocks or
        // more gives 2.0; gaps under 0.05 give zero, which also keeps normalize away from a
        // near-zero vector.
        Vec3 desired = dist < 0.05 ? Vec3.ZERO
                : to.normalize().scale(Math.min(dist * FOLLOW_GAIN, FOLLOW_MAX_SPEED));
        // Velocity is replaced, not added to, so the target's previous motion is discarded every
        // tick while held.
        target.setDeltaMovement(desired);
        target.hurtMarked = true;
        target.resetFallDistance();
        // Slowness III and Weakness II for 8 ticks, refreshed every tick, so they lapse shortly
        // after the grip ends.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 2, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 8, 1, false, false));

        // Energy tether from the hand to the target.
        Vec3 hand = AimUtil.handPosition(player);
        int steps = 6;
        // Seven points, i = 0 to 6, from the hand to the target's center.
        for (int i = 0; i <= steps; i++) {
            Fx.burst(level, ParticleTypes.PORTAL, hand.lerp(center, i / (double) steps), 1, 0.02, 0);
        }
        // Counted after the move, so the target is held for 100 ticks before the automatic drop.
        if (--grab.ticksLeft <= 0) {
            drop(player);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) { drop(player); }

    /** Action 0 flings the target; 1 and 2 move the hold point farther or closer. */
    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Actions do nothing unless a grab is active.
        if (!grabs.containsKey(player.getUUID())) return;
        switch (action) {
            case 0 -> fling(player);
            case 1 -> adjustHold(player, HOLD_STEP);
            case 2 -> adjustHold(player, -HOLD_STEP);
            // Other action codes are ignored.
            default -> { }
        }
    }

    @Override
    protected boolean cancelsOnDimensionChange() { return true; }

    /** Drive any grip cleanup from the shared clear hook too. */
    @Override
    public void clearPlayer(ServerPlayer player) {
        // The animation is stopped only if a grab was actually removed.
        if (grabs.remove(player.getUUID()) != null) {
            PowerService.stopAnimation(player);
        }
        super.clearPlayer(player);
    }

    /** Drop the held target gently (no detonation). */
    private void drop(ServerPlayer player) {
        // Removing the entry first makes a repeated drop do nothing.
        Grab grab = grabs.remove(player.getUUID());
        if (grab == null) return;
        PowerService.stopAnimation(player);
        // A dead target is released silently.
        if (!grab.target.isAlive()) return;
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.4f, 0.8f);
    }

    private void adjustHold(ServerPlayer player, double delta) {
        Grab grab = grabs.get(player.getUUID());
        if (grab == null) return;
        // Clamped to 2..12: 11 + 1.5 gives 12, and 2.5 - 1.5 gives 2.
        grab.holdDist = Math.max(MIN_HOLD, Math.min(MAX_HOLD, grab.holdDist + delta));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.4f, 1.4f);
    }

    /** Hurl the target along your gaze for impact damage. */
    private void fling(ServerPlayer player) {
        // The entry is removed before the alive check, so the grab ends even when the target is
        // already dead.
        Grab grab = grabs.remove(player.getUUID());
        if (grab == null || !grab.target.isAlive()) return;
        LivingEntity target = grab.target;
        ServerLevel level = player.serverLevel();
        PowerService.playAnimation(player, "telekinesis_fling");
        Vec3 look = player.getLookAngle();
        // Replaces the target's velocity with the gaze direction times 2.2, plus 0.2 up; looking
        // level throws it 2.2 blocks per tick horizontally.
        target.setDeltaMovement(look.x * THROW_SPEED, look.y * THROW_SPEED + 0.2, look.z * THROW_SPEED);
        target.hurtMarked = true;
        // Damage is applied after the throw velocity is set; its result is not checked, and the
        // HIT award below is given either way.
        GravitySupport.crush(level, player, target, MasteryScaling.scaledDamage(THROW_DAMAGE, player, balanceKey()));
        GravitySupport.warpBurst(level, target.position().add(0, target.getBbHeight() * 0.5, 0), 30, 0.4);
        Fx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7f, 1.6f);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.7f, 0.7f);
        player.displayClientMessage(Component.translatable("awakened.graviton.flung")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        MasterySystem.award(player, MasteryReason.HIT);
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Reports only the throw damage.
        return AbilityScaling.of().damage(THROW_DAMAGE).build();
    }

    /** A single living grab: who, how far to hold them, and the time cap. */
    private static final class Grab {
        private final LivingEntity target;
        private double holdDist;
        /**
         * Decremented once per serverTick; the grab drops when it reaches zero.
         */
        private int ticksLeft;

        private Grab(LivingEntity target, double holdDist, int ticksLeft) {
            this.target = target;
            this.holdDist = holdDist;
            this.ticksLeft = ticksLeft;
        }
    }
}

package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TickFreeze;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Pin (Lv 7) — the predator closing in close quarters.
 *
 * <p>The Regenerator lunges to tackle the aimed target and holds it just ahead of itself, raking it
 * while the hold lasts. Non-player targets are frozen for the duration; players are slowed and
 * weakened instead. The grapple ends on release, when the target gets farther than
 * {@link #BREAK_DISTANCE} after the grace window, or on reaching {@link #MAX_TICKS}.
 */
public final class PinAbility extends RegenAbility {
    private static final float COST = 14f;
    private static final int UNLOCK = 7;
    /** Max distance to seek a grapple target. */
    private static final double TACKLE_RANGE = 6.0;
    /** Speed of the tackle lunge toward the target. */
    private static final double TACKLE_SPEED = 1.1;
    /** How far ahead of the Regenerator the held target is kept. */
    private static final double HOLD_AHEAD = 0.8;
    /** Grapple breaks apart if the held target gets farther than this. */
    private static final double BREAK_DISTANCE = 3.2;
    /** Ticks during which distance cannot break the grapple (so it doesn't end instantly). */
    private static final int GRACE_TICKS = 6;
    /** Ticks between each hit while grappling. 20 ticks = 1 second. */
    private static final int RAKE_INTERVAL = 20;
    /** Damage of the opening tackle. */
    private static final float TACKLE_DAMAGE = 5f;
    /** Damage of one subsequent rake. */
    private static final float RAKE_DAMAGE = 2f;
    /** Hard time limit on the grapple. 200 ticks = 10 seconds. */
    private static final int MAX_TICKS = 200;

    /**
     * One grapple per player, keyed by UUID. Every exit path removes the entry and calls letGo, so
     * each freeze done in activate gets a matching release.
     */
    private final Map<UUID, Pin> pins = activeState();

    public PinAbility() {
        super("pin", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(TACKLE_DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // A second activation while holding fails instead of replacing the entry. Replacing it
        // would lose the old target, and its freeze would never be released.
        if (pins.containsKey(player.getUUID())) {
            return fail(player, "awakened.regenerator.pin_busy");
        }
        LivingEntity target = AimUtil.aimedLivingEntity(player, TACKLE_RANGE);
        if (target == null) {
            return fail(player, "awakened.regenerator.pin_no_target");
        }

        ServerLevel level = player.serverLevel();
        // Lunge toward the target.
        Vec3 dir = horizontalToward(player, target.position());
        player.setDeltaMovement(dir.x * TACKLE_SPEED, 0.1, dir.z * TACKLE_SPEED);
        player.hurtMarked = true;
        player.swing(InteractionHand.MAIN_HAND);

        // Opening tackle hit.
        clawHit(player, target, MasteryScaling.scaledDamage(TACKLE_DAMAGE, player, balanceKey()));

        // Freeze non-player targets; players are held by effects instead.
        if (!(target instanceof Player)) {
            // This freeze is undone only through letGo. Any new way of ending the grapple must
            // call it for non-player targets.
            TickFreeze.freeze(target);
        }

        pins.put(player.getUUID(), new Pin(target));
        PowerService.playAnimation(player, "pin");
        // Snap the target into the hold on the activation tick, before the first serverTick runs.
        holdDown(player, target);

        Fx.burst(level, ParticleTypes.CRIT,
                target.position().add(0, target.getBbHeight() * 0.5, 0), 16, 0.4, 0.1);
        Fx.sound(level, player.position(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.9f, 1.5f);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1f, 0.8f);
        player.displayClientMessage(Component.translatable("awakened.regenerator.pinned")
                .withStyle(ChatFormatting.RED), true);
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Pin pin = pins.get(player.getUUID());
        if (pin == null) return;
        LivingEntity target = pin.target;

        // A dead or removed target ends the grapple quietly: the entry is dropped and the freeze
        // is released, with no chat message.
        if (!target.isAlive() || target.isRemoved()) {
            pins.remove(player.getUUID());
            letGo(target);
            PowerService.stopAnimation(player);
            return;
        }

        // Grace window first; only then can distance break the grapple.
        if (pin.ticks >= GRACE_TICKS && player.distanceTo(target) > BREAK_DISTANCE) {
            release(player, "awakened.regenerator.pin_broken");
            return;
        }

        holdDown(player, target);

        // Tick 0 is skipped because the opening tackle already hit. Rakes land at ticks 20, 40,
        // ... 180, which gives 9 rakes in a full 200-tick hold.
        if (pin.ticks > 0 && pin.ticks % RAKE_INTERVAL == 0) {
            clawHit(player, target, MasteryScaling.scaledDamage(RAKE_DAMAGE, player, balanceKey()));
            Fx.sound(player.serverLevel(), target.position(), SoundEvents.PLAYER_ATTACK_WEAK,
                    SoundSource.PLAYERS, 0.7f, 0.8f);
            MasterySystem.award(player, MasteryReason.HIT);
        }

        // The counter advances after the rake check. The grapple ends on the tick that counts up
        // to 200, so tick 200 never rakes.
        pin.ticks++;
        if (pin.ticks >= MAX_TICKS) {
            release(player, "awakened.regenerator.pin_released");
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        if (pins.containsKey(player.getUUID())) {
            release(player, "awakened.regenerator.pin_released");
        }
    }

    /** Keep the held target locked directly ahead of the Regenerator. */
    private void holdDown(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        Vec3 ahead = horizontalToward(player, target.position());
        // Example: a player at x=0, z=0 with the target due east holds it at x=0.8, z=0.
        double hx = player.getX() + ahead.x * HOLD_AHEAD;
        double hz = player.getZ() + ahead.z * HOLD_AHEAD;
        // The target is placed at the player's height, so it follows the Regenerator up and down.
        target.setPos(hx, player.getY(), hz);
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        target.resetFallDistance();
        target.setSprinting(false);

        // Hinder held players: heavy slowness, weakness and mining fatigue.
        if (target instanceof Player) {
            // These 8-tick effects are renewed every held tick. They wear off within 8 ticks after
            // release. Amplifier 6 is Slowness VII.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 6, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 8, 2, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 8, 2, false, false));
        }

        // The Regenerator is slowed while holding.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 2, false, false));

        // Visible pressure while held.
        Fx.burst(level, ParticleTypes.CRIT,
                target.position().add(0, target.getBbHeight() * 0.6, 0), 1, 0.15, 0.0);
        Fx.burst(level, ParticleTypes.DAMAGE_INDICATOR,
                target.position().add(0, target.getBbHeight() * 0.6, 0), 1, 0.1, 0.0);
    }

    /** End the grapple, free the held target and report why. */
    private void release(ServerPlayer player, String messageKey) {
        // Remove first so later ticks see no grapple. When pin is null, only the sound plays and
        // the animation stops.
        Pin pin = pins.remove(player.getUUID());
        PowerService.stopAnimation(player);
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 0.6f, 1.1f);
        if (pin != null) {
            letGo(pin.target);
            player.displayClientMessage(Component.translatable(messageKey).withStyle(ChatFormatting.RED), true);
        }
    }

    /** Unfreeze a non-player target; a player was never frozen. */
    private static void letGo(LivingEntity target) {
        if (!(target instanceof Player)) {
            TickFreeze.release(target);
        }
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Clearing frees the target and stops the animation, but sends no message, unlike release.
        Pin pin = pins.remove(player.getUUID());
        if (pin != null) {
            letGo(pin.target);
            PowerService.stopAnimation(player);
        }
        super.clearPlayer(player);
    }

    /** Horizontal direction from the player toward a point, for tackle/grab math. */
    private static Vec3 horizontalToward(ServerPlayer player, Vec3 to) {
        Vec3 flat = new Vec3(to.x - player.getX(), 0, to.z - player.getZ());
        // When the target stands within 0.01 blocks horizontally of the player, the look direction
        // is used instead. Looking straight up or down falls back to +Z.
        if (flat.lengthSqr() < 1.0E-4) {
            Vec3 look = player.getLookAngle();
            flat = new Vec3(look.x, 0, look.z);
        }
        return flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
    }

    /** State for an active grapple. */
    private static final class Pin {
        private final LivingEntity target;
        private int ticks;
        private Pin(LivingEntity target) {
            this.target = target;
        }
    }
}

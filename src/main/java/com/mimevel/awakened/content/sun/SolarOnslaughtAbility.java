package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * SOLAR ONSLAUGHT - lunges at the aimed target and pins it in place, against a wall behind it
 * when there is one. While pinned the target takes sun punches at a fixed interval, each one
 * draining stamina.
 *
 * <p>Releasing, running out of stamina, moving too far away or hitting the time limit ends the
 * pin with a detonation and a final knockback blow.
 */
public final class SolarOnslaughtAbility extends Ability {
    private static final float PIN_COST = 12f;
    private static final float PUNCH_COST = 3f;
    private static final int UNLOCK = 7;

    private static final double ACQUIRE_RANGE = 6.0;
    /** Lunge: horizontal velocity per block to the target, capped at LUNGE_SPEED. */
    private static final double LUNGE_SPEED = 1.05;
    private static final double LUNGE_PER_BLOCK = 0.22;
    /** The lunge finishes as soon as the player closes to this horizontal distance. */
    private static final double STOP_DISTANCE = 1.6;
    private static final int LUNGE_MAX_TICKS = 10;
    /** Wall probe length: from the target's mid-height along the horizontal look direction. */
    private static final double WALL_REACH = 2.6;
    /** Being this far from the target breaks the pin - but only after a grace period. */
    private static final double BREAK_DISTANCE = 6.5;
    private static final int GRACE_TICKS = 12;
    private static final int PUNCH_INTERVAL = 5;
    /** Every Nth punch awards a mastery HIT - not per swing. */
    private static final int AWARD_EVERY = 6;

    private static final float BASE_PUNCH_DMG = 1.5f;
    private static final int MAX_TICKS = 200;

    private static final class Pin {
        private final LivingEntity target;
        /** Where the target is held. */
        private final Vec3 pinPos;
        private final boolean wallPinned;
        /**
         * Server ticks since activation, counted after each tick's checks.
         */
        private int ticks;
        private int blows;
        /** True while the lunge carries the player in. */
        private boolean lunging = true;
        /** Where the lunge ended; null while still lunging. */
        private Vec3 anchor;
        private boolean nextHook;

        private Pin(LivingEntity target, Vec3 pinPos, boolean wallPinned) {
            this.target = target;
            this.pinPos = pinPos;
            this.wallPinned = wallPinned;
        }
    }

    private final Map<UUID, Pin> pins = activeState();

    public SolarOnslaughtAbility() {
        super("solar_onslaught", PIN_COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (pins.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        LivingEntity target = AimUtil.aimedLivingEntity(player, ACQUIRE_RANGE);
        if (target == null) return fail(player, "awakened.sun.pin_no_target");
        ServerLevel level = player.serverLevel();
        Vec3 wall = findWallAnchor(player, target);
        Pin pin = new Pin(target, wall != null ? wall : target.position(), wall != null);
        // Only non-players are frozen. Players are held by hold() every tick instead, and every
        // exit path must release the same set that was frozen here.
        if (!(target instanceof Player)) TickFreeze.freeze(target);
        pins.put(player.getUUID(), pin);

        // Lunge: charge straight at the target when it is out of reach.
        double dx = target.getX() - player.getX();
        double dz = target.getZ() - player.getZ();
        double gap = Math.sqrt(dx * dx + dz * dz);
        if (gap > STOP_DISTANCE) {
            // Slows the lunge for close targets: at 3 blocks the speed is 0.66; from about 4.8
            // blocks on it caps at 1.05.
            double speed = Math.min(LUNGE_SPEED, gap * LUNGE_PER_BLOCK);
            Vec3 dir = AimUtil.horizontalDir(player.position(), target.position());
            player.setDeltaMovement(dir.x * speed, 0.10, dir.z * speed);
            // Marking the player hurt makes the server push the new velocity to the client.
            player.hurtMarked = true;
            player.resetFallDistance();
        } else {
            pin.lunging = false; // already in reach: anchor right here
            pin.anchor = player.position();
        }
        hold(player, pin);
        PowerService.playAnimation(player, "solar_onslaught_pin");
        Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), target.position().add(0, target.getBbHeight() * 0.5, 0), 18, 0.4, 0.05);
        Vfx.sphere(level, pinCenter(pin), 0.8, 0xFFC22E, 8, 1f);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1f, 0.7f);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1f, 0.8f);
        player.displayClientMessage(Component.translatable("awakened.sun.pinned")
                .withStyle(ChatFormatting.GOLD), true);
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Pin pin = pins.get(player.getUUID());
        if (pin == null) return;
        LivingEntity target = pin.target;
        if (!target.isAlive() || target.isRemoved()) {
            finish(player, pin, true);
            return;
        }
        // The lunge can start up to ACQUIRE_RANGE away, so the distance break waits GRACE_TICKS to
        // give the lunge time to close in.
        if (pin.ticks >= GRACE_TICKS && player.distanceTo(target) > BREAK_DISTANCE) {
            finish(player, pin, false); // ran off for real
            return;
        }
        // The lunge ends on reaching the target or after LUNGE_MAX_TICKS, whichever comes first.
        if (pin.lunging) {
            double dx = player.getX() - target.getX();
            double dz = player.getZ() - target.getZ();
            // Compares squared distances, so no square root is needed.
            if (dx * dx + dz * dz <= STOP_DISTANCE * STOP_DISTANCE || pin.ticks >= LUNGE_MAX_TICKS) {
                pin.lunging = false;
                pin.anchor = player.position();
            }
        }
        // Once the lunge completes, root the player in place: heavy slowness plus cancelling
        // horizontal motion every tick.
        if (pin.anchor != null) {
            // Amplifier 250 with an 8-tick duration, re-applied every tick, so the player stays
            // rooted until the pin ends.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 250, false, false));
            Vec3 v = player.getDeltaMovement();
            // Horizontal motion is zeroed, and only downward y is kept, so the player can still
            // fall but not rise.
            player.setDeltaMovement(0, Math.min(0, v.y), 0); // kill lateral drift, land softly
            player.hurtMarked = true;
            player.resetFallDistance();
        }
        hold(player, pin);
        // Punches fall on ticks 5, 10, ... 195, never on tick 0; with MAX_TICKS at 200 that is at
        // most 39 punches, costing 117 stamina.
        if (pin.ticks > 0 && pin.ticks % PUNCH_INTERVAL == 0) {
            PowerData data = PowerService.data(player);
            if (!data.infiniteStamina()) {
                // Stamina is checked before draining, so a punch that cannot be paid ends the pin
                // instead of running stamina below zero.
                if (data.stamina() < PUNCH_COST) {
                    finish(player, pin, false); // out of stamina: end with the detonation
                    return;
                }
                StaminaSystem.drainSustained(data, player.serverLevel().getGameTime(), PUNCH_COST);
                PowerService.sync(player);
            }
            punch(player, pin);
        }
        // 200 ticks is 10 seconds at the normal 20 ticks per second.
        if (++pin.ticks >= MAX_TICKS) finish(player, pin, false);
    }

    @Override
    public void onRelease(ServerPlayer player) {
        Pin pin = pins.get(player.getUUID());
        if (pin != null) finish(player, pin, false);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Ends the pin silently: no detonation and no final blow.
        Pin pin = pins.remove(player.getUUID());
        if (pin != null) {
            if (!(pin.target instanceof Player)) TickFreeze.release(pin.target);
            PowerService.stopAnimation(player);
        }
        super.clearPlayer(player);
    }

    /** Keeps the target at the pin position; players also get slowness, weakness and mining fatigue. */
    private void hold(ServerPlayer player, Pin pin) {
        LivingEntity target = pin.target;
        // pinPos is fixed at activation, so the target is snapped back to it every tick.
        target.setPos(pin.pinPos.x, pin.pinPos.y, pin.pinPos.z);
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        target.resetFallDistance();
        target.setSprinting(false);
        if (target instanceof Player) {
            // Durations of 8 ticks are refreshed by every call, so the effects lapse shortly after
            // the pin ends.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 9, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 8, 4, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 8, 4, false, false));
        }
    }

    private void punch(ServerPlayer player, Pin pin) {
        ServerLevel level = player.serverLevel();
        LivingEntity target = pin.target;
        PowerData data = PowerService.data(player);
        float m = Solar.scale(data, 0.6f, 1.8f);
        if (Solar.hasAxe(player)) m *= 1.5f;
        // The multiplier is passed as an offset from 1. For example, m 1.8 with an axe gives 2.7,
        // passed as 1.7.
        float dmg = MasteryScaling.scaledDamage(BASE_PUNCH_DMG, player, balanceKey(), m - 1f);
        Dmg.hurt(target, level, Dmg.by(player, DamageTypes.PLAYER_ATTACK), dmg);

        // Alternate jab and hook animations.
        PowerService.playAnimation(player, pin.nextHook ? "solar_onslaught_hook" : "solar_onslaught_jab");
        pin.nextHook = !pin.nextHook;
        Vec3 hit = pinCenter(pin);
        // Example: m = 1 gives a sphere radius of 0.54.
        Vfx.sphere(level, hit, 0.4 + 0.14 * m, 0xFFE680, 5, 1.4f);
        Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), hit, 7, 0.3, 0.12);
        if (pin.wallPinned) {
            // Wall slam: extra motes on every hit.
            Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), hit, 6, 0.45, 0.02);
        }
        Fx.sound(level, target.position(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.8f, 0.7f);
        Fx.sound(level, target.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.45f, 1.4f);
        // Pre-incremented, so the 6th, 12th and later punches award; 39 punches give 6 awards.
        if (++pin.blows % AWARD_EVERY == 0) {
            MasterySystem.award(player, MasteryReason.HIT);
        }
    }

    private void finish(ServerPlayer player, Pin pin, boolean targetDied) {
        // Removed first, so later ticks and a late release find no pin and cannot finish twice.
        pins.remove(player.getUUID());
        if (!(pin.target instanceof Player)) TickFreeze.release(pin.target);
        PowerService.stopAnimation(player);
        ServerLevel level = player.serverLevel();
        // A dead target detonates at its feet; a living one at 55% of its height.
        Vec3 at = pin.target.isAlive() ? pinCenter(pin) : pin.target.position();
        // Example: with a scale of 1 the radius is 1.4 + 0.5 = 1.9.
        double radius = 1.4 + 0.5 * Solar.scale(player, 0.6f, 1.8f);
        SunFx.detonation(level, at, radius);
        LivingEntity target = pin.target;
        // The closing blow uses the same damage formula as a punch, but only when the pin did not
        // end by the target dying.
        if (!targetDied && target.isAlive()) {
            float m = Solar.scale(PowerService.data(player), 0.6f, 1.8f)
                    * (Solar.hasAxe(player) ? 1.5f : 1f);
            Dmg.hurt(target, level, level.damageSources().playerAttack(player),
                    MasteryScaling.scaledDamage(BASE_PUNCH_DMG, player, balanceKey(), m - 1f));
            Vec3 away = AimUtil.horizontalDir(player.position(), target.position());
            // Knocks the target horizontally away from the player at 0.9, with 0.45 upward.
            target.setDeltaMovement(away.x * 0.9, 0.45, away.z * 0.9);
            target.hurtMarked = true;
        }
    }

    private static Vec3 pinCenter(Pin pin) {
        return pin.target.position().add(0, pin.target.getBbHeight() * 0.55, 0);
    }

    /** A solid block sitting in line behind the target, if any - the slam surface. */
    private static Vec3 findWallAnchor(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        Vec3 from = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 look = player.getLookAngle();
        Vec3 dir = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves a horizontal length under 0.01, which cannot
        // be normalised into a direction.
        if (dir.lengthSqr() < 1.0e-4) return null;
        dir = dir.normalize();
        Vec3 to = from.add(dir.scale(WALL_REACH));
        // Tests block collision shapes and ignores fluids.
        ClipContext ctx = new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player);
        BlockHitResult hit = level.clip(ctx);
        if (hit.getType() != HitResult.Type.BLOCK) return null;
        // Stand-off against the wall so the body stays out of the block.
        Vec3 face = hit.getLocation().subtract(dir.scale(target.getBbWidth() * 0.5 + 0.05));
        // Keeps the target's own feet height, not the mid-height where the ray hit.
        return new Vec3(face.x, target.getY(), face.z);
    }

    /** No generic activation animation; the ability plays its own. */
    @Override public String activationAnimation(ServerPlayer player) { return null; }
}

/*
 * Pounce goal for the Stalker, built as a small phase machine. canUse picks a target only when no
 * cooldown is pending; start opens an 8-tick windup and stops pathing. tick damps speed during the
 * windup, launches on its last tick, then checks each leap tick for a bite, a landing or a
 * timeout. canContinueToUse ends the goal once neither windup nor leap is active, and stop then
 * arms the cooldown.
 */
package com.mimevel.awakened.content.entity.ai;

import com.mimevel.awakened.content.entity.StalkerEntity;
import com.mimevel.awakened.core.Fx;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The Stalker's pounce: when a target in line of sight is on the ground between
 * {@code MIN_RANGE} and {@code MAX_RANGE} away, plant, snarl, then leap at it and
 * bite on contact. The leap ends on landing or after {@code MAX_LEAP_TICKS}.
 */
public class StalkerPounceGoal extends Goal {

    private static final int WINDUP_TICKS = 8;
    private static final int COOLDOWN_TICKS = 50;
    private static final int MAX_LEAP_TICKS = 18;
    private static final double MIN_RANGE = 2.5;
    private static final double MAX_RANGE = 6.0;

    private final StalkerEntity mob;
    private int cooldown;
    private int windup;
    private int leapTicks;
    private boolean leaping;
    private boolean leftGround;
    private LivingEntity target;

    public StalkerPounceGoal(StalkerEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // The cooldown counts down only while canUse is polled, so the 50 ticks are 50 polls, not
        // 50 game ticks.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive() || !mob.onGround()) return false;
        double d2 = mob.distanceToSqr(t);
        // Squared compare: a target counts only if its squared distance is between 6.25 and 36, so
        // from 2.5 to 6 blocks.
        if (d2 < MIN_RANGE * MIN_RANGE || d2 > MAX_RANGE * MAX_RANGE) return false;
        if (!mob.getSensing().hasLineOfSight(t)) return false;
        target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Both phases must be over for the goal to end, whether by bite, landing or timeout.
        return target != null && target.isAlive() && (windup > 0 || leaping);
    }

    @Override
    public void start() {
        windup = WINDUP_TICKS;
        leaping = false;
        leftGround = false;
        leapTicks = 0;
        mob.getNavigation().stop();
        if (mob.level() instanceof ServerLevel sl) {
            Fx.burst(sl, Fx.OPTIC_RED, mob.position().add(0, mob.getBbHeight() * 0.9, 0), 8, 0.2, 0.01);
            Fx.sound(sl, mob.position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.6F, 0.5F);
        }
    }

    @Override
    public void stop() {
        cooldown = COOLDOWN_TICKS;
        leaping = false;
        target = null;
    }

    @Override
    public void tick() {
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

        if (windup > 0) {
            // Lock in: bleed off horizontal speed.
            Vec3 v = mob.getDeltaMovement();
            // Repeated each windup tick: after 8 ticks the horizontal speed is 0.4^8, under 0.1%
            // of where it started.
            mob.setDeltaMovement(v.x * 0.4, v.y, v.z * 0.4);
            if (--windup == 0) launch();
            return;
        }

        if (leaping) {
            leapTicks++;
            // The landing check needs leftGround, since the mob can still read as grounded on the
            // tick right after launch.
            if (!mob.onGround()) leftGround = true;

            // Bite reach is half of each width plus one block; two 0.6-wide bodies give 0.3 + 0.3
            // + 1 = 1.6, or 2.56 squared.
            double reach = (mob.getBbWidth() * 0.5) + (target.getBbWidth() * 0.5) + 1.0;
            if (mob.distanceToSqr(target) <= reach * reach) {
                bite();
                leaping = false;
            } else if ((leftGround && mob.onGround()) || leapTicks >= MAX_LEAP_TICKS) {
                // Came down short or timed out — end the leap.
                leaping = false;
            }
        }
    }

    private void launch() {
        Vec3 dir = target.position().subtract(mob.position());
        dir = new Vec3(dir.x, 0, dir.z);
        // If the target is straight above or below, the mob leaps along its facing; the y part is
        // dropped below.
        if (dir.lengthSqr() < 1.0E-4) dir = mob.getLookAngle();
        dir = dir.normalize();
        mob.setDeltaMovement(dir.x * 0.9, 0.42, dir.z * 0.9);
        mob.hurtMarked = true;
        leaping = true;
        if (mob.level() instanceof ServerLevel sl) {
            Fx.sound(sl, mob.position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.8F, 0.8F);
        }
    }

    private void bite() {
        mob.swing(InteractionHand.MAIN_HAND);
        if (mob.level() instanceof ServerLevel) {
            mob.doHurtTarget(target);
        }
        Vec3 v = mob.getDeltaMovement();
        // Keeps 20% of horizontal speed after the bite, so the Stalker stops short of sliding past
        // its target.
        mob.setDeltaMovement(v.x * 0.2, v.y, v.z * 0.2);
    }
}

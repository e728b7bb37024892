package com.mimevel.awakened.content.summoning;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * An ordinary servant's idle goal: while it has an owner and no target, it walks to the shared hold
 * spot, or else follows its owner, stopping a few blocks short. A servant left far behind without a
 * hold spot is teleported to the owner.
 */
public final class MinionFollowGoal extends Goal {

    /** Distance past which the owner is gone and the servant is teleported to it. */
    private static final double TELEPORT_DIST = 26.0;
    /** Stand-off when following the owner, and when holding station at the shared spot. */
    private static final double FOLLOW_CLOSE = 4.0, HOLD_CLOSE = 1.0;

    private final Mob mob;
    private final double speed;

    public MinionFollowGoal(Mob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && MinionSupport.owner(mob) != null;
    }

    @Override
    public boolean canContinueToUse() { return canUse(); }

    @Override
    public void tick() {
        LivingEntity owner = MinionSupport.owner(mob);
        if (owner == null) return;
        Vec3 spot = MinionSupport.holdSpot(mob);
        if (spot == null && mob.distanceToSqr(owner) >= TELEPORT_DIST * TELEPORT_DIST) {
            mob.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            mob.getNavigation().stop();
            return;
        }
        Vec3 dest = spot != null ? spot : owner.position();
        double close = spot != null ? HOLD_CLOSE : FOLLOW_CLOSE;
        if (mob.position().distanceToSqr(dest) > close * close) {
            mob.getNavigation().moveTo(dest.x, dest.y, dest.z, speed);
        } else {
            mob.getNavigation().stop();
        }
    }

    @Override
    public void stop() { mob.getNavigation().stop(); }
}

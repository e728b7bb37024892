// Stand-in for Minecraft's MoveTowardsTargetGoal: walk toward the current target while it is within range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private final float within;
    private LivingEntity target;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public MoveTowardsTargetGoal(PathfinderMob mob, double speedModifier, float within) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.within = within;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        this.target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        if (target.distanceToSqr(mob) > (double) (within * within)) return false;
        // Heads straight for the target's spot, while Minecraft picks a random reachable point
        // toward it.
        this.wantedX = target.getX();
        this.wantedY = target.getY();
        this.wantedZ = target.getZ();
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && target != null && target.isAlive()
                && target.distanceToSqr(mob) < (double) (within * within);
    }

    @Override
    public void stop() { this.target = null; }

    @Override
    public void start() { mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier); }
}

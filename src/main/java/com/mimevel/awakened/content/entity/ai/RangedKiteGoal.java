package com.mimevel.awakened.content.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a ranged mob at least {@code minDistance} from its target: while the target is closer, the
 * mob backs away from it at {@code speed} and keeps facing it. Farther out the goal stays idle, so
 * lower-priority attack goals can run.
 */
public final class RangedKiteGoal extends Goal {

    private final Mob mob;
    private final double minDistance;
    private final double speed;

    public RangedKiteGoal(Mob mob, double minDistance, double speed) {
        this.mob = mob;
        this.minDistance = minDistance;
        this.speed = speed;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private boolean tooClose() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.distanceToSqr(target) < minDistance * minDistance;
    }

    @Override
    public boolean canUse() { return tooClose(); }

    @Override
    public boolean canContinueToUse() { return tooClose(); }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        Vec3 away = mob.position().subtract(target.position());
        if (away.lengthSqr() < 1.0e-4) away = new Vec3(1, 0, 0);
        Vec3 dest = target.position().add(away.normalize().scale(minDistance + 1.0));
        mob.getNavigation().moveTo(dest.x, dest.y, dest.z, speed);
    }

    @Override
    public void stop() { mob.getNavigation().stop(); }
}

// Stand-in for Minecraft's PathNavigation: no path finding, the mob is steered in a straight line to its goal.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    @Nullable
    protected Vec3 targetPos;
    @Nullable
    protected Entity targetEntity;
    protected boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        // Always true here, unlike Minecraft, which returns false when no path to the spot can be
        // built.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        if (entity == null) return false;
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        this.targetPos = null;
        this.targetEntity = null;
        mob.getMoveControl().stop();
    }

    public boolean isDone() { return this.targetPos == null; }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    public boolean canFloat() { return canFloat; }

    /** How near the goal counts as arrived. */
    protected double closeEnough() {
        return Math.max(0.5, mob.getBbWidth() * 0.5);
    }

    /** True when the goal is reached; flying navigation also counts height. */
    protected boolean reached(Vec3 goal) {
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double c = closeEnough();
        if (targetEntity != null) c += targetEntity.getBbWidth() * 0.5;
        return dx * dx + dz * dz <= c * c && Math.abs(goal.y - mob.getY()) < 1.5;
    }

    public void tick() {
        if (targetPos == null) return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) {
                stop();
                return;
            }
            this.targetPos = targetEntity.position();
        }
        if (reached(targetPos)) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(targetPos.x, targetPos.y, targetPos.z, speedModifier);
    }
}

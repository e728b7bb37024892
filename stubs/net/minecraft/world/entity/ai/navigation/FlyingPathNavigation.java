// Stand-in for Minecraft's FlyingPathNavigation: straight-line flight to the goal in three dimensions.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    protected boolean canOpenDoors;
    protected boolean canPassDoors = true;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Only stored here; Minecraft passes door flags to the node evaluator for path building.
     */
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canPassDoors() { return canPassDoors; }

    @Override
    protected boolean reached(Vec3 goal) {
        double c = closeEnough();
        if (targetEntity != null) c += targetEntity.getBbWidth() * 0.5;
        return mob.position().distanceToSqr(goal) <= c * c;
    }
}

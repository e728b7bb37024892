// Stand-in for Minecraft's WaterBoundPathNavigation: straight-line swimming to the goal in three dimensions.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean reached(Vec3 goal) {
        double c = closeEnough();
        if (targetEntity != null) c += targetEntity.getBbWidth() * 0.5;
        return mob.position().distanceToSqr(goal) <= c * c;
    }
}

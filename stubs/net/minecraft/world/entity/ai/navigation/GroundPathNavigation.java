// Stand-in for Minecraft's GroundPathNavigation: straight-line walking, with door options kept as flags.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    protected boolean canOpenDoors;
    protected boolean canPassDoors = true;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Only stored; Minecraft hands this to its path node evaluator.
     */
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canPassDoors() { return canPassDoors; }
}

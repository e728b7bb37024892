// Stand-in for Minecraft's PathfinderMob: a mob that walks toward good positions.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * The game's leash-distance handling and isPathFinding are not part of this stub.
 */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public float getWalkTargetValue(BlockPos pos) { return getWalkTargetValue(pos, level()); }
    public float getWalkTargetValue(BlockPos pos, LevelAccessor level) { return 0.0F; }
    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) { return getWalkTargetValue(blockPosition(), level) >= 0.0F; }
}

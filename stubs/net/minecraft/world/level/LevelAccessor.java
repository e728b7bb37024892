// Stand-in for Minecraft's LevelAccessor: what code that may run on any level (client or server) can ask and change.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();

    RandomSource getRandom();

    MinecraftServer getServer();

    Difficulty getDifficulty();

    DimensionType dimensionType();

    long getGameTime();

    long getDayTime();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    int getHeight(Heightmap.Types type, int x, int z);

    default boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    int getMinBuildHeight();

    int getMaxBuildHeight();

    int getBrightness(LightLayer layer, BlockPos pos);

    int getMaxLocalRawBrightness(BlockPos pos);

    boolean noCollision(Entity entity, AABB box);

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);

    default List<Entity> getEntities(Entity except, AABB box) {
        // Here the default filter accepts every entity; Minecraft's own default passes
        // EntitySelector.NO_SPECTATORS, so this stub returns spectators that the game would skip.
        return getEntities(except, box, e -> true);
    }

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // As with getEntities, spectators are not filtered out here, though the game's default
        // excludes them.
        return getEntitiesOfClass(type, box, e -> true);
    }

    List<? extends Player> players();

    default Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
}

// Stand-in for Minecraft's Display entities: keep the transformation, brightness, view range and block they show.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Brightness;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    private Transformation transformation;
    private Brightness brightnessOverride;
    private float viewRange = 1.0F;
    private int posRotInterpolationDuration;

    public Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Only view_range is saved here. The game also saves the transformation, brightness,
     * interpolation and BlockDisplay's block_state, and syncs them all through entity data.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) { viewRange = tag.contains("view_range") ? tag.getFloat("view_range") : 1.0F; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("view_range", viewRange); }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setBrightnessOverride(Brightness brightness) { this.brightnessOverride = brightness; }
    public void setViewRange(float range) { this.viewRange = range; }
    public void setPosRotInterpolationDuration(int ticks) { this.posRotInterpolationDuration = ticks; }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() { return blockState; }
        public void setBlockState(BlockState state) { this.blockState = state; }
    }
}

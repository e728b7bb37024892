/*
 * Spawns a temporary block-shaped effect entity whose block, size, yaw and solidity are set by
 * configure, usually through spawn, before it enters the level. The same five values go into the
 * spawn packet and are read back on the client, which then rebuilds its bounding box. Solidity
 * alone decides whether the part blocks movement and can be picked.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.vfx.AbstractFxEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * A temporary block-shaped part with its own width, height and yaw.
 *
 * <p>The block is stored by registry id and sent to the client in the spawn
 * data together with the shape. Solid parts can be collided with and picked.
 */
public final class StoneConstructEntity extends AbstractFxEntity {
    /**
     * Numeric id from the block registry, kept as an int so it can travel as a varint.
     */
    private int blockId;
    private float width = 1.0f;
    private float height = 1.0f;
    private float yawDeg;
    private boolean solid = true;

    public StoneConstructEntity(EntityType<? extends StoneConstructEntity> type,
                                Level level) {
        super(type, level);
    }

    public void configure(Block block, float width, float height,
                          int lifetime, float yawDeg) {
        configure(block, width, height, lifetime, yawDeg, true);
    }

    public void configure(Block block, float width, float height,
                          int lifetime, float yawDeg, boolean solid) {
        this.blockId = BuiltInRegistries.BLOCK.getId(block);
        this.width = width;
        this.height = height;
        this.lifetime = lifetime;
        this.yawDeg = yawDeg;
        this.solid = solid;
        // Rebuilds the bounding box from getDimensions; without it the entity would keep the box
        // it had before width and height changed.
        refreshDimensions();
    }

    public static StoneConstructEntity spawn(ServerLevel level, Vec3 feet,
                                             Block block, float width,
                                             float height, int lifetime,
                                             float yawDeg) {
        return spawn(level, feet, block, width, height, lifetime, yawDeg, true);
    }

    public static StoneConstructEntity spawn(ServerLevel level, Vec3 feet,
                                             Block block, float width,
                                             float height, int lifetime,
                                             float yawDeg, boolean solid) {
        StoneConstructEntity e = new StoneConstructEntity(
                AwakenedEntities.STONE_CONSTRUCT.get(), level);
        // Configuring and positioning before addFreshEntity means the spawn data sent to clients
        // already holds the real shape and block.
        e.configure(block, width, height, lifetime, yawDeg, solid);
        e.setPos(feet.x, feet.y, feet.z);
        level.addFreshEntity(e);
        return e;
    }

    // Only solid parts block movement and can be targeted.
    @Override public boolean canBeCollidedWith() { return solid; }
    @Override public boolean isPickable() { return solid; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Width serves both horizontal axes and yawDeg is ignored, so width 2 and height 3 give an
        // axis-aligned 2×3×2 box.
        return EntityDimensions.scalable(width, height);
    }

    public int blockId() { return blockId; }
    public float width() { return width; }
    public float height() { return height; }
    public float yawDeg() { return yawDeg; }

    // ── Spawn sync (shape and block reach the client) ────────────────────

    @Override
    protected void writeExtraSpawnData(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(blockId);
        buf.writeFloat(width);
        buf.writeFloat(height);
        buf.writeFloat(yawDeg);
        buf.writeBoolean(solid);
    }

    @Override
    protected void readExtraSpawnData(RegistryFriendlyByteBuf buf) {
        // Reads must match the write order and types exactly, or every later field is misread.
        blockId = buf.readVarInt();
        width = buf.readFloat();
        height = buf.readFloat();
        yawDeg = buf.readFloat();
        solid = buf.readBoolean();
        // Gives the client the same collision box as the server.
        refreshDimensions();
    }
}

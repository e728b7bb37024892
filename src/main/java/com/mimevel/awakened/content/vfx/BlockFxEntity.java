/*
 * A block drawn with its own scale on each axis, yaw, alpha and RGB tint. The server sets these
 * through configure, setAlpha and setTint before the entity is added. They reach the client once,
 * in the spawn data after the base lifetime, and the getters serve the renderer.
 */
package com.mimevel.awakened.content.vfx;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A real block rendered at a transformed size/rotation/alpha/tint, synced once
 * at spawn.
 */
public final class BlockFxEntity extends AbstractFxEntity {

    /**
     * Numeric registry id rather than the Block, so it travels as a varint.
     */
    private int blockId;
    private float sx = 1f, sy = 1f, sz = 1f;
    private float yawDeg;
    private float alpha = 1f;
    /**
     * 0xFFFFFF is plain white, which leaves the block's colours unchanged.
     */
    private int tint = 0xFFFFFF;

    public BlockFxEntity(EntityType<? extends BlockFxEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Call this before the entity is added to the level, because spawn data is written then; it
     * also overwrites the inherited lifetime.
     */
    public void configure(Block block, float sx, float sy, float sz, int lifetime, float yawDeg) {
        this.blockId = BuiltInRegistries.BLOCK.getId(block);
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        this.lifetime = lifetime;
        this.yawDeg = yawDeg;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setTint(int rgbTint) {
        this.tint = rgbTint;
    }

    public int blockId() {
        return blockId;
    }

    public float scaleX() {
        return sx;
    }

    public float scaleY() {
        return sy;
    }

    public float scaleZ() {
        return sz;
    }

    public float yawDeg() {
        return yawDeg;
    }

    public float alpha() {
        return alpha;
    }

    public int tint() {
        return tint;
    }

    @Override
    protected void writeExtraSpawnData(RegistryFriendlyByteBuf buf) {
        // Field order here must match readExtraSpawnData exactly, or every later value is misread.
        buf.writeVarInt(blockId);
        buf.writeFloat(sx);
        buf.writeFloat(sy);
        buf.writeFloat(sz);
        buf.writeFloat(yawDeg);
        buf.writeFloat(alpha);
        buf.writeInt(tint);
    }

    @Override
    protected void readExtraSpawnData(RegistryFriendlyByteBuf buf) {
        this.blockId = buf.readVarInt();
        this.sx = buf.readFloat();
        this.sy = buf.readFloat();
        this.sz = buf.readFloat();
        this.yawDeg = buf.readFloat();
        this.alpha = buf.readFloat();
        this.tint = buf.readInt();
    }
}

/*
 * A visual-only ball entity whose radius is held in synced entity data, so server-side changes
 * reach clients; it is created, resized and moved by its owner each tick.
 */
package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.vfx.AbstractFxEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The visible sun ball: an effect entity with a synced radius. */
public final class SunOrbEntity extends AbstractFxEntity {
    /**
     * The radius is registered on this class and starts at 4 until configure or setRadius
     * overwrites it.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(SunOrbEntity.class, EntityDataSerializers.FLOAT);

    public SunOrbEntity(EntityType<? extends SunOrbEntity> type, Level level) {
        super(type, level);
    }

    public void configure(float radius, int lifetime) {
        setRadius(radius);
        this.lifetime = lifetime;
    }

    public void setRadius(float radius) { entityData.set(RADIUS, radius); }
    public float radius() { return entityData.get(RADIUS); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 4f);
    }

    /**
     * No extra spawn payload is written or read, because the radius already travels in the synced
     * entity data.
     */
    @Override protected void writeExtraSpawnData(RegistryFriendlyByteBuf buf) {}
    @Override protected void readExtraSpawnData(RegistryFriendlyByteBuf buf) {}
}

package com.mimevel.awakened.content.shadow;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A client-rendered, cosmetic shadow <em>shape</em>. Shape, color, alpha, lifetime and height are
 * sent with the spawn payload; the radius is a synched entity field. Whoever spawns it positions it.
 */
public final class ShadowShapeEntity extends Entity implements IEntityWithComplexSpawn {

    public enum Shape { SPHERE, DISC, COILS }

    /** Horizontal radius, synched so it can be tuned live. */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(ShadowShapeEntity.class, EntityDataSerializers.FLOAT);

    private Shape shape = Shape.SPHERE;
    private int color = 0x8A4FFF;
    private int alpha = 150;
    /** Server lifetime in ticks before auto-removal (0 = live until discarded). */
    private int lifetime = 0;
    /** Shape height, sent to clients at spawn. */
    private float height = 0f;

    public ShadowShapeEntity(EntityType<? extends ShadowShapeEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the shape exactly where its spawner put it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Configure the visual (call before adding it to the level). */
    public void configure(Shape shape, float radius, int color, int alpha, int lifetimeTicks) {
        // Shape, color, alpha and lifetime reach clients only in the spawn payload. Changing them
        // after the entity is added has no effect on clients already tracking it.
        this.shape = shape;
        this.color = color;
        this.alpha = alpha;
        this.lifetime = lifetimeTicks;
        setRadius(radius);
    }

    public void setHeight(float height) {
        // Height also goes only in the spawn payload, so set it before the entity is added.
        this.height = height;
    }

    public float height() {
        return height;
    }

    public void setRadius(float radius) {
        // Unlike the other fields, radius goes through synched data, so later changes reach
        // clients.
        this.entityData.set(RADIUS, radius);
    }

    public float radius() {
        return this.entityData.get(RADIUS);
    }

    public Shape shape() { return shape; }
    public int color() { return color; }
    public int alpha() { return alpha; }
    /** Lifetime in server ticks (0 = live until discarded). */
    public int lifetime() { return lifetime; }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;
        // Only the server counts down the lifetime; its discard removes the client copies. A
        // lifetime of 0 never expires.
        if (lifetime > 0 && this.tickCount >= lifetime) this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // cosmetic
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 1.0f);
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The write order must match readSpawnData field for field. The shape is sent by ordinal,
        // so reordering Shape changes what clients draw.
        buf.writeVarInt(shape.ordinal());
        buf.writeInt(color);
        buf.writeVarInt(alpha);
        buf.writeVarInt(lifetime);
        buf.writeFloat(height);
        // RADIUS goes over SynchedEntityData whenever it changes.
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        // An ordinal outside Shape's range throws here.
        shape = Shape.values()[buf.readVarInt()];
        color = buf.readInt();
        alpha = buf.readVarInt();
        lifetime = buf.readVarInt();
        height = buf.readFloat();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // transient cosmetic — not persisted
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}

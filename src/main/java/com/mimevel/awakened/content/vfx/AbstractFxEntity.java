package com.mimevel.awakened.content.vfx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * Shared plumbing for client-rendered effect entities such as
 * {@link BlockFxEntity}. Server-authored and synced to the client via the
 * spawn-entity packet (NeoForge {@link IEntityWithComplexSpawn}). Never saved,
 * never damaged, and discarded once its lifetime runs out.
 */
public abstract class AbstractFxEntity extends Entity implements IEntityWithComplexSpawn {

    /** Ticks before the effect discards itself. */
    protected int lifetime = 20;

    protected AbstractFxEntity(EntityType<?> type, Level level) {
        super(type, level);
        // The effect neither collides nor falls; it stays where it was spawned.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public int lifetime() {
        return lifetime;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards, and clients follow that removal. With lifetime 20 the entity
        // goes on tick 20; a lifetime of 0 or less discards it on the first tick.
        if (!level().isClientSide() && tickCount >= lifetime) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    /**
     * Effects never persist across a reload, which is why the save hooks above are empty.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public final boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public final void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The lifetime goes first, ahead of subclass fields, and readSpawnData reads in the same
        // order. Any mismatch shifts every later field.
        buf.writeVarInt(lifetime);
        writeExtraSpawnData(buf);
    }

    @Override
    public final void readSpawnData(RegistryFriendlyByteBuf buf) {
        this.lifetime = buf.readVarInt();
        readExtraSpawnData(buf);
    }

    /** Append subclass-specific spawn fields (scale, tint, etc.). */
    protected abstract void writeExtraSpawnData(RegistryFriendlyByteBuf buf);

    /** Read exactly what {@link #writeExtraSpawnData} wrote, in the same order. */
    protected abstract void readExtraSpawnData(RegistryFriendlyByteBuf buf);
}

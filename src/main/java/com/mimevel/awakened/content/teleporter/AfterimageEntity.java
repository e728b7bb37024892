package com.mimevel.awakened.content.teleporter;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * The cosmetic ghost left where a teleporter ability launches from. It records
 * the caster's UUID, body yaw and a lifetime; these travel to the client in the
 * spawn data. The server discards it once its lifetime runs out.
 */
public final class AfterimageEntity extends Entity implements IEntityWithComplexSpawn {

    /** The caster to mirror; a zero UUID when none was given. */
    private UUID playerId = new UUID(0L, 0L);

    /** Caster body yaw at the moment the ghost was spawned. */
    private float yawDeg;

    /**
     * Default lifetime in ticks. configure replaces it, and TeleFx passes the same 14.
     */
    private int lifetime = 14;

    public AfterimageEntity(EntityType<? extends AfterimageEntity> type, Level level) {
        super(type, level);
        // The ghost stays exactly where it was placed. It has no block collision and does not
        // fall.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Arm the ghost — call before {@code addFreshEntity}. */
    public void configure(UUID playerId, float yawDeg, int lifetime) {
        // A null caster becomes the zero UUID, so writeSpawnData always has a UUID to write.
        this.playerId = playerId != null ? playerId : new UUID(0L, 0L);
        this.yawDeg = yawDeg;
        // A lifetime of zero or less removes the ghost on its first server tick.
        this.lifetime = lifetime;
    }

    public UUID playerId() {
        return playerId;
    }

    public float yawDeg() {
        return yawDeg;
    }

    public int lifetime() {
        return lifetime;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server removes the ghost once its lifetime is over.
        if (!level().isClientSide() && tickCount >= lifetime) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // cosmetic — attacks must not pop the ghost
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced data; state travels in the spawn packet.
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // Write order must match readSpawnData field for field: UUID, float, then varint.
        buf.writeUUID(playerId);
        buf.writeFloat(yawDeg);
        buf.writeVarInt(lifetime);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        playerId = buf.readUUID();
        yawDeg = buf.readFloat();
        lifetime = buf.readVarInt();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Transient effect — nothing persists across reloads.
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}

package com.mimevel.awakened.content.scaler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A weightless ride point that {@link HitchControl} seats the rider on when
 * the mount is a player; it is kept positioned above the mount each tick.
 *
 * <p>It has no physics or gravity, is never saved, cannot be picked, does not
 * make its rider sit, and ignores all damage.
 */
public final class GripAnchorEntity extends Entity {

    public GripAnchorEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No physics and no gravity, so the anchor stays exactly where HitchControl sets it each
        // tick.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Never saved, so anchors do not survive a reload. Each latch spawns its own anchor.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean shouldRiderSit() { return false; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Ignoring all damage keeps the anchor from being destroyed under its rider.
        return false;
    }

    /**
     * No synced data and no saved fields: the anchor carries no state of its own.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}

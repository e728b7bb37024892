/*
 * Gives a multipart boss extra hit boxes that players can pick and hit, each sending damage
 * through the parent's hurtPart along with the server level. In is(), a part matches its parent as
 * well as itself. Each part keeps the size given at construction, syncs no data of its own and is
 * never written to saves.
 */
package com.mimevel.awakened.content.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * A clickable plate / limb of a {@link MultipartThreat} boss. Parts forward their damage to the
 * parent's {@link MultipartThreat#hurtPart hurtPart} and are never saved. Size is fixed at
 * construction.
 */
public final class BossPart<T extends LivingEntity & MultipartThreat> extends PartEntity<T> {
    private final String name;
    private final EntityDimensions size;

    public BossPart(T parent, String name, float width, float height) {
        super(parent);
        this.name = name;
        this.size = EntityDimensions.scalable(width, height);
        // The super constructor ran before size was set, and getDimensions only returns size, so
        // dimensions are recomputed here.
        this.refreshDimensions();
    }

    /** The part's name. */
    public String partName() {
        return name;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits on the client and invulnerable sources return false without reaching the parent.
        if (this.isInvulnerableTo(source) || !(level() instanceof ServerLevel server)) return false;
        return this.getParent().hurtPart(this, server, source, amount);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean is(Entity entity) {
        return this == entity || this.getParent() == entity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }
}

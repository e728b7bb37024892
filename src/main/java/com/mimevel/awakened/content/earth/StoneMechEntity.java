/*
 * Defines the stone mech mob: a persistent monster with no goals, high health and armour, and
 * three synced fields (action byte, action progress, assembling flag) that StoneMechControl writes
 * for clients to read. While a pilot is registered for it, incoming damage drains the pilot's
 * stamina instead of the mech's health. Without a pilot, or for damage that bypasses
 * invulnerability, normal monster damage applies. Fall damage is always refused.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class StoneMechEntity extends Monster {
    private static final EntityDataAccessor<Byte> DATA_ACTION =
            SynchedEntityData.defineId(StoneMechEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_PROGRESS =
            SynchedEntityData.defineId(StoneMechEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_ASSEMBLING =
            SynchedEntityData.defineId(StoneMechEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Stamina lost per point of absorbed damage: a 20-damage hit costs 10 stamina.
     */
    private static final float STAMINA_PER_DAMAGE = 0.5f;

    public StoneMechEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Marked persistent, and checkDespawn does nothing, so the mob is not despawned.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, (byte) 0);
        builder.define(DATA_PROGRESS, 0.0f);
        builder.define(DATA_ASSEMBLING, false);
    }

    /**
     * No goals are registered, so the mob has no behaviour of its own.
     */
    @Override
    protected void registerGoals() {
    }

    public byte getAction() { return entityData.get(DATA_ACTION); }

    public void setAction(byte action) { entityData.set(DATA_ACTION, action); }

    public float getActionProgress() { return entityData.get(DATA_PROGRESS); }

    public void setActionProgress(float progress) { entityData.set(DATA_PROGRESS, progress); }

    public boolean isAssembling() { return entityData.get(DATA_ASSEMBLING); }

    public void setAssembling(boolean assembling) { entityData.set(DATA_ASSEMBLING, assembling); }

    @Override
    public void checkDespawn() {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the client every hit is refused.
        if (!(level() instanceof ServerLevel level)) return false;
        ServerPlayer owner = StoneMechControl.ownerOf(this);
        // ownerOf returns null when the mech has no pilot, so only then, or for damage that
        // bypasses invulnerability, does health take the hit.
        if (owner == null || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        return absorbAsStamina(level, owner, this, source, amount, this.position());
    }

    /**
     * Returns false on every path, so a piloted mech never loses health; only stamina changes.
     */
    static boolean absorbAsStamina(ServerLevel level, ServerPlayer owner, StoneMechEntity mech,
                                    DamageSource source, float amount, Vec3 fxPos) {
        // Fall damage, and damage caused by the owner or by the mech itself, is ignored with no
        // stamina cost and no effect.
        boolean internal = source.is(DamageTypeTags.IS_FALL)
                || source.getEntity() == owner
                || source.getEntity() == mech;
        if (internal) return false;
        PowerData data = PowerService.data(owner);
        // With infinite stamina nothing is drained, but the hit effect still plays.
        if (!data.infiniteStamina()) {
            float remaining = data.stamina() - amount * STAMINA_PER_DAMAGE;
            // Stamina 5 against a 20-damage hit gives 5 - 10 = -5, which is clamped to 0; the mech
            // still takes no health damage.
            if (remaining <= 0.0f) {
                data.setStamina(0.0f);
                PowerService.sync(owner);
                EarthFx.mechHit(level, fxPos);
                return false;
            }
            data.setStamina(remaining);
            PowerService.sync(owner);
        }
        EarthFx.mechHit(level, fxPos);
        return false;
    }

    /**
     * Falls never damage the mech.
     */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

}

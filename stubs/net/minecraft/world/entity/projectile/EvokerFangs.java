// Stand-in for Minecraft's EvokerFangs: after a warmup the fangs snap once, biting living things standing on them.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity implements TraceableEntity {
    private int warmupDelayTicks;
    private boolean sentSpikeEvent;
    private int lifeTicks = 22;
    @Nullable
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRotRadians, int warmupDelay,
                       @Nullable LivingEntity owner) {
        this(ProjectileTypes.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        this.setYRot(yRotRadians * (180F / (float) Math.PI));
        this.setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.warmupDelayTicks = tag.getInt("Warmup");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only the warmup is saved here, while Minecraft also saves the owner's UUID, so in this
        // stub reloaded fangs have no owner.
        tag.putInt("Warmup", this.warmupDelayTicks);
    }

    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner; }

    @Override
    @Nullable
    public LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;
        if (--this.warmupDelayTicks < 0) {
            // This stub bites on the first tick past the warmup and sends nothing to clients,
            // whereas Minecraft bites when the count reaches -8 and broadcasts the spike event.
            if (!this.sentSpikeEvent) {
                this.sentSpikeEvent = true;
                for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(0.2, 0.0, 0.2), e -> e.isAlive())) {
                    dealDamageTo(e);
                }
            }
            if (--this.lifeTicks < 0) this.discard();
        }
    }

    private void dealDamageTo(LivingEntity target) {
        if (!target.isAlive() || target.isInvulnerable() || target == owner) return;
        if (owner == null) {
            target.hurt(this.damageSources().magic(), 6.0F);
        } else if (!owner.isAlliedTo(target)) {
            target.hurt(this.damageSources().indirectMagic(this, owner), 6.0F);
        }
    }
}

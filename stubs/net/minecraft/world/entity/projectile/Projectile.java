// Stand-in for Minecraft's Projectile: an owned entity that flies along its motion and reports what it hits.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Override
    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            this.cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (leftOwner) tag.putBoolean("LeftOwner", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.getBoolean("LeftOwner");
    }

    @Override
    public void tick() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        if (owner == null) return true;
        return !owner.getBoundingBox().inflate(1.0).intersects(this.getBoundingBox());
    }

    /** Heads along (x, y, z) at {@code velocity} blocks per tick, spread by {@code inaccuracy}. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0075 * inaccuracy;
        Vec3 dir = new Vec3(x, y, z).normalize().add(
                        this.random.nextGaussian() * spread,
                        this.random.nextGaussian() * spread,
                        this.random.nextGaussian() * spread)
                .scale(velocity);
        this.setDeltaMovement(dir);
        faceMotion(dir);
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    protected void faceMotion(Vec3 v) {
        double horiz = Math.sqrt(v.x * v.x + v.z * v.z);
        if (v.lengthSqr() < 1.0E-12) return;
        this.setYRot((float) (Mth.atan2(v.x, v.z) * (180.0 / Math.PI)));
        this.setXRot((float) (Mth.atan2(v.y, horiz) * (180.0 / Math.PI)));
    }

    /**
     * Turns at once to face the motion, whereas Minecraft's projectile eases from its previous
     * rotation toward the new one.
     */
    protected void updateRotation() { faceMotion(this.getDeltaMovement()); }

    protected boolean canHitEntity(Entity target) {
        if (target == this || !target.isAlive() || target.isSpectator() || !target.isPickable()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target);
    }

    /** The first thing met on the way from {@code from} to {@code to}: a solid block or a hittable entity. */
    protected HitResult findHit(Vec3 from, Vec3 to) {
        HitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : to;
        EntityHitResult entityHit = findHitEntity(from, end);
        return entityHit != null ? entityHit : blockHit;
    }

    @Nullable
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        Entity best = null;
        Vec3 bestAt = null;
        double bestSqr = Double.MAX_VALUE;
        for (Entity e : level().getEntitiesOfClass(Entity.class, sweep, this::canHitEntity)) {
            AABB box = e.getBoundingBox().inflate(0.3);
            var hit = box.clip(from, to);
            Vec3 at = hit.orElse(box.contains(from) ? from : null);
            if (at == null) continue;
            double d = from.distanceToSqr(at);
            if (d < bestSqr) {
                bestSqr = d;
                best = e;
                bestAt = at;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }

    /**
     * Only dispatches to the two hooks, while Minecraft's onHit also raises a projectile-landed
     * game event.
     */
    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {}

    /**
     * Empty in this stub, whereas Minecraft's projectile tells the struck block about the hit so
     * the block can react to being shot.
     */
    protected void onHitBlock(BlockHitResult result) {}

    /** One flight step: hit whatever lies on the path, then move, then slow by {@code drag} and fall by gravity. */
    protected void flightStep(double drag) {
        Vec3 motion = this.getDeltaMovement();
        Vec3 from = this.position();
        Vec3 to = from.add(motion);
        HitResult hit = findHit(from, to);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (this.isRemoved()) return;
        }
        Vec3 now = this.getDeltaMovement();
        this.setPos(to.x, to.y, to.z);
        updateRotation();
        this.setDeltaMovement(now.scale(drag));
        this.applyGravity();
    }
}

// Stand-in for Minecraft's WitherSkull: the wither's skull, bursting on impact; dangerous ones fly slower.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WitherSkull extends AbstractHurtingProjectile {
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        super(ProjectileTypes.WITHER_SKULL, owner, movement, level);
    }

    public void setDangerous(boolean dangerous) { this.dangerous = dangerous; }

    @Override
    protected float getInertia() { return dangerous ? 0.73F : super.getInertia(); }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide()) return;
        Entity owner = this.getOwner();
        boolean hit = result.getEntity().hurt(this.damageSources().thrown(this, owner), owner == null ? 5.0F : 8.0F);
        // No Wither effect follows a hit here. Minecraft gives the target one whose length depends
        // on difficulty.
        if (hit && owner instanceof LivingEntity living && !result.getEntity().isAlive()) living.heal(5.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level().isClientSide()) return;
        Vec3 at = result.getLocation();
        Entity owner = this.getOwner();
        double r = 2.0;
        // This area damage takes the place of Minecraft's power-1 explosion, so no blocks break.
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(r),
                e -> e.isAlive() && e != owner)) {
            double dist = Math.sqrt(e.distanceToSqr(at));
            if (dist > r) continue;
            e.hurt(this.damageSources().thrown(this, owner), (float) ((1.0 - dist / r) * 7.0 * r + 1.0));
        }
        this.discard();
    }
}

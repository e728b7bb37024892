// Stand-in for Minecraft's LargeFireball: the ghast's fireball, bursting on impact with its explosion power.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Fireball {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) {
        super(ProjectileTypes.FIREBALL, owner, movement, level);
        this.explosionPower = explosionPower;
    }

    public int getExplosionPower() { return explosionPower; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        result.getEntity().hurt(this.damageSources().thrown(this, this.getOwner()), 6.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level().isClientSide()) return;
        Vec3 at = result.getLocation();
        // Instead of a real explosion that can break blocks and start fires, this stub only hurts
        // living things within twice the power, from 7r+1 at the centre down to 1 at the edge.
        double r = explosionPower * 2.0;
        Entity owner = this.getOwner();
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(r),
                e -> e.isAlive() && e != owner)) {
            double dist = Math.sqrt(e.distanceToSqr(at));
            if (dist > r) continue;
            e.hurt(this.damageSources().thrown(this, owner), (float) ((1.0 - dist / r) * 7.0 * r + 1.0));
        }
        this.discard();
    }
}

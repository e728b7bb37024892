// Stand-in for Minecraft's Snowball: a thrown snowball that knocks a bit and breaks on impact.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public Snowball(Level level, LivingEntity shooter) {
        super(ProjectileTypes.SNOWBALL, shooter, level);
    }

    public Snowball(Level level, double x, double y, double z) {
        super(ProjectileTypes.SNOWBALL, x, y, z, level);
    }

    @Override
    protected Item getDefaultItem() { return Items.SNOWBALL; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        // This always deals 0 damage. Minecraft deals 3 to a blaze.
        target.hurt(this.damageSources().thrown(this, this.getOwner()), 0.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide()) this.discard();
    }
}

// Stand-in for Minecraft's AbstractArrow: a shot that falls, hurts by its speed, and sticks in blocks.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    protected boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        // The pickupItemStack and firedFromWeapon arguments are ignored in this stub, whereas
        // Minecraft's arrow keeps the pickup stack so it can be collected again.
        this(type, level);
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        this.setOwner(owner);
    }

    public void setBaseDamage(double damage) { this.baseDamage = damage; }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) return;
        if (inGround) {
            if (!this.level().isClientSide() && ++this.life >= 1200) this.discard();
            return;
        }
        flightStep(this.isInWater() ? 0.6 : 0.99);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = this.getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, (double) Integer.MAX_VALUE));
        Entity owner = this.getOwner();
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        // This stub applies no critical bonus, fire or piercing on an entity hit, all of which
        // Minecraft's arrow can add.
        if (target.hurt(this.damageSources().thrown(this, owner), (float) damage)) {
            if (!this.level().isClientSide()) this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 at = result.getLocation();
        Vec3 back = this.getDeltaMovement().normalize().scale(0.05);
        this.setPos(at.x - back.x, at.y - back.y, at.z - back.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.inGround = true;
    }
}

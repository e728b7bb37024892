// Stand-in for Minecraft's ShulkerBullet: a slow homing shot that makes what it hits float.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ShulkerBullet extends Projectile {
    private static final double SPEED = 0.15;
    @Nullable
    private Entity finalTarget;
    @Nullable
    private Direction.Axis currentMoveAxis;

    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public ShulkerBullet(Level level, LivingEntity shooter, Entity target, Direction.Axis axis) {
        this(ProjectileTypes.SHULKER_BULLET, level);
        this.setOwner(shooter);
        this.setPos(shooter.getX(), shooter.getY() + shooter.getBbHeight() * 0.5, shooter.getZ());
        this.finalTarget = target;
        this.currentMoveAxis = axis;
    }

    @Nullable
    public Entity getTarget() { return finalTarget; }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) return;
        if (!this.level().isClientSide()) {
            if (finalTarget != null && (!finalTarget.isAlive() || finalTarget.isRemoved())) finalTarget = null;
            if (finalTarget == null) {
                this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.04, 0.0));
            } else {
                // The bullet steers smoothly toward the target's middle and never reads
                // currentMoveAxis. Minecraft's bullet moves along one axis at a time and picks a
                // new axis as it nears the target.
                Vec3 aim = new Vec3(finalTarget.getX(), finalTarget.getY() + finalTarget.getBbHeight() * 0.5,
                        finalTarget.getZ()).subtract(this.position());
                if (aim.lengthSqr() > 1.0E-8) {
                    Vec3 want = aim.normalize().scale(SPEED);
                    Vec3 now = this.getDeltaMovement();
                    this.setDeltaMovement(now.add(want.subtract(now).scale(0.2)));
                }
            }
            if (this.tickCount > 600) {
                this.discard();
                return;
            }
        }
        flightStep(1.0);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        boolean hurt = target.hurt(this.damageSources().thrown(this, owner), 4.0F);
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 200), owner);
        }
        if (!this.level().isClientSide()) this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!this.level().isClientSide()) this.discard();
    }
}

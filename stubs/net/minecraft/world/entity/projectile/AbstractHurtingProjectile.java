// Stand-in for Minecraft's AbstractHurtingProjectile: a shot that flies straight, pushed along its heading each tick.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                        Level level) {
        this(type, level);
        this.setPos(x, y, z);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                        Vec3 movement, Level level) {
        this(type, x, y, z, level);
        this.assignDirectionalMovement(movement, this.accelerationPower);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner,
                                        Vec3 movement, Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), movement, level);
        this.setOwner(owner);
        this.setRot(owner.getYRot(), owner.getXRot());
    }

    private void assignDirectionalMovement(Vec3 movement, double power) {
        this.setDeltaMovement(movement.normalize().scale(power));
    }

    protected float getInertia() { return 0.95F; }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) return;
        Vec3 v = this.getDeltaMovement();
        Vec3 heading = v.lengthSqr() > 1.0E-12 ? v.normalize() : Vec3.ZERO;
        flightStep(this.isInWater() ? 0.8 : getInertia());
        if (this.isRemoved()) return;
        // The push is added after flightStep, so drag never scales it; Minecraft adds it to the
        // velocity first and scales the sum by the inertia.
        this.setDeltaMovement(this.getDeltaMovement().add(heading.scale(accelerationPower)));
    }
}

// Stand-in for Minecraft's MoveControl: turns the mob toward a wanted spot and drives it there in a straight line.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public double getSpeedModifier() { return this.speedModifier; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    public void stop() {
        if (this.operation == Operation.MOVE_TO) {
            mob.setSpeed(0.0F);
            mob.zza = 0.0F;
            mob.yya = 0.0F;
        }
        this.operation = Operation.WAIT;
    }

    /** The mob's speed at the current speed modifier. */
    protected double moveSpeed() {
        var inst = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        double base = inst == null ? 0.25 : inst.getValue();
        return base * speedModifier;
    }

    /** Faces the wanted spot and sets the mob's speed and forward input; the mob's own travel moves it. */
    public void tick() {
        mob.setJumping(false);
        // Only MOVE_TO acts here, and it is not reset after a tick, while Minecraft also handles
        // STRAFE and JUMPING and sets WAIT on each MOVE_TO tick, so moves must be renewed.
        if (operation != Operation.MOVE_TO) return;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 0.05) {
            stop();
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        float speed = (float) moveSpeed();
        mob.setSpeed(speed);
        mob.zza = speed;
        if (dy > 0.5 && horiz < Math.max(1.0, mob.getBbWidth()) + 0.5 || mob.horizontalCollision && dy > 0.0) {
            mob.setJumping(true);
        }
    }

    protected float rotlerp(float from, float to, float maxStep) {
        float diff = Mth.wrapDegrees(to - from);
        if (diff > maxStep) diff = maxStep;
        if (diff < -maxStep) diff = -maxStep;
        return from + diff;
    }

    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING;
    }
}

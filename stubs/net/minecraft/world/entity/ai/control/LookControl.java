// Stand-in for Minecraft's LookControl: turns the mob's head and pitch toward a point it was told to watch.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z); }

    public void setLookAt(Entity entity) { setLookAt(entity.getX(), eyeY(entity), entity.getZ()); }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), eyeY(entity), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    /**
     * Uses fixed 10 and 40 degrees, where Minecraft asks the mob for its head turn speed and
     * maximum head pitch.
     */
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    private static double eyeY(Entity entity) {
        return entity instanceof LivingEntity ? entity.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
    }

    public void tick() {
        // With no recent look request the head is left as it is, while Minecraft turns it back
        // toward the body.
        if (this.lookAtCooldown <= 0) return;
        --this.lookAtCooldown;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        }
        float pitch = (float) (-(Mth.atan2(dy, horiz) * (180.0 / Math.PI)));
        mob.setXRot(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle));
    }

    protected float rotateTowards(float from, float to, float maxDelta) {
        float diff = Mth.wrapDegrees(to - from);
        return from + Mth.clamp(diff, -maxDelta, maxDelta);
    }
}

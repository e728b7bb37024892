// Stand-in for Minecraft's FlyingMoveControl: straight-line flight toward the wanted spot, optionally hovering.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void stop() {
        if (this.operation == Operation.MOVE_TO && hoversInPlace) {
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(v.x, 0.0, v.z);
        }
        super.stop();
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (!hoversInPlace) mob.setNoGravity(false);
            mob.yya = 0.0F;
            mob.zza = 0.0F;
            return;
        }
        mob.setNoGravity(true);
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 0.0025) {
            stop();
            return;
        }
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz > 1.0E-5) {
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            // maxTurn caps the yaw turn and pitch is never set, while Minecraft's
            // FlyingMoveControl turns yaw by up to 90 degrees, uses maxTurn for pitch and sets
            // vertical input instead of vertical velocity.
            mob.setYRot(rotlerp(mob.getYRot(), yaw, (float) maxTurn));
        }
        var attr = mob.getAttribute(mob.onGround() ? Attributes.MOVEMENT_SPEED : Attributes.FLYING_SPEED);
        float speed = (float) ((attr == null ? 0.4 : attr.getValue()) * speedModifier);
        mob.setSpeed(speed);
        mob.zza = horiz > 1.0E-5 ? speed : 0.0F;
        mob.yya = 0.0F;
        Vec3 v = mob.getDeltaMovement();
        mob.setDeltaMovement(v.x, Mth.clamp(dy, -1.0, 1.0) * speed * 0.25, v.z);
    }
}

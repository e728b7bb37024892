// Stand-in for Minecraft's Camera: a position and rotation taken from the entity it follows, with its look, up and left vectors.
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Follows an entity's eye position and view angles on each setup, deriving look, up and left
 * vectors from them.
 */
public class Camera {
    private static final double THIRD_PERSON_DISTANCE = 4.0;

    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private boolean detached;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        float yaw = entity.getViewYRot(partialTick);
        float pitch = entity.getViewXRot(partialTick);
        if (mirrored) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        setPosition(entity.getEyePosition(partialTick));
        // The level is ignored here, unlike the game, which pulls a detached camera in when blocks
        // lie within the 4 blocks behind.
        if (detached) {
            setPosition(position.add(-forwards.x() * THIRD_PERSON_DISTANCE, -forwards.y() * THIRD_PERSON_DISTANCE, -forwards.z() * THIRD_PERSON_DISTANCE));
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        float y = yRot * Mth.DEG_TO_RAD;
        float x = xRot * Mth.DEG_TO_RAD;
        float sy = (float) Math.sin(y), cy = (float) Math.cos(y);
        float sx = (float) Math.sin(x), cx = (float) Math.cos(x);
        forwards.set(-sy * cx, -sx, cy * cx);
        up.set(-sy * sx, cx, cy * sx);
        left.set(cy, 0.0F, sy);
    }

    protected void setPosition(Vec3 position) { this.position = position; }

    /** The angles ViewportEvent.ComputeCameraAngles settled on. */
    public void setAnglesInternal(float yRot, float xRot) { setRotation(yRot, xRot); }

    public Vec3 getPosition() { return position; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getUpVector() { return up; }
    public Vector3f getLeftVector() { return left; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
}

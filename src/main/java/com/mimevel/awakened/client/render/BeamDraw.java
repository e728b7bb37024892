package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared helpers for drawing 3D beams with position/color vertices: two crossed quads around the beam axis,
 * each {@code w} out from the axis on either side.
 */
public final class BeamDraw {

    private BeamDraw() {
    }

    public static Vector3f vec(final Vec3 v) {
        // Narrows doubles to floats, which loses precision for large world coordinates.
        return new Vector3f((float) v.x, (float) v.y, (float) v.z);
    }

    // Draws a beam from a to b; degenerate segments are skipped.
    public static void beamSegment(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, Vector3f b, float w, int color) {
        Vector3f axis = new Vector3f(b).sub(a);
        // A squared length under 1e-8 is a length under 1e-4. Normalizing such an axis would give
        // NaN.
        if (axis.lengthSquared() < 1.0e-8F) {
            return;
        }
        axis.normalize();
        // pick a helper vector that isn't nearly parallel to the axis
        Vector3f u = Math.abs(axis.y) > 0.95F ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f perp1 = new Vector3f(axis).cross(u).normalize().mul(w);
        // axis × perp1 is perpendicular to both, so the two quads cross at right angles, each
        // offset w from the axis.
        Vector3f perp2 = new Vector3f(axis).cross(perp1).normalize().mul(w);
        crossQuad(pose, vc, a, b, perp1, color);
        crossQuad(pose, vc, a, b, perp2, color);
    }

    // One quad spanning a..b offset by ±perp, emitted with both windings so it is visible from either side.
    public static void crossQuad(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, Vector3f b, Vector3f perp, int color) {
        Vector3f a0 = new Vector3f(a).add(perp);
        Vector3f a1 = new Vector3f(a).sub(perp);
        Vector3f b0 = new Vector3f(b).add(perp);
        Vector3f b1 = new Vector3f(b).sub(perp);
        tri(pose, vc, a0, b0, b1, color);
        tri(pose, vc, a0, b1, a1, color);
        tri(pose, vc, a0, b1, b0, color);
        tri(pose, vc, a0, a1, b1, color);
    }

    /**
     * Emits three bare vertices per call, so the consumer must use triangle mode with a
     * position+color format.
     */
    public static void tri(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, Vector3f b, Vector3f c, int color) {
        vc.addVertex(pose, a.x, a.y, a.z).setColor(color);
        vc.addVertex(pose, b.x, b.y, b.z).setColor(color);
        vc.addVertex(pose, c.x, c.y, c.z).setColor(color);
    }
}

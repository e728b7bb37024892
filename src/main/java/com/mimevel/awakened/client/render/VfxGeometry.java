package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

/** Reusable shape builders for client-side VFX rendering. */
final class VfxGeometry {

    private VfxGeometry() {}

    /** packs an argb int (a,r,g,b clamped to 0-255). */
    static int argb(int a, int r, int g, int b) {
        // Each channel is clamped first, so out-of-range values saturate instead of spilling into
        // the next byte.
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (Math.min(255, v));
    }

    private static void vert(PoseStack.Pose pose, VertexConsumer vc, float x, float y, float z, int color) {
        vc.addVertex(pose, x, y, z).setColor(color);
    }

    /**
     * Each triangle goes out twice, as a, b, c and then a, c, b, so it shows from both sides
     * whatever the culling state. Every call adds six vertices, and every quad adds twelve.
     */
    private static void tri(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, Vector3f b, Vector3f c, int color) {
        vert(pose, vc, a.x, a.y, a.z, color);
        vert(pose, vc, b.x, b.y, b.z, color);
        vert(pose, vc, c.x, c.y, c.z, color);
        vert(pose, vc, a.x, a.y, a.z, color);
        vert(pose, vc, c.x, c.y, c.z, color);
        vert(pose, vc, b.x, b.y, b.z, color);
    }

    /**
     * The quad is split along the a-c diagonal, so the four corners must be given in order around
     * the edge. Crossed corners would give a bow-tie.
     */
    private static void quad(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, Vector3f b, Vector3f c, Vector3f d, int color) {
        tri(pose, vc, a, b, c, color);
        tri(pose, vc, a, c, d, color);
    }

    /** unit sphere (UV) centered at (0, cy, 0), scaled by radius. */
    static void sphere(PoseStack.Pose pose, VertexConsumer vc, float cy, float radius, int rings, int segs, int color) {
        // Rings run over polar angle 0..pi and segments run around the axis, making rings * segs
        // quads. Zero or negative counts draw nothing.
        for (int i = 0; i < rings; i++) {
            double t0 = Math.PI * i / rings;
            double t1 = Math.PI * (i + 1) / rings;
            for (int j = 0; j < segs; j++) {
                double a0 = 2.0 * Math.PI * j / segs;
                double a1 = 2.0 * Math.PI * (j + 1) / segs;
                Vector3f p00 = onSphere(t0, a0, radius, cy);
                Vector3f p01 = onSphere(t0, a1, radius, cy);
                Vector3f p11 = onSphere(t1, a1, radius, cy);
                Vector3f p10 = onSphere(t1, a0, radius, cy);
                quad(pose, vc, p00, p10, p11, p01, color);
            }
        }
    }

    /** domed upper hemisphere (y >= cy) with optional radial roughness. */
    static void dome(PoseStack.Pose pose, VertexConsumer vc, float cy, float radius, int rings, int segs,
                     float rough, int seed, int color) {
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < segs; j++) {
                Vector3f p00 = domePt(i, j, rings, segs, radius, cy, rough, seed);
                Vector3f p10 = domePt(i + 1, j, rings, segs, radius, cy, rough, seed);
                Vector3f p11 = domePt(i + 1, j + 1, rings, segs, radius, cy, rough, seed);
                Vector3f p01 = domePt(i, j + 1, rings, segs, radius, cy, rough, seed);
                quad(pose, vc, p00, p10, p11, p01, color);
            }
        }
    }

    private static Vector3f domePt(int i, int j, int rings, int segs, float radius, float cy, float rough, int seed) {
        double theta = (Math.PI / 2.0) * i / rings;
        // The j % segs wrap makes the closing column (j == segs) reuse the angle and noise of
        // column 0, so the dome closes with no seam crack.
        double phi = 2.0 * Math.PI * (j % segs) / segs;
        // The noise maps to -1..1, so the radius is scaled within 1 - rough .. 1 + rough. For
        // example, rough 0.2 gives 0.8x..1.2x. A rough of 0 gives an exact hemisphere.
        float f = 1.0f + rough * (noise(i, j % segs, seed) * 2.0f - 1.0f);
        double r = Math.sin(theta) * radius * f;
        return new Vector3f((float) (r * Math.cos(phi)), (float) (Math.cos(theta) * radius * f) + cy, (float) (r * Math.sin(phi)));
    }

    private static float noise(int a, int b, int c) {
        // The int products wrap on overflow by Java's rules, and that wrap is part of the hash.
        // The result depends only on (a, b, c), so the same seed gives the same shape every frame.
        int h = a * 374761393 + b * 668265263 + c * 1442695040;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Only the low 16 bits are kept, so the result lies in 0..1 inclusive.
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535.0f;
    }

    /** polar dome cap centered at (0, cy, 0), spanning polar angle 0..polarDeg (degrees). */
    static void cap(PoseStack.Pose pose, VertexConsumer vc, float cy, float radius, int rings, int segs, float polarDeg, int color) {
        // The polar angle is held to at least 1 degree. 90 gives a hemisphere and 180 a full
        // sphere.
        double maxTheta = Math.toRadians(Math.max(1.0f, polarDeg));
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < segs; j++) {
                Vector3f p00 = capPt(i, j, rings, segs, radius, cy, maxTheta);
                Vector3f p10 = capPt(i + 1, j, rings, segs, radius, cy, maxTheta);
                Vector3f p11 = capPt(i + 1, j + 1, rings, segs, radius, cy, maxTheta);
                Vector3f p01 = capPt(i, j + 1, rings, segs, radius, cy, maxTheta);
                quad(pose, vc, p00, p10, p11, p01, color);
            }
        }
    }

    private static Vector3f capPt(int i, int j, int rings, int segs, float radius, float cy, double maxTheta) {
        double theta = maxTheta * i / rings;
        double phi = 2.0 * Math.PI * (j % segs) / segs;
        double s = Math.sin(theta);
        return new Vector3f((float) (radius * s * Math.cos(phi)), (float) (radius * Math.cos(theta)) + cy, (float) (radius * s * Math.sin(phi)));
    }

    /** latitude and meridian grid lines over a dome cap spanning polar angle 0..polarDeg (degrees). */
    static void domeGrid(PoseStack.Pose pose, VertexConsumer vc, float cy, float radius, int latLines, int lonLines,
                         int ringSegs, float lineHalfWidthRad, float polarDeg, int color) {
        // The polar angle is held to at least 1 degree so the grid never collapses to a point. A
        // negative half-width is treated as 0.
        double polar = Math.toRadians(Math.max(1.0f, polarDeg));
        float hw = Math.max(0.0f, lineHalfWidthRad);
        // Meridians get a fifth as many steps as a latitude ring, but never fewer than 6. For
        // example, ringSegs 40 gives 8 and ringSegs 20 gives 6.
        int merSegs = Math.max(6, ringSegs / 5);
        for (int k = 1; k <= latLines; k++) {
            // Dividing by latLines + 1 keeps latitude lines off both the pole and the rim. For
            // example, 3 lines on a 90 degree cap fall at 22.5, 45 and 67.5 degrees.
            double theta = polar * k / (latLines + 1);
            // The band is clamped to 0..polar so a line near an end does not cross the pole or run
            // past the rim.
            double t0 = Math.max(0.0, theta - hw);
            double t1 = Math.min(polar, theta + hw);
            for (int j = 0; j < ringSegs; j++) {
                double a0 = 2.0 * Math.PI * j / ringSegs;
                double a1 = 2.0 * Math.PI * (j + 1) / ringSegs;
                quad(pose, vc, onSphere(t0, a0, radius, cy), onSphere(t1, a0, radius, cy),
                        onSphere(t1, a1, radius, cy), onSphere(t0, a1, radius, cy), color);
            }
        }
        for (int m = 0; m < lonLines; m++) {
            double phi = 2.0 * Math.PI * m / lonLines;
            // The half-width here is in azimuth, so the band's true width is hw * radius *
            // sin(theta). It narrows to nothing at the pole.
            double q0 = phi - hw;
            double q1 = phi + hw;
            for (int i = 0; i < merSegs; i++) {
                double a0 = polar * i / merSegs;
                double a1 = polar * (i + 1) / merSegs;
                quad(pose, vc, onSphere(a0, q0, radius, cy), onSphere(a1, q0, radius, cy),
                        onSphere(a1, q1, radius, cy), onSphere(a0, q1, radius, cy), color);
            }
        }
    }

    /** flat crescent plate in the xy-plane at z = 0, its arc of arcDeg centered on +y.
     * radial thickness peaks at maxThick mid-arc and tapers to 0 at both ends. */
    static void crescent(PoseStack.Pose pose, VertexConsumer vc, float radius, float maxThick, float arcDeg, int segs, int color) {
        double arc = Math.toRadians(arcDeg);
        // The start angle is set back by half the arc so the arc is centered on +y (pi/2).
        double start = Math.PI / 2.0 - arc / 2.0;
        for (int j = 0; j < segs; j++) {
            double f0 = (double) j / segs;
            double f1 = (double) (j + 1) / segs;
            double a0 = start + arc * f0;
            double a1 = start + arc * f1;
            // The sin(pi * f) profile is 0 at both ends and maxThick at f = 0.5. The band
            // straddles radius by half the thickness on each side.
            float t0 = (float) (maxThick * Math.sin(f0 * Math.PI));
            float t1 = (float) (maxThick * Math.sin(f1 * Math.PI));
            Vector3f in0 = crescentPt(a0, radius - t0 * 0.5f);
            Vector3f out0 = crescentPt(a0, radius + t0 * 0.5f);
            Vector3f in1 = crescentPt(a1, radius - t1 * 0.5f);
            Vector3f out1 = crescentPt(a1, radius + t1 * 0.5f);
            quad(pose, vc, in0, out0, out1, in1, color);
        }
    }

    private static Vector3f crescentPt(double ang, float r) {
        return new Vector3f((float) (Math.cos(ang) * r), (float) (Math.sin(ang) * r), 0.0f);
    }

    /** flat horizontal annulus at y between rInner and rOuter; two-sided. */
    static void ring(PoseStack.Pose pose, VertexConsumer vc, float y, float rInner, float rOuter, int segs, int color) {
        for (int j = 0; j < segs; j++) {
            double a0 = 2.0 * Math.PI * j / segs;
            double a1 = 2.0 * Math.PI * (j + 1) / segs;
            Vector3f in0 = new Vector3f((float) (Math.cos(a0) * rInner), y, (float) (Math.sin(a0) * rInner));
            Vector3f out0 = new Vector3f((float) (Math.cos(a0) * rOuter), y, (float) (Math.sin(a0) * rOuter));
            Vector3f in1 = new Vector3f((float) (Math.cos(a1) * rInner), y, (float) (Math.sin(a1) * rInner));
            Vector3f out1 = new Vector3f((float) (Math.cos(a1) * rOuter), y, (float) (Math.sin(a1) * rOuter));
            quad(pose, vc, in0, out0, out1, in1, color);
        }
    }

    /**
     * lumpy flat annulus: inner and outer radii jitter radially by noise so the ring reads as
     * rough rock rather than a perfect geometric disc.
     */
    static void ring(PoseStack.Pose pose, VertexConsumer vc, float y, float rInner, float rOuter,
                     int segs, float rough, int seed, int color) {
        for (int j = 0; j < segs; j++) {
            double a0 = 2.0 * Math.PI * j / segs;
            // The (j + 1) % segs wrap makes the last segment end on the exact angle and jitter of
            // segment 0, which closes the loop.
            double a1 = 2.0 * Math.PI * ((j + 1) % segs) / segs;
            float fo0 = 1.0f + rough * (noise(0, j % segs, seed) * 2.0f - 1.0f);
            float fo1 = 1.0f + rough * (noise(0, (j + 1) % segs, seed) * 2.0f - 1.0f);
            // The inner edge gets half the outer roughness, under its own noise row (1), so the
            // two edges do not jitter in step.
            float fi0 = 1.0f + rough * 0.5f * (noise(1, j % segs, seed) * 2.0f - 1.0f);
            float fi1 = 1.0f + rough * 0.5f * (noise(1, (j + 1) % segs, seed) * 2.0f - 1.0f);
            Vector3f in0 = new Vector3f((float) (Math.cos(a0) * rInner * fi0), y, (float) (Math.sin(a0) * rInner * fi0));
            Vector3f out0 = new Vector3f((float) (Math.cos(a0) * rOuter * fo0), y, (float) (Math.sin(a0) * rOuter * fo0));
            Vector3f in1 = new Vector3f((float) (Math.cos(a1) * rInner * fi1), y, (float) (Math.sin(a1) * rInner * fi1));
            Vector3f out1 = new Vector3f((float) (Math.cos(a1) * rOuter * fo1), y, (float) (Math.sin(a1) * rOuter * fo1));
            quad(pose, vc, in0, out0, out1, in1, color);
        }
    }

    /** flat horizontal disc at y (triangle fan from center out to radius). two-sided via tri's double-up. */
    static void disc(PoseStack.Pose pose, VertexConsumer vc, float y, float radius, int segs, int color) {
        Vector3f center = new Vector3f(0.0f, y, 0.0f);
        for (int j = 0; j < segs; j++) {
            double a0 = 2.0 * Math.PI * j / segs;
            double a1 = 2.0 * Math.PI * (j + 1) / segs;
            Vector3f a = new Vector3f((float) (Math.cos(a0) * radius), y, (float) (Math.sin(a0) * radius));
            Vector3f b = new Vector3f((float) (Math.cos(a1) * radius), y, (float) (Math.sin(a1) * radius));
            // The fan shares the center vertex. tri's double emission makes it two-sided.
            tri(pose, vc, center, a, b, color);
        }
    }

    /** axis-aligned box between corners (x0, y0, z0) and (x1, y1, z1). */
    static void box(PoseStack.Pose pose, VertexConsumer vc, float x0, float y0, float z0,
                    float x1, float y1, float z1, int color) {
        Vector3f a = new Vector3f(x0, y0, z0);
        Vector3f b = new Vector3f(x1, y0, z0);
        Vector3f c = new Vector3f(x1, y0, z1);
        Vector3f d = new Vector3f(x0, y0, z1);
        Vector3f e = new Vector3f(x0, y1, z0);
        Vector3f f = new Vector3f(x1, y1, z0);
        Vector3f g = new Vector3f(x1, y1, z1);
        Vector3f h = new Vector3f(x0, y1, z1);
        // All faces are two-sided through tri, so only the corner order around each face matters,
        // not its winding.
        quad(pose, vc, a, b, c, d, color); // bottom
        quad(pose, vc, e, f, g, h, color); // top
        quad(pose, vc, a, b, f, e, color); // front (-z)
        quad(pose, vc, d, c, g, h, color); // back (+z)
        quad(pose, vc, a, d, h, e, color); // left (-x)
        quad(pose, vc, b, c, g, f, color); // right (+x)
    }

    /** vertical prism (N-gon cross-section) from bottom y0/radius r0 to top y1/radius r1 around +y axis. */
    static void cylinder(PoseStack.Pose pose, VertexConsumer vc, float y0, float r0, float y1, float r1, int segs,
                         float rough, int seed, int color) {
        for (int j = 0; j < segs; j++) {
            double a0 = 2.0 * Math.PI * j / segs;
            double a1 = 2.0 * Math.PI * ((j + 1) % segs) / segs;
            // The same factor scales both the bottom and top ring at an angle. Each column is
            // therefore jittered as a whole, and the bottom and top outlines keep the same shape.
            // No end caps are drawn.
            float f0 = 1.0f + rough * (noise(0, j % segs, seed) * 2.0f - 1.0f);
            float f1 = 1.0f + rough * (noise(0, (j + 1) % segs, seed) * 2.0f - 1.0f);
            Vector3f b0 = new Vector3f((float) (Math.cos(a0) * r0 * f0), y0, (float) (Math.sin(a0) * r0 * f0));
            Vector3f b1 = new Vector3f((float) (Math.cos(a1) * r0 * f1), y0, (float) (Math.sin(a1) * r0 * f1));
            Vector3f t0 = new Vector3f((float) (Math.cos(a0) * r1 * f0), y1, (float) (Math.sin(a0) * r1 * f0));
            Vector3f t1 = new Vector3f((float) (Math.cos(a1) * r1 * f1), y1, (float) (Math.sin(a1) * r1 * f1));
            quad(pose, vc, b0, t0, t1, b1, color);
        }
    }

    /** two perpendicular flat ribbons along the vector from origin to end. */
    static void beam(PoseStack.Pose pose, VertexConsumer vc, Vector3f end, float w, int color) {
        Vector3f axis = new Vector3f(end);
        // A zero-length end has no direction to normalize, so nothing is drawn.
        if (axis.lengthSquared() < 1.0e-6f) {
            return;
        }
        axis.normalize();
        Vector3f u = new Vector3f(0.0f, 1.0f, 0.0f);
        // A near-vertical axis is almost parallel to +y, so its cross product would shrink toward
        // zero and normalize badly. The helper switches to +x there.
        if (Math.abs(axis.y) > 0.95f) {
            u.set(1.0f, 0.0f, 0.0f);
        }
        Vector3f perp1 = new Vector3f(axis).cross(u).normalize().mul(w);
        // axis x perp1 is perpendicular to both, so the two ribbons form a cross seen end-on. Each
        // is 2w wide.
        Vector3f perp2 = new Vector3f(axis).cross(perp1).normalize().mul(w);
        crossPlane(pose, vc, end, perp1, color);
        crossPlane(pose, vc, end, perp2, color);
    }

    private static void crossPlane(PoseStack.Pose pose, VertexConsumer vc, Vector3f end, Vector3f perp, int color) {
        Vector3f s0 = new Vector3f(perp);
        Vector3f s1 = new Vector3f(perp).negate();
        Vector3f e0 = new Vector3f(end).add(perp);
        Vector3f e1 = new Vector3f(end).sub(perp);
        quad(pose, vc, s0, e0, e1, s1, color);
    }

    /**
     * noisy, jittered bolt from the origin to {@code end}. the bolt is cut into {@code segs}
     * straight pieces whose interior waypoints are displaced along the two axes perpendicular to the
     * bolt, scaled by a sine taper (so both ends stay anchored) and the bolt's length. each piece is
     * drawn as a two-plane flat ribbon (the same cross-plane trick as {@link #beam}) of half-width
     * {@code w}, so the segment junctions stay watertight.
     */
    static void arc(PoseStack.Pose pose, VertexConsumer vc, Vector3f end, float w, int segs,
                    float jitter, int seed, int color) {
        float len = end.length();
        // segs < 1 would divide by zero below and leave no pieces.
        if (len < 1.0e-4f || segs < 1) {
            return;
        }
        Vector3f axis = new Vector3f(end).div(len);
        Vector3f u = Math.abs(axis.y) > 0.95f ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 1.0f, 0.0f);
        Vector3f perp1 = new Vector3f(axis).cross(u).normalize();
        Vector3f perp2 = new Vector3f(axis).cross(perp1).normalize();
        // The jitter scales with bolt length. For example, jitter 0.1 on a bolt 5 long lets
        // waypoints move up to 0.5 off the line.
        float amp = jitter * len;

        Vector3f[] pts = new Vector3f[segs + 1];
        for (int i = 0; i <= segs; i++) {
            float t = (float) i / segs;
            Vector3f p = new Vector3f(end).mul(t);
            // The end waypoints are never displaced, so the bolt always starts at the origin and
            // ends exactly on end.
            if (i > 0 && i < segs) {
                float taper = (float) Math.sin(t * Math.PI);
                float jx = (noise(i, 0, seed) * 2.0f - 1.0f) * amp * taper;
                float jy = (noise(i, 1, seed) * 2.0f - 1.0f) * amp * taper;
                p.add(new Vector3f(perp1).mul(jx)).add(new Vector3f(perp2).mul(jy));
            }
            pts[i] = p;
        }

        // The offsets come from the whole bolt's axis, not each piece's own direction.
        // Neighbouring pieces therefore share identical corner points at each junction.
        Vector3f q1 = new Vector3f(perp1).mul(w);
        Vector3f q2 = new Vector3f(perp2).mul(w);
        for (int i = 0; i < segs; i++) {
            segmentQuad(pose, vc, pts[i], pts[i + 1], q1, color);
            segmentQuad(pose, vc, pts[i], pts[i + 1], q2, color);
        }
    }

    /** a single flat ribbon piece from {@code a} to {@code b}, so +/-q are the cross-section edges. */
    private static void segmentQuad(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, Vector3f b, Vector3f q, int color) {
        Vector3f a0 = new Vector3f(a).add(q);
        Vector3f a1 = new Vector3f(a).sub(q);
        Vector3f b0 = new Vector3f(b).add(q);
        Vector3f b1 = new Vector3f(b).sub(q);
        quad(pose, vc, a0, b0, b1, a1, color);
    }

    /** flat annulus in the xy-plane at z = z, ellipsed vertically by `ellipse` (1 = circle). two-sided.
     * unlike {@link #ring(PoseStack.Pose, VertexConsumer, float, float, float, int, int)} (horizontal),
     * this stands vertical. */
    static void annulusXY(PoseStack.Pose pose, VertexConsumer vc, float z, float rInner, float rOuter,
                          int segs, float ellipse, int color) {
        // With zero wobble amplitude and equal colors, this is a plain flat annulus.
        annulusXY(pose, vc, z, rInner, rOuter, segs, ellipse, 0.0f, 0.0f, color, color);
    }

    /**
     * gradient-colored, angle-wobbled annulus in the xy-plane at z. the radial band is interpolated from
     * {@code colorIn} (inner) to {@code colorOut} (outer). both radii are modulated by layered
     * harmonics of 3 and 5 per turn with the given amplitude, so the silhouette is not a perfect
     * disc. two-sided.
     */
    static void annulusXY(PoseStack.Pose pose, VertexConsumer vc, float z, float rInner, float rOuter,
                          int segs, float ellipse, float wobAmp, float wobPhase, int colorIn, int colorOut) {
        for (int j = 0; j < segs; j++) {
            double a0 = 2.0 * Math.PI * j / segs;
            double a1 = 2.0 * Math.PI * (j + 1) / segs;
            float f0 = wobble(a0, wobAmp, wobPhase);
            float f1 = wobble(a1, wobAmp, wobPhase);
            Vector3f in0 = new Vector3f((float) (Math.cos(a0) * rInner * f0), (float) (Math.sin(a0) * rInner * f0 * ellipse), z);
            Vector3f out0 = new Vector3f((float) (Math.cos(a0) * rOuter * f0), (float) (Math.sin(a0) * rOuter * f0 * ellipse), z);
            Vector3f in1 = new Vector3f((float) (Math.cos(a1) * rInner * f1), (float) (Math.sin(a1) * rInner * f1 * ellipse), z);
            Vector3f out1 = new Vector3f((float) (Math.cos(a1) * rOuter * f1), (float) (Math.sin(a1) * rOuter * f1 * ellipse), z);
            gradQuad(pose, vc, in0, colorIn, out0, colorOut, out1, colorOut, in1, colorIn);
        }
    }

    /** multiplicative radial wobble from two angular harmonics (3 and 5 per turn), centered on 1. the second
     * harmonic uses a different phase/speed so the silhouette spikes and beads rather than just scales. */
    private static float wobble(double ang, float amp, float phase) {
        // A zero or negative amp returns exactly 1, so the plain overload's output is an exact
        // circle.
        if (amp <= 0.0f) return 1.0f;
        // The weights sum to 1, so the factor stays within 1 - amp .. 1 + amp. Both harmonics are
        // whole numbers per turn, so the outline meets itself at 0 and 2*pi. An amp above 1 can
        // give a negative factor, which puts points across the center.
        return 1.0f + amp * (0.6f * (float) Math.sin(3.0 * ang + phase)
                + 0.4f * (float) Math.sin(5.0 * ang - phase * 0.7f + 1.3f));
    }

    /** a two-sided quad (both windings of two triangles), each vertex carrying its own color. */
    private static void gradQuad(PoseStack.Pose pose, VertexConsumer vc, Vector3f a, int ca, Vector3f b, int cb,
                                 Vector3f c, int cc, Vector3f d, int cd) {
        cvert(pose, vc, a.x, a.y, a.z, ca); cvert(pose, vc, b.x, b.y, b.z, cb); cvert(pose, vc, c.x, c.y, c.z, cc);
        cvert(pose, vc, a.x, a.y, a.z, ca); cvert(pose, vc, c.x, c.y, c.z, cc); cvert(pose, vc, b.x, b.y, b.z, cb);
        cvert(pose, vc, a.x, a.y, a.z, ca); cvert(pose, vc, c.x, c.y, c.z, cc); cvert(pose, vc, d.x, d.y, d.z, cd);
        cvert(pose, vc, a.x, a.y, a.z, ca); cvert(pose, vc, d.x, d.y, d.z, cd); cvert(pose, vc, c.x, c.y, c.z, cc);
    }

    /**
     * a single continuous spiraling ribbon in the xy-plane at z. runs from {@code rInner} out toward
     * {@code rOuter}, winding {@code sweepRad} radians from {@code startRad}. the half-width grows from
     * 0.35x {@code halfWidth} at the start to the full {@code halfWidth} at the end, and the color runs
     * {@code colorIn} -> {@code colorOut} along it. {@code ellipse} squashes like the annulus.
     */
    static void spiralXY(PoseStack.Pose pose, VertexConsumer vc, float z, float rInner, float rOuter,
                         float startRad, float sweepRad, float halfWidth, int segs, float ellipse,
                         int colorIn, int colorOut) {
        for (int i = 0; i < segs; i++) {
            float t0 = (float) i / segs;
            float t1 = (float) (i + 1) / segs;
            int c0 = argbMix(colorIn, colorOut, t0);
            int c1 = argbMix(colorIn, colorOut, t1);
            // The width grows linearly from 0.35x at the start to 1x at the end.
            float w0 = halfWidth * (0.35f + 0.65f * t0);
            float w1 = halfWidth * (0.35f + 0.65f * t1);
            Vector3f in0 = spiralPt(t0, rInner, rOuter, startRad, sweepRad, -w0, ellipse, z);
            Vector3f out0 = spiralPt(t0, rInner, rOuter, startRad, sweepRad, w0, ellipse, z);
            Vector3f in1 = spiralPt(t1, rInner, rOuter, startRad, sweepRad, -w1, ellipse, z);
            Vector3f out1 = spiralPt(t1, rInner, rOuter, startRad, sweepRad, w1, ellipse, z);
            gradQuad(pose, vc, in0, c0, out0, c0, out1, c1, in1, c1);
        }
    }

    /** spiral centerline point at progress t offset +/- along the radial across-width. */
    private static Vector3f spiralPt(float t, float rInner, float rOuter, float start, float sweep,
                                     float wOff, float ellipse, float z) {
        float ang = start + sweep * t;
        // The 0.85 power makes the radius grow faster early. For example, t = 0.5 reaches about
        // 55% of the way from rInner to rOuter. wOff is added to the radius, so the width is
        // measured radially rather than across the curve.
        float r = rInner + (rOuter - rInner) * (float) Math.pow(t, 0.85) + wOff;
        return new Vector3f((float) Math.cos(ang) * r, (float) Math.sin(ang) * r * ellipse, z);
    }

    /** per-channel lerp between two ARGB ints. */
    private static int argbMix(int a, int b, float t) {
        // Alpha is read with >>> so a high alpha byte does not come out negative. The results are
        // not clamped, so t must stay within 0..1.
        int aa = (a >>> 24), ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24), br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        // (int) truncates, so mixing 0 and 255 at t = 0.5 gives 127.
        return (aa + (int) ((ba - aa) * t)) << 24
                | (ar + (int) ((br - ar) * t)) << 16
                | (ag + (int) ((bg - ag) * t)) << 8
                | (ab + (int) ((bb - ab) * t));
    }

    /**
     * Theta is measured from +y, so theta 0 is the top point (0, cy + radius, 0).
     */
    private static Vector3f onSphere(double theta, double phi, float radius, float cy) {
        double s = Math.sin(theta);
        return new Vector3f(
                (float) (s * Math.cos(phi)),
                (float) Math.cos(theta),
                (float) (s * Math.sin(phi))
        ).mul(radius).add(0.0f, cy, 0.0f);
    }

    // ======================================================================
    // flame ribbons -- thin lit planes that taper + lick
    // ======================================================================

    /**
     * one flame as a tapered, licking ribbon. spawns at (baseX, baseY, baseZ) and rises to
     * baseY + height, pulling toward the vertical axis by {@code leanFrac} (scaled by the square of
     * progress) and curling sideways as it licks. at each of {@code segs} stations it draws a thin
     * quad-pair along the local tangent (width taper -> 0 at the tip) AND along the radial, so from
     * most viewing angles the tongue reads as a lit shard, not a cylinder.
     *
     * colors run per-vertex from {@code coreColor} at the base to {@code bodyColor} at the tip, all
     * with the given {@code alpha}. every quad is emitted in both windings, so it is double-sided.
     */
    static void flameRibbon(PoseStack.Pose pose, VertexConsumer vc,
                            float baseX, float baseZ, float baseY, float height, float baseW, int segs,
                            float sway, float phase, float leanFrac,
                            int bodyColor, int coreColor, int alpha) {
        // Zero segments, no height or no alpha draws nothing. This also keeps the division by segs
        // below away from zero.
        if (segs < 1 || height <= 0.0f || alpha <= 0) {
            return;
        }
        // outward radial direction in local xz (fallback is +x if baseXZ collapses to 0)
        float rLen = (float) Math.sqrt(baseX * baseX + baseZ * baseZ);
        // Within 0.0001 of the axis the radial direction is undefined, so +x is used.
        float dirX = rLen > 0.0001f ? baseX / rLen : 1.0f;
        float dirZ = rLen > 0.0001f ? baseZ / rLen : 0.0f;
        // sideways axis: radial rotated 90deg about +y, so the licks curl around the center
        float tanX = -dirZ;
        float tanZ = dirX;

        Vector3f[] pts = new Vector3f[segs + 1];
        float[] widths = new float[segs + 1];
        int[] cols = new int[segs + 1];
        for (int i = 0; i <= segs; i++) {
            float f = (float) i / segs; // 0 at the base, 1 at the tip
            // radial distance shrinks by leanFrac as the column rises
            float lean = 1.0f - leanFrac * (f * f);
            // grows up and out
            float y = baseY + height * (float) Math.sin(f * Math.PI * 0.5);
            // two different frequencies so the lick dances instead of producing a fixed sine.
            // the sideways curl scales with height (f) and partly rides the radial travel, so the
            // tip whips around rather than swaying as a fixed sideways offset.
            float w1 = (float) Math.sin(f * 6.5f + phase * 2.2f);
            float w2 = (float) Math.sin(f * 11.0f - phase * 1.3f + 1.7f);
            float licks = (0.65f * w1 + 0.35f * w2) * sway * (0.35f + f);
            float px = baseX * lean + dirX * (licks * 0.5f) + tanX * licks;
            float pz = baseZ * lean + dirZ * (licks * 0.5f) + tanZ * licks;
            pts[i] = new Vector3f(px, y, pz);
            // widest at the base, narrowing into a tongue at the tip.
            // squared falloff keeps the thick mass low and lets it pinch off fast up high.
            widths[i] = baseW * (1.0f - f) * (1.0f - f);
            cols[i] = argbLerp(coreColor, bodyColor, f, alpha);
        }

        for (int i = 0; i < segs; i++) {
            // two perpendicular planes per segment so the flame is a small filled blob from most angles
            ribbonSeg(pose, vc, pts[i], pts[i + 1], widths[i], widths[i + 1],
                    tanX, 0.0f, tanZ, cols[i], cols[i + 1]);
            ribbonSeg(pose, vc, pts[i], pts[i + 1], widths[i], widths[i + 1],
                    dirX, 0.0f, dirZ, cols[i], cols[i + 1]);
        }
    }

    /** a single double-sided tapered quad from a to b, across-perp (ax,ay,az). */
    private static void ribbonSeg(PoseStack.Pose pose, VertexConsumer vc,
                                  Vector3f a, Vector3f b, float wa, float wb,
                                  float ax, float ay, float az, int colA, int colB) {
        // The ribbon spans +/- w along (ax, ay, az) at each end. With a zero width at one end,
        // that half collapses to a triangle.
        float a0x = a.x + ax * wa, a0y = a.y + ay * wa, a0z = a.z + az * wa;
        float a1x = a.x - ax * wa, a1y = a.y - ay * wa, a1z = a.z - az * wa;
        float b0x = b.x + ax * wb, b0y = b.y + ay * wb, b0z = b.z + az * wb;
        float b1x = b.x - ax * wb, b1y = b.y - ay * wb, b1z = b.z - az * wb;
        // Four triangles follow, a0-b0-b1 and a0-b1-a1, each with its reverse winding, so the
        // piece is visible from both sides.
        cvert(pose, vc, a0x, a0y, a0z, colA);
        cvert(pose, vc, b0x, b0y, b0z, colB);
        cvert(pose, vc, b1x, b1y, b1z, colB);
        cvert(pose, vc, a0x, a0y, a0z, colA);
        cvert(pose, vc, b1x, b1y, b1z, colB);
        cvert(pose, vc, b0x, b0y, b0z, colB);
        cvert(pose, vc, a0x, a0y, a0z, colA);
        cvert(pose, vc, b1x, b1y, b1z, colB);
        cvert(pose, vc, a1x, a1y, a1z, colA);
        cvert(pose, vc, a0x, a0y, a0z, colA);
        cvert(pose, vc, a1x, a1y, a1z, colA);
        cvert(pose, vc, b1x, b1y, b1z, colB);
    }

    private static void cvert(PoseStack.Pose pose, VertexConsumer vc, float x, float y, float z, int color) {
        vc.addVertex(pose, x, y, z).setColor(color);
    }

    /** lerp two RGB (ignoring their own alpha) and replace with a fixed body alpha. */
    private static int argbLerp(int from, int to, float t, int alpha) {
        // The source alphas are ignored. argb then clamps the fixed alpha and the channels to
        // 0..255.
        int fr = (from >> 16) & 0xFF, fg = (from >> 8) & 0xFF, fb = from & 0xFF;
        int tr = (to >> 16) & 0xFF, tg = (to >> 8) & 0xFF, tb = to & 0xFF;
        int r = fr + (int) ((tr - fr) * t);
        int g = fg + (int) ((tg - fg) * t);
        int b = fb + (int) ((tb - fb) * t);
        return argb(alpha, r, g, b);
    }
}

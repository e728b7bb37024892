package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders a {@link VfxEntity}: builds a {@link VfxRenderState} from the live entity, works out the effect's
 * age and life fraction, and dispatches by kind to the primitive drawers or the composites.
 */
public final class VfxRenderer extends EntityRenderer<VfxEntity> {

    private static final float CRESCENT_ARC_DEG = 150.0f;

    public VfxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /** VFX draws through its own render types, so there is no entity texture. */
    @Override
    public ResourceLocation getTextureLocation(VfxEntity entity) {
        return null;
    }

    @Override
    public boolean shouldRender(VfxEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true; // never frustum-culled
    }

    @Override
    public void render(VfxEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);

        // Skip effects whose owner is currently hidden on this client (see VfxOwnerHide).
        if (entity.ownerId() >= 0 && VfxOwnerHide.hidden(entity.ownerId())) {
            return;
        }

        VfxRenderState state = new VfxRenderState();
        fill(state, entity);
        state.ageInTicks = entity.tickCount + partialTick;
        state.seed = entity.getId(); // stable per-effect seed (used by the arc)

        // Hand the geometry a buffer sink rather than a single VertexConsumer, so one effect can mix render types.
        draw(state, poseStack, new VfxDraw.Sink(buffers));
    }

    private static void fill(VfxRenderState state, VfxEntity entity) {
        state.kind = entity.kind();
        state.scale = entity.scale();
        state.secondary = entity.secondary();
        state.lifetime = entity.lifetime();
        state.intensity = entity.intensity();
        state.color = entity.color();
        state.color2 = entity.color2();
        state.yaw = entity.yaw();
        state.pitch = entity.pitch();
        state.ownerId = entity.ownerId();
        state.noDepth = entity.noDepth();
        state.delay = entity.delay();
    }

    private void draw(VfxRenderState state, PoseStack poseStack, VfxDraw.Sink sink) {
        // Both terms are in ticks and ageInTicks carries partialTick, so age is fractional. For
        // example, tickCount 25, partialTick 0.5 and delay 10 give an age of 15.5.
        float age = state.ageInTicks - state.delay;          // this effect's age — negative while a delayed effect hasn't started
        if (age < 0.0f) {
            return;                                                    // nothing is drawn before the delay has passed
        }
        float span = state.lifetime - state.delay;           // remaining life after the delay
        // A lifetime at or below the delay leaves no drawable span, so life is pinned at 1 (fully
        // decayed). For example, lifetime 40, delay 10 and age 15 give span 30 and life 0.5.
        float life = span <= 0.0f ? 1.0f : Mth.clamp(age / span, 0.0f, 1.0f);   // 0..1 progress for per-kind growth/decay curves

        // Depth routing: no-depth effects switch the sink's additive type to the depth-free variant so they show through world geometry.
        if (state.noDepth) {
            // The sink is built fresh for each render call, so this override affects only this
            // effect's additive passes.
            sink.additiveType = ModRenderTypes.ADDITIVE_NO_DEPTH;
        }

        // Orient the effect when a yaw or pitch was set; otherwise draw in world axes.
        boolean oriented = state.yaw != 0.0f || state.pitch != 0.0f;
        // Every switch branch returns only from its own drawer, so a push here is always matched
        // by the pop below.
        if (oriented) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(state.yaw));   // turn horizontally
            poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch)); // then tilt
        }

        float s = state.scale, in = state.intensity;
        int col = state.color, col2 = state.color2;
        switch (state.kind) {
            case SPHERE -> sphere(poseStack, sink, s, life, col, col2, in);
            case RING -> shockRing(poseStack, sink, s, life, col, col2, in);
            case DOME -> dome(poseStack, sink, s, life, col, col2, in);
            case PILLAR -> pillar(poseStack, sink, s, state.secondary, life, col, col2, in);
            case BEAM -> beam(poseStack, sink, state.secondary, s, life, col, col2, in);
            case ARC -> arc(poseStack, sink, state.secondary, s, life, age, state.seed, col, col2, in);
            case CRESCENT -> crescent(poseStack, sink, s, life, col, col2, in);
            case SPLAT -> splat(poseStack, sink, s, life, col, col2, in);
            case PORTAL -> portal(poseStack, sink, s, state.secondary, age, span, col, col2, in);
            // Composites get the whole state plus life and must derive anything else themselves;
            // an unregistered kind draws nothing.
            default -> {   // every other kind is looked up among the composites
                VfxComposites.Drawer f = VfxComposites.get(state.kind);
                if (f != null) {
                    f.draw(poseStack, sink, state, life);
                }
            }
        }

        if (oriented) {
            poseStack.popPose();
        }
    }

    // ----- Primitive kinds -------------------------------------------------------------------------

    private void sphere(PoseStack ps, VfxDraw.Sink c, float s, float life, int col, int col2, float in) {
        // Growth saturates at a third of the life, so the radius climbs from 0.45s to s early. For
        // example, s = 2 grows from 0.9 to 2.
        float grow = Math.min(1.0f, life * 3.0f);
        float r = s * (0.45f + 0.55f * grow);
        // Quadratic decay: at life 0.5 the fade is 0.25, so the shell's base alpha is 27.5.
        float fade = (1.0f - life) * (1.0f - life);
        int shellA = VfxDraw.ia(110.0f * fade, in);
        int coreA = VfxDraw.ia(170.0f * fade, in);
        if (coreA <= 1) {
            return;
        }
        int shell = VfxColor.argb(shellA, VfxColor.shade(col, 0.7f));
        int hot = VfxColor.argb(coreA, VfxColor.core(col, col2, 0.6f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.sphere(pose, vc, 0.0f, r, 10, 14, shell);                    // faint soft shell
            VfxGeometry.sphere(pose, vc, 0.0f, r * 0.5f, 8, 12, hot);                // hot core
        });
    }

    private void shockRing(PoseStack ps, VfxDraw.Sink c, float s, float life, int col, int col2, float in) {
        float ease = 1.0f - (1.0f - life) * (1.0f - life);                     // ease-out outward
        float rOuter = s * (0.3f + 1.7f * ease);
        // Clamped so the inner radius never goes negative. At life 0 the band runs from 0.02s to
        // 0.3s.
        float rInner = Math.max(0, rOuter - s * 0.28f);                        // a band, not a disc
        int a = VfxDraw.ia(190.0f * (1.0f - life), in);
        if (a <= 1) {
            return;
        }
        int body = VfxColor.argb(a, col);
        int white = VfxColor.argb((int) (a * 0.8f), VfxColor.core(col, col2, 0.5f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.ring(pose, vc, 0.12f, rInner, rOuter, 40, body);
            // Inset by 0.08s on each side and raised slightly above the body ring.
            VfxGeometry.ring(pose, vc, 0.14f, rInner + s * 0.08f, rOuter - s * 0.08f, 40, white);   // bright inner edge
        });
    }

    private void dome(PoseStack ps, VfxDraw.Sink c, float s, float life, int col, int col2, float in) {
        float ease = 1.0f - (1.0f - life) * (1.0f - life);
        float r = s * (0.5f + 0.7f * ease);
        int a = VfxDraw.ia(120.0f * (1.0f - life), in);
        if (a <= 1) {
            return;
        }
        int body = VfxColor.argb(a, col);
        int hot = VfxColor.argb((int) (a * 0.7f), VfxColor.core(col, col2, 0.55f));
        // Hemisphere on +Y: the outer body plus a smaller hot inner shell.
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.dome(pose, vc, 0.05f, r, 9, 18, 0.0f, 0, body);
            VfxGeometry.dome(pose, vc, 0.05f, r * 0.7f, 7, 14, 0.0f, 0, hot);
        });
    }

    private void pillar(PoseStack ps, VfxDraw.Sink c, float s, Vec3 sec, float life, int col, int col2, float in) {
        // Only the y component of secondary is used, as the full pillar height.
        float h = (float) sec.y;
        float grow = Math.min(1.0f, life * 2.5f);
        float curH = h * (0.3f + 0.7f * grow);
        float fade = (1.0f - life) * (1.0f - life);
        int a = VfxDraw.ia(150.0f * fade, in);
        // Also skips a zero or negative height, which would leave no visible column.
        if (a <= 1 || curH <= 0.01f) {
            return;
        }
        int body = VfxColor.argb(a, col);
        int hot = VfxColor.argb(a, VfxColor.core(col, col2, 0.6f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.cylinder(pose, vc, 0.0f, s, curH, s * 0.85f, 18, 0.0f, 0, body);
            VfxGeometry.cylinder(pose, vc, 0.0f, s * 0.45f, curH, s * 0.38f, 14, 0.0f, 0, hot);
        });
    }

    private void beam(PoseStack ps, VfxDraw.Sink c, Vec3 sec, float s, float life, int col, int col2, float in) {
        Vector3f end = new Vector3f((float) sec.x, (float) sec.y, (float) sec.z);
        float fade = 1.0f - life * life;                                       // bright then fading
        int a = VfxDraw.ia(210.0f * fade, in);
        // An end offset shorter than 0.01 blocks has no direction to draw along.
        if (a <= 1 || end.lengthSquared() < 1.0e-4f) {
            return;
        }
        float w = s * (0.9f + 0.3f * (1.0f - life));
        int body = VfxColor.argb(a, col);
        int hot = VfxColor.argb(a, VfxColor.core(col, col2, 0.65f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.beam(pose, vc, end, w, body);
            VfxGeometry.beam(pose, vc, end, w * 0.4f, hot);
        });
    }

    private void crescent(PoseStack ps, VfxDraw.Sink c, float s, float life, int col, int col2, float in) {
        float ease = 1.0f - (1.0f - life) * (1.0f - life);
        float r = s * (0.8f + 0.3f * ease);
        float thick = s * 0.42f * (0.55f + 0.45f * (1.0f - life));              // thins as it fades
        int a = VfxDraw.ia(230.0f * (1.0f - life), in);
        if (a <= 1) {
            return;
        }
        int body = VfxColor.argb(a, col);
        int hot = VfxColor.argb(a, VfxColor.core(col, col2, 0.6f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.crescent(pose, vc, r, thick, CRESCENT_ARC_DEG, 26, body);
            VfxGeometry.crescent(pose, vc, r, thick * 0.4f, CRESCENT_ARC_DEG, 26, hot);
        });
    }

    private void splat(PoseStack ps, VfxDraw.Sink c, float s, float life, int col, int col2, float in) {
        float ease = 1.0f - (1.0f - life) * (1.0f - life);
        float r = s * (0.6f + 0.4f * ease);
        int bodyA = VfxDraw.ia(140.0f * (1.0f - life), in);
        if (bodyA <= 1) {
            return;
        }
        int body = VfxColor.argb(bodyA, col);
        int hot = VfxColor.argb((int) (bodyA * 0.6f), VfxColor.core(col, col2, 0.5f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            VfxGeometry.disc(pose, vc, 0.0f, r, 22, body);
            VfxGeometry.disc(pose, vc, 0.02f, r * 0.55f, 18, hot);
        });
    }

    /**
     * Spacetime portal: a wobbling elliptical disc that eases open and closed and breathes in radius. A dark,
     * depth-tested heart of stacked rings sits under a dark edge ring and three pairs of spinning tendril arms;
     * an additive pass adds a rim glow and counter-rotating wisps.
     */
    private void portal(PoseStack ps, VfxDraw.Sink c, float s, Vec3 sec, float age, float span,
                        int col, int col2, float in) {
        // The opening factor scales the whole silhouette, so the gate grows out of its centre; eased open/close.
        float openRaw = VfxEntity.portalOpen(age, span);
        // Smoothstep: 0.25 maps to about 0.156 and 0.5 stays at 0.5. The ends ease in and out.
        float open = openRaw * openRaw * (3.0f - 2.0f * openRaw);       // smoothstep
        if (open <= 0.02f) {
            return;                                                     // not open enough to draw
        }

        // A zero or negative x in secondary means no stretch was given, so the default is used.
        float ellipse = sec.x > 0.0 ? (float) sec.x : 1.35f;            // ellipse stretch, 1.35 by default
        float b1 = Mth.sin(age * 0.10f);                                // low-frequency breathing carrier
        float breathe = 1.0f + 0.04f * b1 + 0.018f * Mth.sin(age * 0.233f + 1.7f);
        float r = s * open * breathe;

        // Irregular rotation: a base spin plus a slow harmonic, an extra kick while opening and a wind-down while closing.
        float opening = Mth.clamp(1.0f - age / Math.max(1.0f, VfxEntity.portalOpenWindow(span)), 0.0f, 1.0f);
        float closing = Mth.clamp(1.0f - (span - age) / Math.max(1.0f, VfxEntity.portalCloseWindow(span)), 0.0f, 1.0f);
        float spin = age * 0.16f + 0.5f * Mth.sin(age * 0.045f)
                + 2.2f * opening * opening
                - 3.5f * closing * closing * closing;          // close wind-down
        float wob = 0.045f;
        float wobPhase = age * 0.09f;

        // ---- Dark passes: the heart rings (depth-tested), then the edge ring and tendril arms.
        int heartCol = VfxColor.argb(VfxDraw.ia(235.0f * open, in), VfxColor.shade(col, 0.08f));
        int mawCol = VfxColor.argb(VfxDraw.ia(210.0f * open, in), VfxColor.shade(col, 0.16f));
        int inkCol = VfxColor.argb(VfxDraw.ia(230.0f * open, in), VfxColor.shade(col, 0.10f));
        // Same RGB with zero alpha, used as the outer edge so the ring fades out instead of ending
        // hard.
        int inkFade = inkCol & 0x00FFFFFF;
        // Tendril strokes: spiralXY lines from a transparent root to the tip colour, 3 arms offset ~120deg.
        int tipCol = VfxColor.argb(VfxDraw.ia(100.0f * open, in), VfxColor.shade(col, 0.06f));
        int rootCol = tipCol & 0x00FFFFFF;
        // The heart is drawn with a depth-tested type and the edge and arms with a separate type,
        // so the two cannot share a buffer.
        VfxDraw.custom(ps, c, ModRenderTypes.DARK_TRIANGLES_DEPTH, (pose, vc) -> {
            VfxGeometry.annulusXY(pose, vc, 0, 0, r * 0.30f, 48, ellipse, wob, wobPhase, heartCol, heartCol);   // maw core
            VfxGeometry.annulusXY(pose, vc, 0, r * 0.30f, r * 0.62f, 48, ellipse, wob, wobPhase, heartCol, mawCol);
            VfxGeometry.annulusXY(pose, vc, 0, r * 0.62f, r * 0.85f, 48, ellipse, wob, wobPhase, mawCol, mawCol);
            VfxGeometry.annulusXY(pose, vc, 0, r * 0.85f, r * 0.97f, 48, ellipse, wob, wobPhase, mawCol, inkCol);
        });
        VfxDraw.custom(ps, c, ModRenderTypes.DARK_TRIANGLES, (pose, vc) -> {
            VfxGeometry.annulusXY(pose, vc, 0, r * 0.97f, r * 1.10f, 48, ellipse, wob, wobPhase, inkCol, inkFade);
            for (int i = 0; i < 3; i++) {
                // 2.094 is about a third of a turn. The twist adds 0, 0.35 and 1.4 rad, giving
                // bases of spin, spin+2.44 and spin+5.59.
                float armBase = spin + i * 2.094f + 0.35f * i * i;          // evenly offset, with a quadratic twist
                float arm = 4.10f + 0.5f * i;                               // 4.1/4.6/5.1 rad sweeps
                float rArm = r * (0.68f + 0.04f * i);
                float armW = r * (0.105f + 0.012f * i);
                // The copies sit at z = -0.03 and +0.03, so the arms show from both faces.
                for (int side = -1; side <= 1; side += 2) {                 // one copy on each side of the plane
                    VfxGeometry.spiralXY(pose, vc, side * 0.03f, r * 0.10f, rArm, armBase, arm, armW, 26,
                            ellipse, rootCol, tipCol);
                }
            }
        });

        // ---- Additive pass: rim glow and counter-rotating wisps.
        int rimTint = col2 != -1 ? col2 : col;
        // The glow alpha moves opposite to the breathing carrier: its base ranges from 64 to 92
        // before open and intensity.
        int glowA = VfxColor.argb(VfxDraw.ia((78.0f - 14.0f * b1) * open, in), rimTint);
        int glowFade = glowA & 0x00FFFFFF;
        int cometTip = VfxColor.argb(VfxDraw.ia(30.0f * open, in), rimTint);
        int cometTail = cometTip & 0x00FFFFFF;
        // The negative sign turns the wisps against the tendril spin.
        float comet = -age * 0.224f - 0.4f * Mth.sin(age * 0.038f + 0.8f);
        VfxDraw.additive(ps, c, (pose, vc) -> {
            for (int side = -1; side <= 1; side += 2) {
                // rim glow band just inside the dark edge, peaking at r*0.905
                VfxGeometry.annulusXY(pose, vc, side * 0.020f, r * 0.84f, r * 0.905f, 48, ellipse, wob, wobPhase, glowFade, glowA);
                VfxGeometry.annulusXY(pose, vc, side * 0.020f, r * 0.905f, r * 0.96f, 48, ellipse, wob, wobPhase, glowA, glowFade);
                for (int i = 0; i < 2; i++) {
                    float cb = comet + i * Mth.PI;                                         // two wisps half a turn apart
                    VfxGeometry.spiralXY(pose, vc, side * 0.050f, r * 0.15f, r * (0.66f + 0.06f * i), cb,
                            3.5f + 0.6f * i, r * 0.06f, 22, ellipse, cometTail, cometTip);
                }
            }
        });
    }

    private void arc(PoseStack ps, VfxDraw.Sink c, Vec3 sec, float s, float life, float age, int seedBase, int col, int col2, float in) {
        Vector3f end = new Vector3f((float) sec.x, (float) sec.y, (float) sec.z);
        float fade = 1.0f - life * life;
        int a = VfxDraw.ia(165.0f * fade, in);
        if (a <= 1 || end.lengthSquared() < 1.0e-4f) {
            return;
        }
        // The seed steps with age, so the arc re-cracks periodically rather than jittering every frame; seedBase keeps each effect distinct.
        int seed = seedBase * 31 + (int) (age * 0.6f);
        // Roughly one segment per 0.9 blocks, held between 5 and 18. For example, a 10-block arc
        // gets 11 segments, a 3-block arc 5 and a 20-block arc 18.
        int segs = Mth.clamp((int) (end.length() * 1.1f), 5, 18);
        float w = s * (0.9f + 0.4f * (1.0f - life));
        int body = VfxColor.argb(a, col);
        int hot = VfxColor.argb(a, VfxColor.core(col, col2, 0.7f));
        VfxDraw.additive(ps, c, (pose, vc) -> {
            // Both passes share the seed, so the hot core follows the same jagged path as the
            // body.
            VfxGeometry.arc(pose, vc, end, w, segs, 0.11f, seed, body);
            VfxGeometry.arc(pose, vc, end, w * 0.35f, segs, 0.11f, seed, hot);
        });
    }

}

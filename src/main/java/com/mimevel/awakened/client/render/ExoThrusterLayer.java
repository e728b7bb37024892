package com.mimevel.awakened.client.render;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Fully procedural thruster plume drawn while the player is flying.
 * Attaches to the player model—nozzles move when limbs pose; no texture assets.
 */
public final class ExoThrusterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** Blue outer plume → lighter mid plume → near-white hot core. */
    private static final int PLUME = 0x3FA0FF;
    private static final int PLUME_MID = 0x79BDFF;
    private static final int PLUME_CORE = 0xEAF6FF;
    /** Spark-lightning arcs. */
    private static final int CRACKLE = 0x7FC4FF;

    /**
     * Flight speed in m/s at which throttle reaches full.
     */
    private static final float CRUISE_TOP_MS = 34f;

    private enum Limb { LLEG, RLEG, LARM, RARM, BODY }

    /**
     * Emitter in the nozzle part's space. {@code tiltDeg} pitches the plume
     * around X, {@code mouth} is the base radius, {@code size} scales the
     * length and {@code inset} offsets the disc and glow sphere of the larger
     * nozzles.
     */
    private record Nozzle(Limb limb, float x, float y, float z, float tiltDeg, float mouth, float size,
                          float inset) {
    }

    // Twin boot nozzles, two back nozzles and two small arm nozzles.
    private static final Nozzle[] NOZZLES = {
            new Nozzle(Limb.LLEG, 0, 0.7f, -0.03f, 0, 0.13f, 1.0f, 0.05f),
            new Nozzle(Limb.RLEG, 0, 0.7f, -0.03f, 0, 0.13f, 1.0f, 0.05f),
            new Nozzle(Limb.BODY, 0.19f, 0.4f, 0.23f, 10f, 0.068f, 0.75f, 0f),
            new Nozzle(Limb.BODY, -0.19f, 0.4f, 0.23f, 10f, 0.068f, 0.75f, 0f),
            // Arm nozzles: small, short plumes
            new Nozzle(Limb.LARM, 0.094f, 0.656f, 0, 0, 0.11f, 0.45f, 0f),
            new Nozzle(Limb.RARM, -0.094f, 0.656f, 0, 0, 0.11f, 0.45f, 0f),
    };

    public ExoThrusterLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        if (!vis.flying() || player.isInvisible()) {
            return;
        }
        draw(ps, new VfxDraw.Sink(buffers), vis.jet(), vis.afterburner(), vis.sputtering(),
                vis.flightSpeed(), ageInTicks, player.getId());
    }

    /**
     * Draws every nozzle's plume. Throttle is derived from the flight speed in
     * jet mode; sputtering shortens and dims the plume and skips some frames.
     */
    private void draw(PoseStack ps, VfxDraw.Sink sink, boolean jet, boolean afterburner,
                      boolean sputtering, float throttle, float ageInTicks, int entityId) {
        // The parameter named throttle carries flight speed, divided here by the cruise speed. For
        // example, 17 m/s gives t = 0.5, and 34 m/s or more gives 1. Outside jet mode t is always
        // 0.
        float t = jet ? Mth.clamp(throttle / CRUISE_TOP_MS, 0f, 1f) : 0f;
        // With t = 0.5 and no afterburner the length is 0.95. At full throttle with afterburner it
        // is 1.8.
        float length = 0.7f + t * 0.5f + (afterburner ? 0.6f : 0f);
        float girth = 1f + 0.28f * t;
        float glow = 1.3f + t * 0.7f + (afterburner ? 0.2f : 0f);
        float rough = 1f + 0.9f * t;            // turbulence grows with throttle
        // Core and mid layers scale with throttle relative to the outer plume
        float coreR = 0.30f + 0.15f * t;
        float coreL = 0.50f + 0.25f * t;
        float midRScale = 0.62f + 0.06f * t;
        float midLScale = 0.78f + 0.10f * t;
        // Subtle per-entity brightness pulse
        float breathe = 0.92f + 0.08f * Mth.sin(ageInTicks * 0.35f + (entityId & 0xff));

        // Flame-out: thin dim plume with deterministic flicker
        if (sputtering) {
            // Sputtering must scale length and glow here, before the alpha values below read glow.
            length *= 0.45f;
            glow *= 0.4f;
            // The gutter value changes every two ticks. The entity id offsets it so that players
            // do not flicker in step.
            int gutter = (int) (ageInTicks / 2f) + entityId;
            // The top four hash bits masked to two give 0 to 3, so about one two-tick window in
            // four draws nothing.
            if (((gutter * 374761393 >>> 28) & 3) == 0) return;   // drop out for a beat
        }

        // Plume colours lighten toward white as throttle rises (up to 35%).
        int plume = VfxColor.lighten(PLUME, t * 0.35f);
        int plumeMid = VfxColor.lighten(PLUME_MID, t * 0.35f);
        int body = VfxColor.argb(VfxDraw.ia(88 * breathe, glow), plume);
        int mid = VfxColor.argb(VfxDraw.ia(131 * breathe, glow), plumeMid);
        int hot = VfxColor.argb(VfxDraw.ia(200 * breathe, glow), PLUME_CORE);
        int wrapA = VfxDraw.ia(90 * breathe, glow); // flame ribbon alpha

        // The seed changes each whole tick, so the noise in the plume surface reshuffles once per
        // tick.
        int seed = entityId * 31 + (int) ageInTicks;
        // Arcs re-roll every 3 ticks, or every 1.5 ticks with afterburner.
        int arcBeat = (int) (ageInTicks / (afterburner ? 1.5f : 3f));
        int arcColor = VfxColor.argb(VfxDraw.ia(165 * breathe, glow), CRACKLE);
        // Spark arcs: zig-zag jitter grows with throttle
        float wander = 0.22f + 0.15f * t;
        // Shock diamonds need t above 0.55, which is about 18.7 m/s.
        boolean diamonds = t > 0.55f && !sputtering;   // high throttle only: 2-3 gems
        int gemCount = afterburner ? 3 : 2;
        for (int i = 0; i < NOZZLES.length; i++) {
            Nozzle n = NOZZLES[i];
            float r = n.mouth() * girth;
            float l = length * n.size();
            // Each nozzle's transforms must be popped before the next one, or offsets would pile
            // up across nozzles.
            ps.pushPose();
            // The part's current pose applies first, so the nozzle offset is in limb space and
            // follows the animation.
            limbPart(n.limb()).translateAndRotate(ps);
            ps.translate(n.x(), n.y(), n.z());
            if (n.tiltDeg() != 0f) {
                ps.mulPose(Axis.XP.rotationDegrees(n.tiltDeg()));
            }
            // This is an effectively final copy for the lambda, because i keeps changing.
            int idx = i;
            int nz = seed + i * 7;
            // Above t = 0.7 every nozzle arcs on every beat. Below that, i * 5 is odd for odd i,
            // so even and odd nozzles take turns on alternate beats.
            boolean doArc = t > 0.7f || ((arcBeat + i * 5) & 1) == 0;
            // Leg and back nozzles get the full stack; arm nozzles a simple cone.
            boolean signature = n.size() >= 0.75f;
            // Only leg and back nozzles get diamonds, since the arm nozzles have size 0.45.
            boolean gems = diamonds && signature;
            float inset = n.inset();
            VfxDraw.additive(ps, sink, (pose, vc) -> {
                if (signature) {
                    // Bright disc and glow sphere at the nozzle mouth
                    VfxGeometry.disc(pose, vc, inset, r * 0.92f, 12, hot);
                    VfxGeometry.sphere(pose, vc, inset - r * 0.35f, r * 0.75f * (1f + 0.4f * t), 3, 8, hot);
                    // Bell-shaped outer and mid layers plus flame-lick ribbons
                    bellLayer(pose, vc, r, l, r * 0.06f, 12, 0.16f * rough, nz, body);
                    bellLayer(pose, vc, r * midRScale, l * midLScale, r * 0.05f, 10, 0.12f * rough, nz + 7, mid);
                    int licks = afterburner ? 6 : 4;
                    float ribbonPhase = ageInTicks * (0.3f + 0.5f * t) + nz * 0.61f;
                    for (int k = 0; k < licks; k++) {
                        // The idx term rotates the starting angle so the licks on different
                        // nozzles do not line up.
                        double ang = 2 * Math.PI * k / licks + idx * 0.9;
                        float bx = (float) (Math.cos(ang) * r * 0.95f);
                        float bz = (float) (Math.sin(ang) * r * 0.95f);
                        VfxGeometry.flameRibbon(pose, vc, bx, bz, inset, l * 0.55f, r * 0.5f,
                                6, r * 0.55f, ribbonPhase + k * 0.7f, 0.7f, plume, PLUME_CORE, wrapA);
                    }
                    if (afterburner) {
                        // Afterburner: bright beam down the plume axis
                        VfxGeometry.beam(pose, vc, new Vector3f(0, l * 1.1f, 0), r * 0.22f, hot);
                    }
                } else {
                    // Arms: two plain cone layers
                    VfxGeometry.cylinder(pose, vc, 0, r, l, r * 0.06f, 12, 0.16f * rough, nz, body);
                    VfxGeometry.cylinder(pose, vc, 0, r * midRScale, l * midLScale, r * 0.05f, 10, 0.12f * rough, nz + 7, mid);
                }
                // Hot core cone
                VfxGeometry.cylinder(pose, vc, 0, r * coreR, l * coreL, r * 0.03f, 8, 0.08f * rough, nz + 13, hot);
                if (gems) {
                    // Shock diamonds: spheres shrinking down the core
                    float slant = coreL * l;
                    for (int k = 1; k <= gemCount; k++) {
                        // With three gems they sit at 0.25, 0.5 and 0.75 of the core length. Their
                        // radius runs from 0.88 down to 0.64 of 0.42r.
                        VfxGeometry.sphere(pose, vc, slant * 0.25f * k, r * 0.42f * (1f - 0.12f * k), 3, 6, hot);
                    }
                }
                if (doArc) {
                    VfxGeometry.arc(pose, vc, new Vector3f(0, l * 0.9f, 0), r * 0.4f, 3, wander,
                            arcBeat * 131 + idx * 17, arcColor);
                }
            });
            ps.popPose();
        }
    }

    /** One bell layer: widens to 1.25x radius over the first 30% of its length, then tapers to the tip. */
    private static void bellLayer(PoseStack.Pose pose,
                                  VertexConsumer vc, float R, float L,
                                  float tip, int seg, float amp, int seed, int color) {
        float gorge = L * 0.30f;
        // Both segments use R * 1.25 at the join, so the flare meets the taper without a step. For
        // example, L = 1 flares over 0 to 0.3 and tapers from 0.3 to 1.
        VfxGeometry.cylinder(pose, vc, 0, R, gorge, R * 1.25f, seg, amp, seed, color);               // flare
        VfxGeometry.cylinder(pose, vc, gorge, R * 1.25f, L, tip, seg, amp, seed, color);             // taper
    }

    /**
     * Model part a nozzle is attached to, so the plume follows that limb's pose.
     */
    private ModelPart limbPart(Limb limb) {
        return switch (limb) {
            case LLEG -> this.getParentModel().leftLeg;
            case RLEG -> this.getParentModel().rightLeg;
            case LARM -> this.getParentModel().leftArm;
            case RARM -> this.getParentModel().rightArm;
            case BODY -> this.getParentModel().body;
        };
    }

}

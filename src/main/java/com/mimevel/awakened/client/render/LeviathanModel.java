package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.LeviathanEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * LEVIATHAN — a stacked hull on two legs with two independently aiming
 * cannons. Each attack phase drives the pose through an
 * antic → strike → jolt → tremor envelope.
 *
 * <pre>
 *   root ── pelvis · hull_lower › core_seam · hull_upper › sensor_head › visor
 *        · cannon_r · cannon_l · left_thigh › left_shin · right_thigh › right_shin
 * </pre>
 */
public class LeviathanModel extends HierarchicalModel<LeviathanEntity> {

    /**
     * Baked by LeviathanRenderer. Every part name looked up in the constructor must exist in
     * createBodyLayer().
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("awakened", "leviathan"), "main");

    // ── Silhouette constants ──────────────────────────────────────────────
    private static final float FEET_ANCHOR = 24f;

    private final ModelPart root;
    private final ModelPart pelvis, hullLower, hullUpper, coreSeam;
    private final ModelPart sensorHead;
    private final ModelPart cannonR, cannonL;
    private final ModelPart leftThigh, rightThigh, leftShin, rightShin;

    /**
     * Part names must match createBodyLayer() exactly, because a missing name makes getChild
     * throw. core_seam, sensor_head and the shins are children, so they are looked up on their
     * parents.
     */
    public LeviathanModel(ModelPart root) {
        this.root = root;
        pelvis     = root.getChild("pelvis");
        hullLower  = root.getChild("hull_lower");
        hullUpper  = root.getChild("hull_upper");
        coreSeam   = hullLower.getChild("core_seam");
        sensorHead = hullUpper.getChild("sensor_head");
        cannonR    = root.getChild("cannon_r");
        cannonL    = root.getChild("cannon_l");
        rightThigh = root.getChild("right_thigh");
        leftThigh  = root.getChild("left_thigh");
        rightShin  = rightThigh.getChild("right_shin");
        leftShin   = leftThigh.getChild("left_shin");
    }

    // ── Geometry (256×256 texture) ───────────────────────────────────────

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The offsets below also appear in setupAnim, so change them together. Stacked against the
        // root: pelvis spans -34..-24, hull_lower -52..-34 and hull_upper -68..-52.
        root.addOrReplaceChild("pelvis",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-15f, -10f, -8f, 30, 10, 16),
                PartPose.offset(0, -24f, 0));

        PartDefinition hullLower = root.addOrReplaceChild("hull_lower",
                CubeListBuilder.create().texOffs(0, 30)
                        .addBox(-19f, -18f, -11f, 38, 18, 22),
                PartPose.offset(0, -34f, 0));
        hullLower.addOrReplaceChild("core_seam",
                CubeListBuilder.create().texOffs(120, 0)
                        .addBox(-4f, -16f, -12f, 8, 14, 2), PartPose.ZERO);

        PartDefinition hullUpper = root.addOrReplaceChild("hull_upper",
                CubeListBuilder.create().texOffs(0, 72)
                        .addBox(-22f, -16f, -12f, 44, 16, 24),
                PartPose.offset(0, -52f, 0));
        PartDefinition sensor = hullUpper.addOrReplaceChild("sensor_head",
                CubeListBuilder.create().texOffs(0, 114)
                        .addBox(-7f, -10f, -8f, 14, 10, 8),
                PartPose.offset(0, -16f, -3f));
        sensor.addOrReplaceChild("visor",
                CubeListBuilder.create().texOffs(60, 114)
                        .addBox(-6f, -7f, -9f, 12, 3, 1), PartPose.ZERO);

        // Cannons (own root bones — they traverse independently).
        root.addOrReplaceChild("cannon_r", cannonBarrel(false),
                PartPose.offsetAndRotation(-12f, -60f, 8f, -0.5f, 0f, 0f));
        // The cannons are root children, so bodyDip and the hull bob never move them, while root
        // tilt does. The -0.5 pitch equals cannonRestX in setupAnim.
        root.addOrReplaceChild("cannon_l", cannonBarrel(true),
                PartPose.offsetAndRotation(12f, -60f, 8f, -0.5f, 0f, 0f));

        // The thigh starts at -24, and 12 of thigh plus 12 of shin end at 0, so the feet sit on
        // the root origin.
        PartDefinition rThigh = root.addOrReplaceChild("right_thigh",
                CubeListBuilder.create().texOffs(180, 60)
                        .addBox(-6f, 0f, -6f, 12, 12, 12), PartPose.offset(-10f, -24f, 0f));
        rThigh.addOrReplaceChild("right_shin",
                CubeListBuilder.create().texOffs(180, 90)
                        .addBox(-7f, 0f, -7f, 14, 12, 14), PartPose.offset(0f, 12f, 0f));
        PartDefinition lThigh = root.addOrReplaceChild("left_thigh",
                CubeListBuilder.create().texOffs(180, 60).mirror()
                        .addBox(-6f, 0f, -6f, 12, 12, 12), PartPose.offset(10f, -24f, 0f));
        lThigh.addOrReplaceChild("left_shin",
                CubeListBuilder.create().texOffs(180, 90).mirror()
                        .addBox(-7f, 0f, -7f, 14, 12, 14), PartPose.offset(0f, 12f, 0f));

        // Must match the pixel size of leviathan.png.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * mirror() is set before any box is added, so it applies to all three boxes. Breech, barrel
     * and muzzle stack along -Y, so xRot tilts the whole barrel about the breech.
     */
    private static CubeListBuilder cannonBarrel(boolean mirror) {
        CubeListBuilder b = CubeListBuilder.create();
        if (mirror) b.mirror();
        return b.texOffs(120, 30).addBox(-5f, -2f, -5f, 10, 10, 10)
                .texOffs(120, 52).addBox(-4f, -26f, -4f, 8, 24, 8)
                .texOffs(160, 30).addBox(-5f, -30f, -5f, 10, 5, 10);
    }

    // ── The shared progress curve ────────────────────────────────────────

    /**
     * Phase progress advanced by the partial tick over the phase's total
     * length, capped at 1. Phases 1/2 are measured against the cannons that
     * are still alive (state below 3).
     */
    public static float smoothedPhaseProgress(float progress, byte phase,
                                              byte escalation, byte cannonR, byte cannonL,
                                              float partialTick) {
        // State 3 or higher counts as destroyed. setupAnim derives its sweep segments the same
        // way, so both compute the same total.
        int alive = (cannonR < 3 ? 1 : 0) + (cannonL < 3 ? 1 : 0);
        // Each total must equal windup plus strike in the matching AnimEnvelopes.Phases.of call in
        // setupAnim. Phase 3 uses 30 = 20 + 10.
        int total = switch (phase) {
            case 1 -> LeviathanEntity.salvoWindupTicks(escalation) + 12;
            case 2 -> LeviathanEntity.beamWindupTicks(escalation)
                    + LeviathanEntity.beamSweepTicks(alive);
            case 3 -> 30;
            default -> 0;
        };
        if (total <= 0) return progress;               // no timed phase: nothing to smooth
        // For example, total 40, progress 0.5 and partial tick 0.5 give 0.5 + 0.5/40 = 0.5125.
        return Math.min(1f, progress + partialTick / total);
    }

    // ── Animation ─────────────────────────────────────────────────────────

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(LeviathanEntity body, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        float swing        = limbSwing;
        float speed        = Math.min(limbSwingAmount, 1f);
        float time         = ageInTicks;
        float lookYaw      = netHeadYaw;                          // degrees
        float attackProgress = body.getAttackAnim(Mth.frac(ageInTicks));

        byte phase      = body.getPhase();
        byte escalation = body.getEscalation();
        byte stateR     = body.getCannonState(0);
        byte stateL     = body.getCannonState(1);
        float p         = smoothedPhaseProgress(body.getPhaseProgress(), phase,
                escalation, stateR, stateL, Mth.frac(ageInTicks));
        // Adding the partial tick keeps the death motion smooth between ticks. The value stays 0
        // while alive.
        float deathTime = body.deathTime > 0 ? body.deathTime + Mth.frac(ageInTicks) : 0f;
        boolean brokenR = stateR >= 3;
        boolean brokenL = stateL >= 3;

        // ── Accumulators (radians / model units) ───────────────────────
        float rootX = 0f, rootZ = Mth.cos(time * 0.04f) * 0.03f, rootYDrop = 0f;
        float bodyDip = 0f, hullUpperZ = 0f, sensorPitch = 0f;
        float thighSplay = 0f;
        float cannonRestX = -0.5f;

        // ── Idle life
        hullUpper.y = -52f + Mth.cos(time * 0.06f) * 0.6f;

        // Alternating gait: thighs swing opposite, knees bend only forward.
        leftThigh.xRot = Mth.cos(swing * 0.5f) * 0.5f * speed;
        // A π offset puts the right leg half a cycle behind the left.
        rightThigh.xRot = Mth.cos(swing * 0.5f + (float) Math.PI) * 0.5f * speed;
        // max(0, …) keeps the knee bending forward only. The +1 rad lets the shin lag the thigh.
        leftShin.xRot = Math.max(0f, Mth.cos(swing * 0.5f + 1f)) * 0.3f * speed;
        rightShin.xRot = Math.max(0f, Mth.cos(swing * 0.5f + (float) Math.PI + 1f)) * 0.3f * speed;
        // netHeadYaw is in degrees. The head follows only 40% of it.
        sensorHead.yRot = lookYaw * Mth.DEG_TO_RAD * 0.4f;

        // Cannons: rest pitch with a slight opposing sway, then ride the
        // antic → strike → jolt → tremor envelope through an attack.
        float cRotX = cannonRestX;
        float cRotZ =  Mth.sin(time * 0.05f) * 0.03f;
        float cRotY = 0f;
        float cLotX = cannonRestX;
        float cLotZ = -Mth.sin(time * 0.05f) * 0.03f;
        float cLotY = 0f;

        if (phase == 1) {
            // PHASE 1 — SALVO: wind back, fall forward on the shot, tremor.
            var env = AnimEnvelopes.Phases.of(
                    LeviathanEntity.salvoWindupTicks(escalation), 12);
            float a = AnimEnvelopes.antic(env, p);
            float s = AnimEnvelopes.strike(env, p);
            float j = AnimEnvelopes.jolt(env, p, 2);
            float tremor = AnimEnvelopes.tremor(env, p, time, 0.025f);

            // At full antic (a = 1) the pitch is -0.5 - 1.1 = -1.6 rad, before the strike and jolt
            // pull it forward.
            float pitch = cannonRestX - 1.1f * a + 0.2f * s - 0.45f * j;
            if (!brokenR) {
                cRotX = pitch;
                // The right cannon gets +tremor and the left -tremor, so the pair shakes mirrored.
                // A broken cannon is skipped here and posed later.
                cRotZ += tremor;
            }
            if (!brokenL) {
                cLotX = pitch;
                cLotZ -= tremor;
            }
            rootX += 0.04f * a + 0.05f * j;             // weight rocks back, settles forward
            hullUpper.y += 1.2f * j;                    // the shot's jolt through the hull
        } else if (phase == 2) {
            // PHASE 2 — BEAM: raise the barrels, then sweep the arc in model
            // space (split across whatever cannons survive) with a shudder.
            int segments = (brokenR ? 0 : 1) + (brokenL ? 0 : 1);
            var env = AnimEnvelopes.Phases.of(
                    LeviathanEntity.beamWindupTicks(escalation),
                    LeviathanEntity.beamSweepTicks(segments));
            float a = AnimEnvelopes.antic(env, p);
            float s = AnimEnvelopes.strike(env, p);
            float tremor = AnimEnvelopes.tremor(env, p, time, 0.02f);
            boolean sweeping = p >= env.hitFrac();

            float aim = sweeping ? 1f : Math.min(1f, a + s);
            float restOfAim = cannonRestX + 0.7f * aim + 0.1f * s;
            float cYaw = 0f, recoil = 0f;
            if (sweeping) {
                // ps runs 0..1 over the sweep, and max() avoids dividing by zero when hitFrac is
                // 1. For hitFrac 0.5 and p 0.75, ps is 0.5 and cYaw is 0, the centre of the arc.
                float ps = (p - env.hitFrac()) / Math.max(1e-4f, 1f - env.hitFrac());
                float arcRad = (float) Math.toRadians(
                        LeviathanEntity.beamArcDegrees(segments));
                // ps 0 gives -arc/2 and ps 1 gives +arc/2.
                cYaw = (ps - 0.5f) * arcRad;            // sweep the arc in model space
                recoil = Mth.sin(time * 1.4f) * 0.03f;  // sustained-emission shudder
            }
            if (!brokenR) {
                cRotX = restOfAim;
                cRotZ += sweeping ? recoil : tremor;
                cRotY = cYaw;
            }
            if (!brokenL) {
                cLotX = restOfAim;
                // During the sweep both cannons share one recoil sign. Before it, the tremor stays
                // mirrored.
                cLotZ += sweeping ? recoil : -tremor;
                cLotY = cYaw;
            }
            sensorPitch += 0.12f * a;                   // sensor dips during the charge
            rootX -= 0.03f * s;
        } else if (phase == 3) {
            // PHASE 3 — crouch on the antic, rise on the strike, jolt the body.
            var env = AnimEnvelopes.Phases.of(20, 10);
            float a = AnimEnvelopes.antic(env, p);
            float s = AnimEnvelopes.strike(env, p);
            float j = AnimEnvelopes.jolt(env, p, 2);

            // Positive Y is down in model space, so a positive dip lowers the body.
            bodyDip = 8f * a - 1.5f * s;                // crouch, then push back up
            hullUpperZ += AnimEnvelopes.tremor(env, p, time, 0.02f);
            rootX += 0.05f * a - 0.08f * s;             // crouch back / brace forward
            rootYDrop += 2f * j;                        // small full-body commit
            if (!brokenR) cRotX -= 0.2f * j;
            if (!brokenL) cLotX -= 0.2f * j;
        }

        // Damaged cannon (state 2): sags and shakes.
        if (stateR == 2) {
            cRotX += 0.3f + Mth.sin(time * 1.7f) * 0.09f;
            cRotZ += 0.12f;
        }
        if (stateL == 2) {
            cLotX += 0.3f + Mth.sin(time * 1.7f) * 0.09f;
            cLotZ -= 0.12f;
        }
        // Destroyed cannon: hangs limp in a fixed pose.
        if (brokenR) { cRotX = 1.2f; cRotZ = -0.5f; cRotY = 0f; }
        if (brokenL) { cLotX = 1.2f; cLotZ = 0.5f; cLotY = 0f; }

        // Melee swing leans the whole body forward.
        if (attackProgress > 0f) {
            rootX -= 0.18f * Mth.sin(attackProgress * (float) Math.PI);
        }

        // High escalation: drawn forward, live cannons jitter.
        if (escalation >= 3) {
            rootX -= 0.12f;
            if (!brokenR) cRotZ  += Mth.sin(time * 0.4f) * 0.06f;
            if (!brokenL) cLotZ -= Mth.sin(time * 0.4f) * 0.06f;
        }

        // Death (dying entity or phase 4)
        if (deathTime > 0f || phase == 4) {
            float d = Math.max(0f, deathTime);

            hullUpper.y = -52f;
            rootX = hullUpperZ = bodyDip = 0f;

            // Sensor tips forward over the first 20 ticks.
            float crumple = Math.min(1f, d / 20f);
            sensorPitch = 0.5f * crumple;
            // Cannons droop, then each kicks up on its own beat and settles back.
            float droop = Mth.lerp(crumple, cannonRestX, 0.2f);
            // The right kick peaks at tick 20 and fades by 35, and the left runs 45–60. At d =
            // 27.5, kickR is 0.5, halfway between droop and -1.2.
            float kickR = d >= 20f ? Math.max(0f, 1f - (d - 20f) / 15f) : 0f;
            float kickL = d >= 45f ? Math.max(0f, 1f - (d - 45f) / 15f) : 0f;
            cRotX = Mth.lerp(kickR, brokenR ? 0.9f : droop, -1.2f);
            cLotX = Mth.lerp(kickL, brokenL ? 0.9f : droop, -1.2f);
            cRotZ = brokenR ? -0.35f : 0f; cRotY = 0f;
            cLotZ = brokenL ? 0.35f : 0f; cLotY = 0f;

            // Late list: the body tips, sinks and the legs splay.
            float slump   = Mth.clamp((d - 70f) / 20f, 0f, 1f);
            rootZ          = 0.18f * slump;
            rootYDrop += 6f * slump;
            thighSplay     = 0.15f * slump;
        }

        // ── Assembly ───────────────────────────────────────────────────────
        root.y    = FEET_ANCHOR + rootYDrop;
        root.xRot = rootX;
        root.zRot = rootZ;
        // One dip moves pelvis and both hull sections together.
        pelvis.y = -24f + bodyDip;
        hullLower.y = -34f + bodyDip;
        // += keeps the bob and jolt set earlier in this frame.
        hullUpper.y += bodyDip;
        hullUpper.zRot = hullUpperZ;
        sensorHead.xRot = sensorPitch;
        leftThigh.zRot = thighSplay;
        rightThigh.zRot = -thighSplay;

        // All six cannon rotations are written every frame, so no pose carries over from the last
        // one.
        cannonR.xRot = cRotX;
        cannonR.yRot = cRotY;
        cannonR.zRot = cRotZ;
        cannonL.xRot = cLotX;
        cannonL.yRot = cLotY;
        cannonL.zRot = cLotZ;
    }
}

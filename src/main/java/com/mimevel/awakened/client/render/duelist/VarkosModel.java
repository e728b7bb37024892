package com.mimevel.awakened.client.render.duelist;

import com.mimevel.awakened.client.render.AnimEnvelopes;
import com.mimevel.awakened.content.entity.duelist.VarkosEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Varkos's full-body humanoid model: a lean duelist built from cuboids.
 *
 * <p>Geometry is laid out in a neutral rest pose whose feet sit at model-Y 24, so the feet land on the entity
 * origin. The torso chain hangs from a {@code pelvis} and the legs hang from the root.
 *
 * <p>Motion is procedural and state-driven: an idle (flywheel spin, breathing bob, cloak sway) plus a walk cycle
 * always run, and several {@link VarkosEntity} actions each get their own pose layered on top.
 */
public class VarkosModel extends HierarchicalModel<VarkosEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("awakened", "varkos"), "main");

    /** Feet-at-origin: every part is baked relative to this ground line. */
    private static final float FEET_ANCHOR = 24.0F;
    private static final float DEG = Mth.DEG_TO_RAD;
    private static final float PI = (float) Math.PI;
    private static final int HALO_SEGMENTS = 8;

    /** Flywheel hub layout, shared by the bake ({@code createBodyLayer}) and the idle spin. */
    private static final float HALO_Y = -15.0F;
    private static final float HALO_Z = 1.5F;
    private static final float HALO_RADIUS = 5.5F;
    private static final float HALO_TILT = 72.0F * DEG;
    /**
     * At 0.02 rad per tick the hub makes a full turn about every 314 ticks.
     */
    private static final float HALO_SPIN = 0.02F;

    /**
     * Baked into the sheath and restored each frame in setupAnim; both read this constant.
     */
    private static final float SHEATH_XROT = 1.35F;
    private static final float IAI_DASH_TICKS = 10.0F;   // lunge span
    private static final float FLURRY_TICKS = 30.0F;     // signature flurry span
    /**
     * Baked into the lower cloak and restored each frame in setupAnim; both read this constant.
     */
    private static final float CLOAK_HEM_TILT = 8.0F * DEG;
    private static final float HAMMER_REACH_END = 0.45F;
    private final ModelPart root;
    private final ModelPart pelvis;
    private final ModelPart abdomen;
    private final ModelPart chest;
    private final ModelPart head;
    private final ModelPart flywheelHub;
    private final ModelPart[] haloSegments = new ModelPart[HALO_SEGMENTS];
    private final ModelPart armBladePauldron;
    private final ModelPart armBladeUpper;
    private final ModelPart armBladeFore;
    private final ModelPart armBladeHand;
    private final ModelPart armOffUpper;
    private final ModelPart armOffFore;
    private final ModelPart armOffPalm;
    private final ModelPart cloakUpper;
    private final ModelPart cloakLower;
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;
    private final ModelPart rightShin;
    private final ModelPart leftShin;
    private final ModelPart daggerStowedL;
    private final ModelPart daggerStowedR;
    private final ModelPart daggerMain;
    private final ModelPart daggerOff;
    private final ModelPart sheath;
    private final ModelPart katanaHilt;
    private final ModelPart katanaDrawn;
    private final ModelPart hammerStowed;
    private final ModelPart hammerDrawn;
    private float cloakLagYaw = 0.0F;

    /**
     * The child names must match those created in createBodyLayer exactly.
     */
    public VarkosModel(ModelPart root) {
        this.root = root;
        this.pelvis = root.getChild("pelvis");
        this.abdomen = this.pelvis.getChild("abdomen");
        this.chest = this.abdomen.getChild("chest");
        this.head = this.chest.getChild("head");
        this.flywheelHub = this.chest.getChild("flywheel_hub");
        for (int i = 0; i < HALO_SEGMENTS; i++) {
            this.haloSegments[i] = this.flywheelHub.getChild("flywheel_seg_" + i);
        }
        this.armBladePauldron = this.chest.getChild("arm_blade_pauldron");
        this.armBladeUpper = this.armBladePauldron.getChild("arm_blade_upper");
        this.armBladeFore = this.armBladeUpper.getChild("arm_blade_fore");
        this.armBladeHand = this.armBladeFore.getChild("arm_blade_hand");
        this.armOffUpper = this.chest.getChild("arm_off_upper");
        this.armOffFore = this.armOffUpper.getChild("arm_off_fore");
        this.armOffPalm = this.armOffFore.getChild("arm_off_palm");
        this.cloakUpper = this.chest.getChild("cloak_upper");
        this.cloakLower = this.pelvis.getChild("cloak_lower");
        this.rightThigh = root.getChild("right_thigh");
        this.leftThigh = root.getChild("left_thigh");
        this.rightShin = this.rightThigh.getChild("right_shin");
        this.leftShin = this.leftThigh.getChild("left_shin");
        this.daggerStowedL = this.pelvis.getChild("dagger_stowed_l");
        this.daggerStowedR = this.pelvis.getChild("dagger_stowed_r");
        this.sheath = this.pelvis.getChild("sheath");
        this.katanaHilt = this.sheath.getChild("katana_hilt");
        this.hammerStowed = this.chest.getChild("hammer_stowed");
        this.daggerMain = this.armBladeHand.getChild("dagger_main");
        this.katanaDrawn = this.armBladeHand.getChild("katana_drawn");
        this.hammerDrawn = this.armBladeHand.getChild("hammer_drawn");
        this.daggerOff = this.armOffFore.getChild("dagger_off");
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- spine / torso (pivots are joints; parts hang from their pivot) ----
        PartDefinition pelvis = root.addOrReplaceChild("pelvis",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4f, -5f, -2.5f, 8f, 5f, 5f),
                PartPose.offset(0f, -19f, 0f));
        PartDefinition abdomen = pelvis.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(28, 0).addBox(-3.5f, -5f, -2f, 7f, 5f, 4f),
                PartPose.offset(0f, -5f, 0f));
        PartDefinition chest = abdomen.addOrReplaceChild("chest",
                CubeListBuilder.create().texOffs(0, 12).addBox(-4.5f, -7f, -2.5f, 9f, 7f, 5f),
                PartPose.offset(0f, -5f, 0f));
        PartDefinition head = chest.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 30).addBox(-3.5f, -7f, -3.5f, 7f, 7f, 7f),
                PartPose.offset(0f, -7f, 0f));
        // visor strip across the face
        head.addOrReplaceChild("visor",
                CubeListBuilder.create().texOffs(56, 30).addBox(-3f, -5.5f, -3.6f, 6f, 1f, 1f),
                PartPose.ZERO);

        // ---- halo flywheel: hub + 8 segments in a ring, the hub tilted back ----
        PartDefinition flywheelHub = chest.addOrReplaceChild("flywheel_hub",
                CubeListBuilder.create().texOffs(60, 0).addBox(-1.5f, -1.5f, -1f, 3f, 3f, 2f),
                PartPose.offsetAndRotation(0f, HALO_Y, HALO_Z, HALO_TILT, 0f, 0f));
        float radius = HALO_RADIUS;
        for (int i = 0; i < HALO_SEGMENTS; i++) {
            // Each segment sits 2π/8 (45°) further round; the 8 matches HALO_SEGMENTS. Segment 0
            // lands at (0, -5.5) at the top and segment 2 at (5.5, 0). Rolling each segment by its
            // own angle keeps it square to the ring.
            float a = (float) (i * 2.0 * Math.PI / 8.0);
            float cx = Mth.sin(a) * radius;
            float cy = -Mth.cos(a) * radius; // -Y is up in model space
            flywheelHub.addOrReplaceChild("flywheel_seg_" + i,
                    CubeListBuilder.create().texOffs(70 + i * 6, 0).addBox(-1f, -1f, -0.5f, 2f, 2f, 1f),
                    PartPose.offsetAndRotation(cx, cy, 0f, 0f, 0f, a));
        }

        // ---- blade arm (right / -X): pauldron shoulder → upper arm → forearm → fist ----
        PartDefinition armBladePauldron = chest.addOrReplaceChild("arm_blade_pauldron",
                CubeListBuilder.create().texOffs(0, 56).addBox(-3f, -2.5f, -3f, 6f, 5f, 6f),
                PartPose.offset(-7.5f, -5.5f, 0f));
        PartDefinition armBladeUpper = armBladePauldron.addOrReplaceChild("arm_blade_upper",
                CubeListBuilder.create().texOffs(0, 68).addBox(-2f, 0f, -2f, 4f, 9f, 4f),
                PartPose.offset(0f, 2.5f, 0f));
        PartDefinition armBladeFore = armBladeUpper.addOrReplaceChild("arm_blade_fore",
                CubeListBuilder.create().texOffs(0, 82).addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(0f, 9f, 0f));
        // gauntleted fist at the wrist; the drawn weapons attach here
        PartDefinition armBladeHand = armBladeFore.addOrReplaceChild("arm_blade_hand",
                CubeListBuilder.create().texOffs(18, 56).addBox(-1.5f, 0f, -1.5f, 3f, 3f, 3f),
                PartPose.offset(0f, 8f, 0f));

        // ---- off arm (left / +X): lean upper arm → forearm → palm ----
        PartDefinition armOffUpper = chest.addOrReplaceChild("arm_off_upper",
                CubeListBuilder.create().texOffs(25, 56).addBox(-1.5f, 0f, -1.5f, 3f, 9f, 3f),
                PartPose.offset(7.5f, -5f, 0f));
        PartDefinition armOffFore = armOffUpper.addOrReplaceChild("arm_off_fore",
                CubeListBuilder.create().texOffs(25, 68).addBox(-1.5f, 0f, -1.5f, 3f, 8f, 3f),
                PartPose.offset(0f, 9f, 0f));
        // small hand plate
        armOffFore.addOrReplaceChild("arm_off_palm",
                CubeListBuilder.create().texOffs(25, 82).addBox(-2f, 0f, -0.5f, 4f, 4f, 1f),
                PartPose.offset(0f, 8f, 0f));

        // ---- cloak: two sway-able panels (chest strip + pelvis strip), drawn flat behind ----
        chest.addOrReplaceChild("cloak_upper",
                CubeListBuilder.create().texOffs(72, 40).addBox(-4f, 0f, -0.5f, 8f, 11f, 1f),
                PartPose.offset(0f, -7f, 2.9f));
        pelvis.addOrReplaceChild("cloak_lower",
                CubeListBuilder.create().texOffs(92, 40).addBox(-4f, 0f, -0.5f, 8f, 13f, 1f),
                PartPose.offsetAndRotation(0f, -6f, 2.9f, CLOAK_HEM_TILT, 0f, 0f));

        // ---- legs: hang from the root, thigh → shin → boot ----
        PartDefinition rightThigh = root.addOrReplaceChild("right_thigh",
                CubeListBuilder.create().texOffs(50, 0).addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(-2.5f, -19f, 0f));
        // Thigh 8, shin 8 and boot 3 make 19, matching the -19 hip offset. The boot sole therefore
        // lands on root's own y, which setupAnim sets to FEET_ANCHOR.
        rightThigh.addOrReplaceChild("right_shin",
                CubeListBuilder.create().texOffs(50, 14).addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(0f, 8f, 0f));
        // The boot is not kept as a field; it follows the shin.
        rightThigh.getChild("right_shin").addOrReplaceChild("right_boot",
                CubeListBuilder.create().texOffs(50, 28).addBox(-2.5f, 0f, -3f, 5f, 3f, 6f),
                PartPose.offset(0f, 8f, 0f));

        PartDefinition leftThigh = root.addOrReplaceChild("left_thigh",
                CubeListBuilder.create().texOffs(50, 0).mirror().addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(2.5f, -19f, 0f));
        leftThigh.addOrReplaceChild("left_shin",
                CubeListBuilder.create().texOffs(50, 14).mirror().addBox(-2f, 0f, -2f, 4f, 8f, 4f),
                PartPose.offset(0f, 8f, 0f));
        leftThigh.getChild("left_shin").addOrReplaceChild("left_boot",
                CubeListBuilder.create().texOffs(50, 28).mirror().addBox(-2.5f, 0f, -3f, 5f, 3f, 6f),
                PartPose.offset(0f, 8f, 0f));

        // ---- weapons / props ----
        // stowed daggers: one per hip, on the pelvis
        addDagger(pelvis, "dagger_stowed_l", 2.9f, -4f, -2.4f, 0.38f);
        // Negative x and zRot mirror the left hip dagger.
        addDagger(pelvis, "dagger_stowed_r", -2.9f, -4f, -2.4f, -0.38f);
        // sheathed katana slung on the hip, on the pelvis so it stays on the body whatever the arms do
        PartDefinition sheath = pelvis.addOrReplaceChild("sheath",
                CubeListBuilder.create().texOffs(22, 102).addBox(-1f, -1f, -1.5f, 2f, 12f, 3f, new CubeDeformation(0.25f)),
                PartPose.offsetAndRotation(5.0f, -0.5f, -0.5f, SHEATH_XROT, 0.25f, 0.1f));
        sheath.addOrReplaceChild("katana_hilt",
                CubeListBuilder.create().texOffs(6, 102).addBox(-0.5f, -6f, -0.5f, 1f, 5f, 1f, new CubeDeformation(0.3f))
                        .texOffs(6, 96).addBox(-2f, -1.2f, -1.5f, 4f, 1f, 3f, new CubeDeformation(0.15f)),
                PartPose.ZERO);
        // stowed hammer slung across the back, on the chest
        chest.addOrReplaceChild("hammer_stowed",
                CubeListBuilder.create().texOffs(34, 102).addBox(-1f, -11f, -1f, 2f, 24f, 2f) // the haft
                        .texOffs(44, 102).addBox(-2.5f, -14.5f, -3.5f, 5f, 4f, 7f),            // the head
                PartPose.offsetAndRotation(0.5f, -0.5f, 4.5f, 0f, 0f, -0.66f));

        // drawn daggers — one in each hand, hidden until drawn
        addDagger(armBladeHand, "dagger_main", 0f, 1.5f, 0f, 0f);
        // This hangs from the forearm, 0.5 past its 8-long box where the palm begins, rather than
        // from the palm part.
        addDagger(armOffFore, "dagger_off", 0f, 8.5f, 0f, 0f);
        // drawn katana in the blade hand
        armBladeHand.addOrReplaceChild("katana_drawn",
                CubeListBuilder.create().texOffs(0, 96).addBox(-1f, 2f, -0.5f, 2f, 22f, 1f)        // blade
                        .texOffs(6, 96).addBox(-2f, 1f, -1.5f, 4f, 1f, 3f),                        // tsuba guard
                PartPose.ZERO);
        // drawn hammer in the blade hand, head hanging below the fist
        armBladeHand.addOrReplaceChild("hammer_drawn",
                CubeListBuilder.create().texOffs(34, 102).addBox(-1f, -7f, -1f, 2f, 24f, 2f)  // the haft
                        .texOffs(44, 102).addBox(-2.5f, 13.5f, -3.5f, 5f, 4f, 7f),            // the head, hanging down
                PartPose.offset(0f, 1.5f, 0f));

        // Every texOffs above must fit this 128 by 128 sheet.
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static void addDagger(PartDefinition parent, String name, float x, float y, float z, float zRot) {
        parent.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(12, 102).addBox(-0.5f, 0f, -0.5f, 1f, 8f, 1f)      // blade
                        .texOffs(12, 114).addBox(-1.5f, -1f, -0.5f, 3f, 1f, 1f),                   // guard
                PartPose.offsetAndRotation(x, y, z, 0f, 0f, zRot));
    }

    @Override
    public void setupAnim(VarkosEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitchDeg) {
        float ws = limbSwing;                    // walk-cycle phase
        // The clamp stops fast movement from pushing the swing past its full amplitude.
        float wa = Math.min(limbSwingAmount, 1f); // walk amount
        float age = ageInTicks;

        byte action = entity.getAction();
        float p = entity.getActionProgress();
        // Masking keeps only the low eight bits, so the span is always 0 to 255. A negative byte
        // reads as its unsigned value, for example -56 as 200.
        int windupT = entity.getMoveWindup() & 0xFF;
        int recoverT = entity.getMoveRecover() & 0xFF;
        byte weaponS = entity.getWeapon();
        // death timer: 0 while alive, otherwise deathTime plus the partial tick
        float dp = entity.deathTime > 0 ? entity.deathTime + Mth.frac(ageInTicks) : 0f;

        // ---- reset every part to neutral ----
        root.y = FEET_ANCHOR;
        root.xRot = 0f;
        root.zRot = 0f;
        pelvis.xRot = 0f;
        pelvis.zRot = 0f;
        pelvis.yRot = 0f;
        abdomen.xRot = 0f;
        abdomen.zRot = 0f;
        chest.xRot = 0f;
        chest.yRot = 0f;
        chest.zRot = 0f;
        head.xRot = 0f;
        head.yRot = 0f;
        armBladePauldron.zRot = 0f;
        armBladePauldron.yRot = 0f;
        armBladePauldron.xRot = 0f;
        armBladeUpper.zRot = 0f;
        armBladeUpper.xRot = 0f;
        armBladeFore.xRot = 0f;
        armOffUpper.zRot = 0f;
        armOffUpper.yRot = 0f;
        armOffUpper.xRot = 0f;
        armOffFore.xRot = 0f;
        leftThigh.xRot = 0f;
        rightThigh.xRot = 0f;
        leftThigh.zRot = 0f;
        rightThigh.zRot = 0f;
        leftShin.xRot = 0f;
        rightShin.xRot = 0f;
        cloakUpper.xRot = 0f;
        cloakLower.xRot = CLOAK_HEM_TILT;
        sheath.xRot = SHEATH_XROT;
        flywheelHub.xRot = HALO_TILT;
        flywheelHub.yRot = 0f;

        // An action with a zero windup never counts as acting, so no pose is applied and tick
        // stays 0. Example: progress 0.5 with windup 10 and recover 30 gives tick 20.
        boolean acting = action != 0 && windupT > 0;
        int total = windupT + recoverT;
        float tick = acting ? p * total : 0f;
        // stillness weight: during the iai-dash windup (action 4) the idle sway, breathing and walk cycle ease out
        float still = 0f;
        if (acting && action == 4 && tick < windupT) {
            // This is the same easing as the crouch in poseIaiDash, ramping over min(6, windup/2)
            // ticks (a windup of 8 gives 4). The idle fades out exactly as the crouch comes in, so
            // keep the two formulas equal.
            still = AnimEnvelopes.easeOutCubic(seg(tick, 0f, Math.min(6f, windupT * 0.5f)));
        }

        // ---- LAYER: idle motion (always on) ----
        flywheelHub.zRot = age * HALO_SPIN;                       // slow spin
        // y is assigned, not added, so this bob replaces HALO_Y each frame. It swings 0.5 either
        // side over about 105 ticks.
        flywheelHub.y = HALO_Y + Mth.sin(age * 0.06f) * 0.5f;     // gentle halo bob
        for (int i = 0; i < HALO_SEGMENTS; i++) {
            haloSegments[i].visible = true;
        }
        cloakUpper.visible = true;
        cloakLower.visible = true;

        // cloak lag yaw eases back toward zero while outside the stance
        if (still < 0.5f) {
            // The lag lives on the model rather than the entity. It loses 15% of what is left per
            // setupAnim call, not per tick, for example 0.2, 0.17, 0.1445. It holds its value
            // while still is 0.5 or more.
            this.cloakLagYaw += 0.15f * (0f - this.cloakLagYaw);
        }
        float cloakSway = Mth.sin(age * 0.05f) * 0.04f * (1f - still);
        cloakUpper.yRot = cloakLagYaw + cloakSway;
        cloakLower.yRot = cloakLagYaw + cloakSway * 1.3f;

        float breathe = Mth.sin(age * 0.08f) * 0.25f * (1f - still);
        // Breathing moves root by at most 0.075 (0.25 × 0.3), replacing the reset value.
        root.y = FEET_ANCHOR + breathe * 0.3f;
        root.xRot = 0.04f;

        armBladePauldron.zRot = 0.12f;   // shoulders squared
        armBladeUpper.xRot = 0.15f;
        armOffUpper.zRot = -0.10f;

        // look.
        head.yRot = netHeadYaw * DEG * 0.5f;
        head.xRot = headPitchDeg * DEG * 0.4f;

        // walk cycle (arms counter-swing to the legs)
        wa *= (1f - still);
        // The legs run π apart. Each shin bends only during the positive half of its cosine, 0.8
        // rad behind its thigh, so the shins only ever add forward bend.
        rightThigh.xRot += Mth.cos(ws * 0.6f) * 0.65f * wa;
        leftThigh.xRot += Mth.cos(ws * 0.6f + PI) * 0.65f * wa;
        rightShin.xRot += Math.max(0f, Mth.cos(ws * 0.6f + 0.8f)) * 0.45f * wa;
        leftShin.xRot += Math.max(0f, Mth.cos(ws * 0.6f + PI + 0.8f)) * 0.45f * wa;
        // The blade arm uses the +π phase, the same as the left thigh, which gives the
        // counter-swing.
        armBladePauldron.xRot += Mth.cos(ws * 0.6f + PI) * 0.3f * wa;
        armOffUpper.xRot += Mth.cos(ws * 0.6f) * 0.3f * wa;
        cloakUpper.xRot += 0.18f * wa;
        cloakLower.xRot += 0.30f * wa;

        // ---- LAYER: action poses, then weapon mesh visibility ----
        if (acting) {
            // Action poses add onto the idle and walk values. The death layer runs last because it
            // assigns with =.
            applyAction(action, p, tick, windupT, recoverT, age);
        }
        // This runs even with no action, so the meshes always follow the weapon state.
        applyGear(weaponS, action, tick, windupT, recoverT);

        // ---- LAYER: death pose (overrides the parts it touches) ----
        if (dp > 0f) {
            applyDeath(dp, age);
        }
    }

    /** Drawn weapon meshes show while that weapon is active, the stowed ones otherwise; each draw waits for its move. */
    private void applyGear(byte weaponS, byte action, float tick, int windupT, int recoverT) {
        boolean daggers = weaponS == 1
                && (action != 1 || tick >= windupT * 0.45f);
        boolean katana = weaponS == 2
                && (action != 4 || tick >= windupT);
        boolean hammer = weaponS == 3
                && (action != 9 || windupT <= 0
                    || tick >= hammerGrabTick(windupT, recoverT));
        daggerMain.visible = daggers;
        daggerOff.visible = daggers;
        daggerStowedL.visible = !daggers;
        daggerStowedR.visible = !daggers;
        katanaDrawn.visible = katana;
        katanaHilt.visible = !katana;
        hammerDrawn.visible = hammer;
        hammerStowed.visible = !hammer;
    }

    /** The tick at which the hand grabs the hammer during the slam's raise. */
    private static float hammerGrabTick(int windupT, int recoverT) {
        AnimEnvelopes.Phases ph = AnimEnvelopes.Phases.of(windupT, recoverT);
        float raiseTicks = ph.raiseEnd() * ph.totalTicks();
        // The fraction is the t at which 1 - (1 - t)^3 reaches 0.45, since cbrt(0.55) is about
        // 0.819. With 20 raise ticks the hammer appears near tick 3.6. The 0.55 equals 1 minus
        // HAMMER_REACH_END but is written out here, so changing that constant leaves this tick
        // where it is.
        return raiseTicks * (1f - (float) Math.cbrt(0.55f));
    }

    /** Dispatches the active action to its pose. */
    private void applyAction(byte action, float p, float tick, int windupT, int recoverT, float age) {
        AnimEnvelopes.Phases ph = AnimEnvelopes.Phases.of(windupT, recoverT);
        switch (action) {
            case 1 -> poseDaggerFlurry(ph, p, tick, windupT, recoverT, age);
            // poseIaiDash gets total as windup + recover rather than from Phases.
            case 4 -> poseIaiDash(tick, windupT, windupT + recoverT, age);
            case 9 -> poseHammerSlam(ph, p, tick, age);
            // poseBow is driven by raw progress p, and poseStagger by age alone.
            case 16 -> poseBow(p, age);
            case 18 -> poseStagger(age);
            default -> { }
        }
    }

    /**
     * Dagger flurry: anticipation crouch with a tremor, then a rapid alternating two-handed slash storm, then a
     * forward-leaning breather with both blades held low, easing out in the last ticks.
     */
    private void poseDaggerFlurry(AnimEnvelopes.Phases ph, float p, float tick, int windupT, int recoverT, float age) {
        float a = AnimEnvelopes.antic(ph, p);
        float tr = AnimEnvelopes.tremor(ph, p, age, 0.045f);
        int total = ph.totalTicks();
        // the storm lasts up to FLURRY_TICKS, clamped to the recover span
        float flurryEnd = windupT + Math.min(FLURRY_TICKS, recoverT);
        // the fade into the breather starts at flurryEnd
        float intoBreather = AnimEnvelopes.smooth(seg(tick, flurryEnd, flurryEnd + 5f));
        // storm envelope: fast ramp in, faded out by the breather
        float flurry = seg(tick, windupT, windupT + 2f) * (1f - intoBreather);
        // the two arms slash in opposite phase
        float slashR = Mth.sin(age * 2.6f);
        float slashL = Mth.sin(age * 2.6f + PI);
        // breather envelope: holds, then decays over the last ticks of the move
        float breather = intoBreather * (1f - AnimEnvelopes.smooth(seg(tick, total - 6f, total - 1f)));

        // — anticipation: arms cross and draw back, body turns away and crouches —
        armBladePauldron.xRot += -0.30f * a;
        armBladePauldron.yRot += -0.55f * a;
        armBladePauldron.zRot += 0.40f * a;
        armBladeFore.xRot += -1.25f * a;
        armOffUpper.xRot += -0.30f * a;
        armOffUpper.yRot += 0.55f * a;
        armOffUpper.zRot += -0.40f * a;
        armOffFore.xRot += -1.25f * a;
        pelvis.yRot += -0.22f * a;
        chest.yRot += -0.10f * a;
        chest.xRot += 0.16f * a;
        chest.zRot += tr;
        root.y += 1.8f * a;
        rightShin.xRot += 0.30f * a;
        leftShin.xRot += 0.30f * a;
        rightThigh.xRot += -0.15f * a;
        leftThigh.xRot += -0.15f * a;

        // — flurry: alternating slashes from both arms —
        armBladePauldron.xRot += (-1.05f + 0.95f * slashR) * flurry;
        armBladePauldron.yRot += (-0.25f + 0.45f * Mth.cos(age * 2.6f)) * flurry;
        armBladeFore.xRot += (-0.55f + 0.35f * slashR) * flurry;
        armOffUpper.xRot += (-1.05f + 0.95f * slashL) * flurry;
        armOffUpper.yRot += (0.25f - 0.45f * Mth.cos(age * 2.6f)) * flurry;
        armOffFore.xRot += (-0.55f + 0.35f * slashL) * flurry;
        // the whole body drives the slashes: a twisting lean and a staggered stance
        chest.yRot += Mth.sin(age * 2.6f) * 0.22f * flurry;
        pelvis.yRot += -Mth.sin(age * 2.6f) * 0.07f * flurry;
        chest.xRot += 0.12f * flurry;
        rightThigh.xRot += 0.22f * flurry;
        leftThigh.xRot += -0.22f * flurry;
        rightShin.xRot += 0.18f * flurry;
        leftShin.xRot += 0.30f * flurry;
        root.y += 1.2f * flurry;

        // — breather: both blades brought low out front, the body leaning forward —
        float heave = Mth.sin(age * 0.5f) * 0.07f; // heavy breathing
        armBladePauldron.xRot += 0.30f * breather;
        armBladePauldron.zRot += 0.55f * breather;
        armOffUpper.xRot += 0.30f * breather;
        armOffUpper.zRot += -0.55f * breather;
        armBladeFore.xRot += -0.20f * breather;
        armOffFore.xRot += -0.20f * breather;
        chest.xRot += (0.22f + heave) * breather;
        abdomen.xRot += 0.10f * breather;
        head.xRot += 0.32f * breather; // chin down
        root.y += 2.0f * breather;
        root.xRot += 0.06f * breather;
        // weight sunk, knees bent
        rightShin.xRot += 0.35f * breather;
        leftShin.xRot += 0.35f * breather;
        rightThigh.xRot += -0.18f * breather;
        leftThigh.xRot += -0.18f * breather;
    }

    /**
     * Iai dash: a held crouch with the hand at the hilt during windup, then the draw arc and a forward lunge, the
     * blade returning toward the sheath and the body settling at the end.
     */
    private void poseIaiDash(float tick, int windupT, int total, float age) {
        // The windup branch returns early, so none of the dash code runs before tick reaches
        // windupT.
        if (tick < windupT) {
            // anticipation: coil in, then hold — weight sunk deep, blade hand drawn back to the hilt
            float in = AnimEnvelopes.easeOutCubic(seg(tick, 0f, Math.min(6f, windupT * 0.5f)));
            root.y += 7.0f * in;
            leftThigh.xRot += -1.35f * in;
            leftShin.xRot += 1.35f * in;
            rightThigh.xRot += 0.30f * in;
            rightShin.xRot += 1.35f * in;
            chest.xRot += 0.4f * in;
            abdomen.xRot += 0.1f * in;
            pelvis.yRot += 0.2f * in;
            chest.yRot += 0.15f * in;
            head.xRot += -0.3f * in;
            // blade hand at the hilt; off-arm out for balance
            armBladePauldron.xRot += -2.50f * in;
            armBladePauldron.yRot += -0.33f * in;
            armBladePauldron.zRot += 2.14f * in;
            armBladeFore.xRot += -0.96f * in;
            armOffUpper.xRot += 0.55f * in;
            sheath.xRot += 0.2f * in;
            cloakUpper.xRot += -0.2f * in;
            // loading tension: a small high-frequency tremor
            chest.zRot += Mth.sin(age * 2.2f) * 0.006f * in;
            return;
        }

        float dashEnd = windupT + IAI_DASH_TICKS;
        // uncoil out of the crouch, the draw arc, then the lunge
        float uncoil = seg(tick, windupT, windupT + 2f);
        float arc = AnimEnvelopes.easeOutCubic(seg(tick, windupT, windupT + 4f));
        float lunge = AnimEnvelopes.smooth(seg(tick, windupT + 3f, dashEnd + 2f));
        // When the recover span is 18 ticks or less, to falls at or before from. seg then becomes
        // a step that snaps to 1 once tick reaches total - 2.
        float resheath = AnimEnvelopes.smooth(seg(tick, dashEnd + 6f, total - 2f)); // blade hand returns to the hilt
        float settle = AnimEnvelopes.smooth(seg(tick, total - 6f, total)); // final ease toward the stance
        // k falls from 1 to 0.45 as settle runs over the last 6 ticks, so most post-windup offsets
        // shrink to 45% by the end.
        float k = 1f - 0.55f * settle;

        // body: rise out of the crouch into the lunge, partly easing back during the resheath
        root.y += 7.0f * (1f - uncoil) + 4.5f * lunge * (1f - 0.45f * resheath) * k;
        root.xRot += 0.42f * arc * (1f - 0.55f * resheath) * k;
        chest.xRot += 0.18f * lunge * (1f - 0.5f * resheath) * k;

        // legs: a short trailing kick as the body uncoils, then the lunge stance
        float trail = uncoil * (1f - lunge);
        rightThigh.xRot += 0.60f * trail;
        leftThigh.xRot += 0.30f * trail;
        float legW = lunge * (1f - 0.4f * resheath) * k;
        leftThigh.xRot += -1.25f * legW;
        leftShin.xRot += 1.6f * legW;
        rightThigh.xRot += 0.85f * legW;
        rightShin.xRot += 0.20f * legW;

        // blade arm: from the hilt through the draw arc, then back toward the sheath
        float armX = Mth.lerp(arc, -2.5f, -1.5f);
        float armYaw = Mth.lerp(arc, -0.33f, 0.95f);
        float armZ = Mth.lerp(arc, 2.14f, 0.05f);
        float foreX = Mth.lerp(arc, -0.96f, -0.10f);
        armX = Mth.lerp(resheath, armX, -2.8f);
        armYaw = Mth.lerp(resheath, armYaw, -0.78f);
        armZ = Mth.lerp(resheath, armZ, 2.38f);
        foreX = Mth.lerp(resheath, foreX, -1.02f); // hilt setting home
        armBladePauldron.xRot += armX * k;
        armBladePauldron.yRot += armYaw * k;
        armBladePauldron.zRot += armZ * k;
        armBladeFore.xRot += foreX * k;
        // torso twists with the draw, then back during the resheath
        float torsoYaw = Mth.lerp(arc, 0.20f, -0.35f);
        torsoYaw = Mth.lerp(resheath, torsoYaw, 0.15f);
        pelvis.yRot += torsoYaw * k;
        chest.yRot += torsoYaw * 0.5f * k;

        // off-arm: out for balance through the draw, then raised to the chest during the resheath
        armOffUpper.xRot += 0.80f * arc * (1f - resheath) + 0.55f * resheath * k;
        armOffUpper.zRot += -0.50f * arc * (1f - resheath) + 0.09f * resheath * k;
        armOffUpper.yRot += 1.07f * resheath * k;
        armOffFore.xRot += -1.55f * resheath * k; // forearm folds up

        // cloak flares and flutters during the dash, easing out after it
        float cloakSnap = uncoil * (1f - AnimEnvelopes.smooth(seg(tick, dashEnd, dashEnd + 8f)));
        cloakUpper.xRot += (0.55f + Mth.sin(age * 1.8f) * 0.10f) * cloakSnap;
        cloakLower.xRot += (0.95f + Mth.sin(age * 1.8f + 0.9f) * 0.15f) * cloakSnap;
        cloakUpper.yRot += Mth.sin(age * 2.3f) * 0.12f * cloakSnap;
        cloakLower.yRot += Mth.sin(age * 2.3f + 0.7f) * 0.18f * cloakSnap;

        // head: slightly up through the draw, dipping during the resheath
        head.xRot += -0.10f * arc * (1f - resheath) + 0.30f * resheath * (1f - settle);
    }

    /** Hammer slam: reach and hoist overhead, slam down on {@code strike} with a jolt, then a lowered carry. */
    private void poseHammerSlam(AnimEnvelopes.Phases ph, float p, float tick, float age) {
        float a = AnimEnvelopes.antic(ph, p);
        float s = AnimEnvelopes.strike(ph, p);
        float j = AnimEnvelopes.jolt(ph, p, 2);
        float tr = AnimEnvelopes.tremor(ph, p, age, 0.022f);
        int total = ph.totalTicks();

        // the anticipation splits into a reach (up to HAMMER_REACH_END) and the hoist overhead after it
        float reach = Mth.clamp(a / HAMMER_REACH_END, 0f, 1f);
        float hoist = Mth.clamp((a - HAMMER_REACH_END) / 0.55f, 0f, 1f);
        float offJoin = Mth.clamp((a - 0.30f) / 0.70f, 0f, 1f); // off-hand joins the grip later
        // carry: after the follow-through, until the end of the move
        float carry = AnimEnvelopes.smooth(seg(tick, ph.followEnd() * total, total - 1f));

        // blade arm reaches, then lifts the hammer overhead
        float bladeX = Mth.lerp(hoist, -2.30f * reach, -3.05f);
        float foreX = Mth.lerp(hoist, -0.95f * reach, -0.05f);
        armBladePauldron.xRot += bladeX - 0.50f * s + tr;
        armBladePauldron.yRot += 0.30f * reach * (1f - hoist) - 0.18f * hoist;
        armBladeFore.xRot += foreX - 0.25f * s;
        // off-hand follows up onto the haft
        armOffUpper.xRot += -3.0f * offJoin - 0.50f * s + tr;
        armOffUpper.yRot += 0.18f * hoist;
        armOffFore.xRot += -0.10f * offJoin;
        // the torso leans back under the hoist and drives forward on the strike
        chest.xRot += -0.34f * hoist + 0.52f * s + tr * 0.6f;
        abdomen.xRot += -0.15f * hoist + 0.30f * s;
        root.xRot += -0.04f * hoist + 0.16f * s + 0.12f * j;
        head.xRot += -0.22f * hoist + 0.25f * s;

        root.y += -1.5f * hoist // rise with the hoist
                + 2.20f * s     // drop into the slam
                + 3.20f * j;    // impact jolt
        rightShin.xRot += 0.45f * s; // knees bend on the strike
        leftShin.xRot += 0.45f * s;
        rightThigh.xRot += -0.25f * s;
        leftThigh.xRot += -0.25f * s;
        // lowered carry after the slam
        armBladePauldron.xRot += -0.95f * carry;
        armBladePauldron.zRot += 0.15f * carry;
        armBladeFore.xRot += -1.30f * carry;
        armOffUpper.xRot += -0.55f * carry;
        armOffUpper.yRot += 0.35f * carry;
        armOffFore.xRot += -0.40f * carry;
        chest.xRot += -0.06f * carry;
        root.y += 0.8f * carry;
    }

    /** Bow: a smooth forward bow during the action, easing back to the stance at the end. */
    private void poseBow(float p, float age) {
        // Depth rises over p 0 to 0.35, holds at 1 until 0.68 and falls to 0 by 0.98; at p 0.5 it
        // is 1. The early return leaves the stance untouched outside the bow.
        float depth = smooth(seg(p, 0f, 0.35f)) * (1f - smooth(seg(p, 0.68f, 0.98f)));
        if (depth <= 0f) {
            return;
        }
        // a slow breath while held
        float breath = Mth.sin(age * 0.25f) * 0.02f * depth;
        chest.xRot += 0.42f * depth + breath;
        abdomen.xRot += 0.22f * depth;
        pelvis.yRot += 0.20f * depth;
        head.xRot += 0.55f * depth;
        root.xRot += 0.04f * depth;
        root.y += 0.8f * depth;
        rightThigh.xRot += 0.18f * depth; // back foot set
        rightShin.xRot += 0.22f * depth;
        // blade arm at the hilt, as in the iai windup
        armBladePauldron.xRot += -2.50f * depth;
        armBladePauldron.yRot += -0.33f * depth;
        armBladePauldron.zRot += 2.14f * depth;
        armBladeFore.xRot += -0.96f * depth;
        armOffUpper.xRot += 0.65f * depth;
        armOffUpper.zRot += -0.30f * depth;
        armOffFore.xRot += -0.2f * depth;
        cloakUpper.xRot += -0.18f * depth;
    }

    /** Stagger: knees give, the body slumps forward and sways. */
    private void poseStagger(float age) {
        // Plain assignment throws away the idle and walk values on these parts, while the += lines
        // still stack on them.
        root.xRot = 0.5f; // topple forward onto the bad knee
        chest.xRot = 0.3f;
        abdomen.xRot = 0.2f;
        root.y += 5.0f;
        rightThigh.xRot += 1.5f;
        rightShin.xRot += 1.3f;
        leftThigh.xRot += 0.2f;
        armBladePauldron.xRot = 0.5f;
        armOffUpper.xRot = 0.5f;
        chest.zRot = Mth.sin(age * 1.3f) * 0.04f;
    }

    /**
     * Death pose, staged by the death timer: a dip onto the bent right leg (0-20), rising back up with the blade arm
     * sinking (20-40), the arms hanging (40-90), the head bowing (90-110) and the off-arm slipping (110-130).
     */
    private void applyDeath(float dp, float age) {
        // Root loses the breathing bob and any action lift before staging. Each phase then assigns
        // outright, and the handoffs meet: at dp 20, phase 1 ends and phase 2 begins at the same
        // crouch.
        root.xRot = 0f;
        chest.zRot = 0f;
        root.y = FEET_ANCHOR;
        // phase 1: sink onto the bent right leg
        float stump = Mth.clamp(dp / 20f, 0f, 1f);
        root.xRot = -0.25f * smooth(stump);
        root.y += 3.0f * smooth(stump);
        rightThigh.xRot = 0.9f * smooth(stump);
        rightShin.xRot = 0.8f * smooth(stump);
        // phase 2: rise back up while the blade arm sinks
        if (dp >= 20f) {
            float rise = Mth.clamp((dp - 20f) / 20f, 0f, 1f);
            root.y = FEET_ANCHOR + 3.0f * (1f - smooth(rise));
            root.xRot = -0.25f * (1f - smooth(rise));
            rightThigh.xRot = 0.9f * (1f - smooth(rise));
            rightShin.xRot = 0.8f * (1f - smooth(rise));
            armBladePauldron.xRot = 0.5f * smooth(rise);
        }
        // phase 3: arms hang
        if (dp >= 40f) {
            float hang = Mth.clamp((dp - 40f) / 50f, 0f, 1f);
            armBladePauldron.xRot = 0.5f + 0.5f * smooth(hang);
            armOffUpper.xRot = 0.3f * smooth(hang);
            chest.xRot = -0.05f * smooth(hang);
        }
        // phase 4: head bows
        if (dp >= 90f) {
            float bow = Mth.clamp((dp - 90f) / 20f, 0f, 1f);
            head.xRot = 0.4f * smooth(bow);
            chest.xRot = -0.1f * smooth(bow);
        }
        // phase 5: off-arm slips outward
        if (dp >= 110f) {
            float slip = Mth.clamp((dp - 110f) / 20f, 0f, 1f);
            armOffUpper.xRot = 0.3f + 0.8f * smooth(slip);
            armOffUpper.zRot = -0.3f * smooth(slip);
        }
    }

    /**
     * This is a clamped linear 0-to-1 ramp, for example seg(5, 2, 6) is 0.75. An empty or reversed
     * span becomes a step at to instead of dividing by zero.
     */
    private static float seg(float tick, float from, float to) {
        if (to <= from) {
            return tick >= to ? 1f : 0f;
        }
        return Mth.clamp((tick - from) / (to - from), 0f, 1f);
    }

    /**
     * Smoothstep 3t² - 2t³ has zero slope at both ends. smooth(0.25) is 0.15625 and smooth(0.5) is
     * 0.5.
     */
    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}

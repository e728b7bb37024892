package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.ExoSuitAnim;
import com.mimevel.awakened.client.ExoSuitAssembly;
import com.mimevel.awakened.client.ExoSuitHide;
import com.mimevel.awakened.content.exosavant.ExoPiece;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;

import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * Draws the Exosavant suit on a player: the undersuit, the armour pieces flying in or out while the
 * suit assembles or stows, and the chip on the chest once the suit is complete.
 */
public final class ExosavantSuitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    static final ResourceLocation TEXTURE =
            AwId.of("textures/entity/exosavant_suit.png");
    static final ResourceLocation EMISSIVE =
            AwId.of("textures/entity/exosavant_suit_emissive.png");
    static final ResourceLocation UNDERSUIT_TEXTURE =
            AwId.of("textures/entity/exosavant_undersuit.png");
    static final ResourceLocation CHIP_TEXTURE =
            AwId.of("textures/block/exosavant_chip.png");

    /** Body-local offset of the chip on the chest, in pixels. Negative {@code Z} is the model's front. */
    private static final float CHIP_X = 0.0F;
    private static final float CHIP_Y = 8.0F;
    private static final float CHIP_Z = -2.6F;

    /** Chip scale relative to a full-block model. */
    private static final float CHIP_SCALE = 0.7F;

    /** Progress below which nothing is drawn while unsuited. */
    private static final float MIN_VISIBLE = 0.002F;

    /** Seat of each limb's parts, in pixels. */
    private static final float[] SEAT_HEAD = {0.0F, 13.5F, 0.0F};
    private static final float[] SEAT_BODY = {0.0F, 12.0F, 0.0F};
    private static final float[] SEAT_LEFT_ARM = {-5.0F, 10.0F, 0.0F};
    private static final float[] SEAT_RIGHT_ARM = {5.0F, 10.0F, 0.0F};
    private static final float[] SEAT_LEFT_LEG = {-1.9F, 12.0F, 0.0F};
    private static final float[] SEAT_RIGHT_LEG = {1.9F, 12.0F, 0.0F};
    /** Gauntlets seat on the arms, lower down. */
    private static final float[] SEAT_LEFT_GAUNTLET = {-5.0F, -2.0F, 0.0F};
    private static final float[] SEAT_RIGHT_GAUNTLET = {5.0F, -2.0F, 0.0F};

    private enum Limb { HEAD, BODY, RARM, LARM, RLEG, LLEG }

    /**
     * One suit part: {@code parent}/{@code name} locate it in the suit model (no parent means a direct
     * child of the root), {@code limb} is the player limb it follows, {@code (sx, sy, sz)} the direction
     * it flies in from and {@code (ox, oy, oz)} its seat on the limb, in pixels.
     */
    private record Bone(String parent, String name, Limb limb, ExoPiece piece, float sx, float sy, float sz,
                        float ox, float oy, float oz) {
        /**
         * Only the first three entries of seat are read: x, y and z.
         */
        Bone(String parent, String name, Limb limb, ExoPiece piece, float sx, float sy, float sz, float[] seat) {
            this(parent, name, limb, piece, sx, sy, sz, seat[0], seat[1], seat[2]);
        }
    }

    // The index in this array also staggers the timing of each part.
    private static final Bone[] BONES = {
        new Bone("Waist", "Body", Limb.BODY, ExoPiece.CHESTPLATE, 0.0F, -1.0F, 0.6F, SEAT_BODY),
        new Bone("Waist", "LeftArm", Limb.LARM, ExoPiece.GAUNTLETS, 1.2F, -0.4F, 0.0F, SEAT_LEFT_ARM),
        new Bone("Waist", "RightArm", Limb.RARM, ExoPiece.GAUNTLETS, -1.2F, -0.4F, 0.0F, SEAT_RIGHT_ARM),
        new Bone("Waist", "Head", Limb.HEAD, ExoPiece.HELMET, 0.0F, -1.4F, 0.0F, SEAT_HEAD),
        new Bone(null, "LeftLeg", Limb.LLEG, ExoPiece.LEGGINGS, 0.9F, -0.3F, -0.4F, SEAT_LEFT_LEG),
        new Bone(null, "RightLeg", Limb.RLEG, ExoPiece.LEGGINGS, -0.9F, -0.3F, -0.4F, SEAT_RIGHT_LEG),
        new Bone(null, "LeftBoot", Limb.LLEG, ExoPiece.BOOTS, 0.9F, 0.6F, -0.5F, SEAT_LEFT_LEG),
        new Bone(null, "RightBoot", Limb.RLEG, ExoPiece.BOOTS, -0.9F, 0.6F, -0.5F, SEAT_RIGHT_LEG),
        new Bone("Gauntlets", "LeftGauntlet", Limb.LARM, ExoPiece.GAUNTLETS, 1.4F, 0.2F, -0.3F, SEAT_LEFT_GAUNTLET),
        new Bone("Gauntlets", "RightGauntlet", Limb.RARM, ExoPiece.GAUNTLETS, -1.4F, 0.2F, -0.3F, SEAT_RIGHT_GAUNTLET),
    };

    /** An undersuit piece, the limb it follows, and the mask test that decides whether it is drawn. */
    private record UnderBone(Limb limb, String name, IntPredicate covered) { }

    /**
     * Names must match the children of the undersuit model; the order fixes indices in
     * undersuitParts.
     */
    private static final UnderBone[] UNDER_BONES = {
        new UnderBone(Limb.HEAD, "head", ExoSuitHide::headCovered),
        new UnderBone(Limb.BODY, "body", ExoSuitHide::bodyCovered),
        new UnderBone(Limb.LARM, "left_arm", ExoSuitHide::armsCovered),
        new UnderBone(Limb.RARM, "right_arm", ExoSuitHide::armsCovered),
        new UnderBone(Limb.LLEG, "left_leg", ExoSuitHide::legsCovered),
        new UnderBone(Limb.RLEG, "right_leg", ExoSuitHide::legsCovered),
    };

    /**
     * parts[i] belongs to BONES[i]; reordering BONES also changes every part's hashed timing and
     * drift.
     */
    private final ModelPart[] parts;       // suit model parts, same order as BONES
    private final ModelPart root;          // the suit model root, posed by the suit animation
    private final ModelPart chipPart;      // the chip drawn on the chest
    private final ModelPart[] undersuitParts; // undersuit parts, same order as UNDER_BONES
    // ---- Fly-in / fly-away tuning ----
    /** Fraction of the progress each part spends easing into place. */
    private static final float BONE_SPAN = 0.50F;
    /** How far a stowing part streaks out along its direction, times {@code remain²}. */
    private static final float STREAK_OUT = 1.8F;
    /** How far a stowing part rises, times {@code remain²}. */
    private static final float STREAK_UP = 5.0F;
    /** Base height a part drops from while assembling, times {@code remain²}. */
    private static final float SKY_DROP = 6.0F;
    /** Horizontal scatter of a part while assembling, times {@code remain}. */
    private static final float SKY_DRIFT = 3.4F;

    // First-person arm pose while the hand cannon is deployed: the pitch follows the look pitch.
    private static final float FP_ARM_PITCH_DEG = -82.0F;
    private static final float FP_ARM_YAW_DEG = 0.0F;
    private static final float FP_ARM_ROLL_DEG = 0.0F;
    private static final float FP_ARM_PITCH_FOLLOW = 1.0F;
    /** Offset applied after the first-person arm rotation (see {@link #poseFirstPersonArm}). */
    private static final float FP_ARM_OFFSET_X = 0.0F;
    private static final float FP_ARM_OFFSET_Y = 0.0F;
    private static final float FP_ARM_OFFSET_Z = 0.0F;

    public ExosavantSuitLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                              ModelPart root, ModelPart chipRoot) {
        super(parent);
        SuitModelUtil.applyThrusterUnderside(root);
        this.root = root;
        this.parts = buildParts(root);
        this.chipPart = chipRoot.getChild("Chip");
        // The undersuit model is baked once per layer, not per frame.
        ModelPart under = ExosavantUndersuitModel.createBodyLayer().bakeRoot();
        this.undersuitParts = new ModelPart[UNDER_BONES.length];
        for (int i = 0; i < UNDER_BONES.length; i++) {
            this.undersuitParts[i] = under.getChild(UNDER_BONES[i].name());
        }
    }

    /**
     * Poses onto the chest for the chip: the player's body part, the chip offset, the chip scale and
     * a {@code y -> -y} flip into the block model's frame.
     */
    private void poseChipOnChest(PoseStack poseStack) {
        // Order matters: body transform, then a pixel offset (divided by 16), then scale, then the
        // flip. Scaling first would shrink the offset too.
        limbPart(Limb.BODY).translateAndRotate(poseStack);
        poseStack.translate(CHIP_X / 16.0F, CHIP_Y / 16.0F, CHIP_Z / 16.0F);
        poseStack.scale(CHIP_SCALE, CHIP_SCALE, CHIP_SCALE);
        poseStack.scale(1.0F, -1.0F, 1.0F);
    }

    private static ModelPart[] buildParts(ModelPart root) {
        ModelPart[] out = new ModelPart[BONES.length];
        for (int i = 0; i < BONES.length; i++) {
            Bone b = BONES[i];
            // Every name in BONES must exist under its parent in the suit model; a missing name
            // fails here, at construction.
            out[i] = b.parent() == null ? root.getChild(b.name()) : root.getChild(b.parent()).getChild(b.name());
        }
        return out;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        boolean suited = vis.suited();
        float p = ExoSuitAssembly.progress(player.getId(), suited);
        // While suited, parts are drawn even near zero progress; only the unsuited state fades out
        // to nothing.
        if (!suited && p <= MIN_VISIBLE) {
            return;
        }
        int mask = ExoSuitAssembly.mask(player.getId(), suited, vis.builtMask());
        boolean chipInstalled = vis.chipInstalled();
        // Stowing into the chip fades the parts out, so only that case draws translucent steel.
        boolean stowOut = !suited && chipInstalled;
        // Example: progress 0.4 gives 0.6 * 255 = 153. Fully opaque from progress 2/3.
        int alpha = flyAwayAlpha(p);
        RenderType steel = stowOut
                ? RenderType.entityTranslucent(TEXTURE)
                : RenderType.entityCutoutNoCull(TEXTURE);
        RenderType glow = RenderType.entityTranslucentEmissive(EMISSIVE);
        // Alpha sits in the top byte of an ARGB tint; -1 is opaque white, which leaves the glow
        // unchanged.
        int glowTint = stowOut ? (alpha << 24) | 0xFFFFFF : -1;

        // In the local player's first-person pass only the right arm group is drawn.
        boolean firstPersonArm = FirstPersonMode.isFirstPersonPass() && player == Minecraft.getInstance().player;
        boolean aiming = firstPersonArm && vis.handCannonDeploy();

        applySuitAnimation(player.getId(), vis);
        // The undersuit is drawn only in third person on a suited player with the assembly almost
        // complete.
        if (!firstPersonArm && !stowOut && suited && p >= 0.97F) {
            VertexConsumer vcUnder = buffers.getBuffer(
                    RenderType.entityCutoutNoCull(UNDERSUIT_TEXTURE));
            for (int u = 0; u < UNDER_BONES.length; u++) {
                if (UNDER_BONES[u].covered().test(mask)) {
                    poseStack.pushPose();
                    limbPart(UNDER_BONES[u].limb()).translateAndRotate(poseStack);
                    undersuitParts[u].render(poseStack, vcUnder, packedLight, OverlayTexture.NO_OVERLAY);
                    poseStack.popPose();
                }
            }
        }
        for (int i = 0; i < BONES.length; i++) {
            Bone b = BONES[i];
            // A part is drawn only when its piece bit is set in the mask; the three gauntlet bones
            // share one bit.
            if ((mask & b.piece().bit()) == 0) {
                continue; // piece not part of the current mask
            }
            if (firstPersonArm && !isFirstPersonGroup(b)) {
                continue;
            }
            // remain runs from 1 at the part's start down to 0 once settled, so every fly-in and
            // fly-out offset vanishes when the suit is complete.
            float ease = boneEase(i, p);
            float remain = 1.0F - ease;
            poseStack.pushPose();
            // These offsets come before the limb transform, so they are not turned by the limb's
            // rotation. The direction offset after it moves along the limb's own axes.
            if (stowOut) {
                if (!firstPersonArm) {
                    flyAwayRise(poseStack, remain);
                }
            } else if (!firstPersonArm && chipInstalled) {
                skyDrop(poseStack, i, remain);
            }
            // Aiming replaces the arm's own animated rotation with a pose driven by the look
            // pitch.
            if (aiming) {
                poseFirstPersonArm(poseStack, limbPart(b.limb()), headPitch);
            } else {
                limbPart(b.limb()).translateAndRotate(poseStack);
            }
            if (stowOut) {
                flyAwayScatter(poseStack, b, remain);
            } else {
                poseStack.translate(b.sx() * remain, b.sy() * remain, b.sz() * remain);
            }
            // The seat comes last so the part's geometry is read in the suit model's flipped
            // frame.
            seat(poseStack, b);
            if (stowOut) {
                parts[i].render(poseStack, buffers.getBuffer(steel), packedLight,
                        OverlayTexture.NO_OVERLAY, (alpha << 24) | 0xFFFFFF);
            } else {
                parts[i].render(poseStack, buffers.getBuffer(steel), packedLight, OverlayTexture.NO_OVERLAY);
            }
            // The glow pass reuses the same pose, so emissive texels stay on the steel geometry.
            parts[i].render(poseStack, buffers.getBuffer(glow), packedLight, OverlayTexture.NO_OVERLAY, glowTint);
            poseStack.popPose();
        }
        // The chip sits on the chestplate once the suit is almost fully assembled.
        if (!firstPersonArm && !stowOut && p > 0.98F && chipInstalled
                && (mask & ExoPiece.CHESTPLATE.bit()) != 0) {
            poseStack.pushPose();
            poseChipOnChest(poseStack);
            chipPart.render(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(CHIP_TEXTURE)),
                    packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    /**
     * Mirrors each part's {@code y}, {@code xRot} and {@code zRot} about its initial pose, keeping the
     * animation delta but with the opposite sign.
     */
    static void unflipAnimationDelta(ModelPart root) {
        root.getAllParts().forEach(part -> {
            PartPose base = part.getInitialPose();
            // Mirroring about the initial pose turns an animated delta d into -d: base y 0
            // animated to 3 ends at -3. This cancels the y -> -y flip in seat(), which mirrors y
            // offsets and reverses x and z rotations but leaves y rotations alone.
            part.y = 2.0F * base.y - part.y;
            part.xRot = 2.0F * base.xRot - part.xRot;
            part.zRot = 2.0F * base.zRot - part.zRot;
        });
    }

    /**
     * Updates the entity's animation phases and poses the suit model from them: thrusters, barrage,
     * hand cannon and visor.
     */
    private void applySuitAnimation(int entityId, ExoVisual vis) {
        ExoSuitAnim.Phase phase = ExoSuitAnim.update(entityId,
                vis.flying(),
                vis.barrageActive(),
                vis.handCannonDeploy(),
                vis.visorOpen());
        // Each frame starts from the initial pose, so the mirror below only sees this frame's
        // animation and never re-mirrors last frame's.
        root.getAllParts().forEach(ModelPart::resetPose);
        applyOpenClose(TechArmorAnimation.ThrustersOpen, TechArmorAnimation.ThrustersClose, phase.thruster());
        applyOpenClose(TechArmorAnimation.BarrageStart, TechArmorAnimation.BarrageEnd, phase.barrage());
        applyOpenClose(TechArmorAnimation.HandCannonOpen, TechArmorAnimation.HandCannonClose,
                phase.handCannon());
        applyOpenClose(TechArmorAnimation.HelmetOpen, TechArmorAnimation.HelmetClose, phase.visor());
        // Must run once, after every channel is applied; a second call would undo the first.
        unflipAnimationDelta(root);
    }

    /**
     * Samples one animation channel: a phase up to 1.0 plays the open animation, a phase between 1.0
     * and 2.0 plays the close animation, and a phase of 0 or less leaves the pose untouched.
     */
    private void applyOpenClose(AnimationDefinition open, AnimationDefinition close, float phase) {
        // Example: phase 1.5 with a 2 s close animation samples the close at 1000 ms. A phase of
        // exactly 1.0 holds the open animation at its end.
        float t = Mth.clamp(phase, 0.0F, 2.0F);
        if (t <= 0.0F) {
            return;
        }
        if (t <= 1.0F) {
            TechArmorAnimation.apply(root, open, (long) (t * open.lengthInSeconds() * 1000.0F));
        } else {
            TechArmorAnimation.apply(root, close, (long) ((t - 1.0F) * close.lengthInSeconds() * 1000.0F));
        }
    }

    /** Moves to the part's seat on its limb and flips {@code y -> -y} into the suit model's frame. */
    private static void seat(PoseStack poseStack, Bone b) {
        poseStack.translate(b.ox() / 16.0F, b.oy() / 16.0F, b.oz() / 16.0F);
        poseStack.scale(1.0F, -1.0F, 1.0F);
    }

    /** Poses the first-person arm at the arm's pivot, pitched to follow the look pitch. */
    private static void poseFirstPersonArm(PoseStack poseStack, ModelPart arm, float lookPitchDeg) {
        // Only the arm's pivot is taken from the player model, not its rotation.
        poseStack.translate(arm.x / 16.0F, arm.y / 16.0F, arm.z / 16.0F);
        float pitch = (float) Math.toRadians(FP_ARM_PITCH_DEG + FP_ARM_PITCH_FOLLOW * lookPitchDeg);
        // JOML rotationZYX takes the Z, Y and X angles in that order: roll, yaw, then pitch.
        // Example: look pitch 30 gives -82 + 30 = -52 degrees.
        poseStack.mulPose(new Quaternionf().rotationZYX(
                (float) Math.toRadians(FP_ARM_ROLL_DEG), (float) Math.toRadians(FP_ARM_YAW_DEG), pitch));
        // This offset is not divided by 16, unlike the pixel seats.
        poseStack.translate(FP_ARM_OFFSET_X, FP_ARM_OFFSET_Y, FP_ARM_OFFSET_Z);
    }

    // ---- Fly-in / fly-away motion ----

    /**
     * Eased progress of one part: each part starts at a hashed offset within the first
     * {@link #BONE_SPAN} of the progress and takes {@link #BONE_SPAN} to settle.
     */
    private static float boneEase(int order, float p) {
        // The start offset lies in [0, BONE_SPAN) and the ease lasts BONE_SPAN, so every part has
        // settled by p = 1. Example for order 0: frac(0.9377 * 7.13) = 0.6858, so it starts at
        // 0.3429; at p = 0.6, t = 0.514 and the ease is 0.521.
        float lock = boneHash(order, 0.9377F) * BONE_SPAN;
        float t = Mth.clamp((p - lock) / BONE_SPAN, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t); // smoothstep
    }

    /** Quadratic rise of a stowing part. */
    private static void flyAwayRise(PoseStack poseStack, float remain) {
        poseStack.translate(0.0F, -STREAK_UP * remain * remain, 0.0F);
    }

    /**
     * An assembling part drops in from above with a hashed horizontal drift and height, slowing
     * quadratically as it lands.
     */
    private static void skyDrop(PoseStack poseStack, int order, float remain) {
        // dx and dz lie in [-SKY_DRIFT, SKY_DRIFT). Drift scales with remain but the drop with
        // remain², so a part ends its fall nearly straight down.
        float dx = (boneHash(order, 0.618034F) * 2.0F - 1.0F) * SKY_DRIFT;
        float dz = (boneHash(order, 0.7548777F) * 2.0F - 1.0F) * SKY_DRIFT;
        // Fall height lies between 3.6 and 7.5 (0.6 * 6 up to 1.25 * 6). Negative y lifts the part
        // in this frame.
        float drop = SKY_DROP * (0.6F + 0.65F * boneHash(order, 0.381966F)); // jittered fall height
        poseStack.translate(dx * remain, -drop * remain * remain, dz * remain);
    }

    /** Deterministic per-part value in {@code [0, 1)}. */
    private static float boneHash(int order, float seed) {
        // Fractional part, so the result is in [0, 1) for any order and seed. Equal order and seed
        // always give the same value, so parts do not jitter between frames.
        float t = (order + 1) * seed * 7.13F;
        return t - (float) Math.floor(t);
    }

    /** A stowing part streaks out along its direction, quadratic in remain. */
    private static void flyAwayScatter(PoseStack poseStack, Bone b, float remain) {
        float streak = remain * remain;
        poseStack.translate(b.sx() * STREAK_OUT * streak, b.sy() * STREAK_OUT * streak, b.sz() * STREAK_OUT * streak);
    }

    /** Alpha of stowing parts: rises with progress and is fully opaque from 2/3 on. */
    private static int flyAwayAlpha(float progress) {
        // The result lies in 0 to 255 and is shifted into the alpha byte of the tint.
        return (int) (Mth.clamp(progress * 1.5F, 0.0F, 1.0F) * 255.0F);
    }

    /** The parts drawn in the first-person pass: the right arm group only. */
    private static boolean isFirstPersonGroup(Bone b) {
        return b.limb() == Limb.RARM;
    }

    private ModelPart limbPart(Limb limb) {
        return switch (limb) {
            case HEAD -> getParentModel().head;
            case BODY -> getParentModel().body;
            case RARM -> getParentModel().rightArm;
            case LARM -> getParentModel().leftArm;
            case RLEG -> getParentModel().rightLeg;
            case LLEG -> getParentModel().leftLeg;
        };
    }
}

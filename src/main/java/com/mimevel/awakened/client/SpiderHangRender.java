package com.mimevel.awakened.client;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.SpiderVisual;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * Whole-body pivot transforms for the Spider, applied to the rendered player model
 * only (the hitbox is untouched):
 * <ul>
 *   <li><b>Hang flip</b>: while hanging, the body is rolled upside down by π.</li>
 *   <li><b>Glide pitch</b>: while gliding (or during the glide preview), the body is
 *       pitched forward by an angle derived from the look pitch.</li>
 * </ul>
 * The local player uses client-side state; other players use the synced
 * {@link SpiderVisual} attachment.
 */
public final class SpiderHangRender {
    // Body pivot height above the entity origin (the feet), in model space (+Y up).
    private static final float PIVOT_Y = 0.9f;
    /** How far the glide pivot is lowered below {@link #PIVOT_Y}. */
    static final float GLIDE_DROP = 0.6f;
    /** Whether {@link #onPre} pushed a pose that {@link #onPost} must pop. */
    private static boolean pushed;

    private SpiderHangRender() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderHangRender::onPre);
        gameBus.addListener(SpiderHangRender::onPost);
    }

    // Rolls the body by π about a horizontal axis derived from the body yaw,
    // pivoting at PIVOT_Y, so the player hangs upside down.
    private static void applyFlip(PoseStack poseStack, float flip) {
        // Translating up, rotating, then translating back makes the roll turn about the body point
        // at PIVOT_Y, not about the feet.
        poseStack.pushPose();
        poseStack.translate(0.0f, PIVOT_Y, 0.0f);
        // The axis (-sin f, 0, cos f) is horizontal and follows the body yaw. For example, f = 0
        // gives (0, 0, 1), a roll about Z.
        poseStack.mulPose(new Quaternionf().rotationAxis((float) Math.PI, -(float) Math.sin(flip), 0.0f, (float) Math.cos(flip)));
        poseStack.translate(0.0f, -PIVOT_Y, 0.0f);
        // Set only after a push, so onPost pops exactly one pose per push.
        pushed = true;
    }

    // Pitches the body about the horizontal axis perpendicular to the flip axis.
    // The rotation is applied at PIVOT_Y - GLIDE_DROP, then the model is shifted
    // down by the full PIVOT_Y.
    private static void applyGlide(PoseStack poseStack, float flip, float pitchRadians) {
        poseStack.pushPose();
        poseStack.translate(0.0f, PIVOT_Y - GLIDE_DROP, 0.0f);
        // The axis (cos f, 0, sin f) has zero dot product with the flip axis. With zero pitch the
        // net shift is 0.3 − 0.9 = −0.6, lowering the model by GLIDE_DROP. The rotation still
        // centres on the body point at PIVOT_Y.
        poseStack.mulPose(new Quaternionf().rotationAxis(pitchRadians, (float) Math.cos(flip), 0.0f, (float) Math.sin(flip)));
        poseStack.translate(0.0f, -PIVOT_Y, 0.0f);
        pushed = true;
    }

    private static boolean isHang(Player p) {
        if (p == Minecraft.getInstance().player) return SpiderClientState.hanging();
        SpiderVisual v = p.getData(AwakenedAttachments.SPIDER_VISUAL);
        // For other players, hanging needs both tether() == 1 and the hanging flag.
        return v.tether() == 1 && v.hanging();
    }

    // Local player: active swing glide or the glide preview. Others: the synced flag.
    private static boolean isGlide(Player p) {
        if (p == Minecraft.getInstance().player) return SpiderSwingController.gliding() || SpiderGlidePreview.active();
        return p.getData(AwakenedAttachments.SPIDER_VISUAL).gliding();
    }

    // Interpolated body yaw in radians, from vanilla's previous/current body rotation.
    private static float bodyYaw(Player p, float partialTick) {
        // rotLerp interpolates across the 360° wrap, so 359° to 1° passes through 0° and not the
        // long way round.
        return (float) Math.toRadians(Mth.rotLerp(partialTick, p.yBodyRotO, p.yBodyRot));
    }

    // Glide pitch from the player's view pitch; the glide preview uses a flat
    // pitch of 0 for the local player.
    private static float glideAngle(Player p, float partialTick) {
        boolean local = p == Minecraft.getInstance().player;
        float lookPitch = local && SpiderGlidePreview.active()
            ? 0.0f
            : p.getViewXRot(partialTick);
        return (float) SpiderSwingController.glidePitchRadians(lookPitch);
    }

    private static void onPre(RenderPlayerEvent.Pre event) {
        // The flag is shared by every player render. Clearing it first means a flag left from an
        // earlier render can never trigger a pop for this one.
        pushed = false;
        Player p = event.getEntity();
        float pt = event.getPartialTick();
        // Hanging takes precedence; only one transform is applied per render.
        if (isHang(p)) {
            applyFlip(event.getPoseStack(), bodyYaw(p, pt));
        } else if (isGlide(p)) {
            applyGlide(event.getPoseStack(), bodyYaw(p, pt), glideAngle(p, pt));
        }
    }

    private static void onPost(RenderPlayerEvent.Post event) {
        if (pushed) {
            // Each pose pushed in onPre must be popped here. Otherwise the stack stays unbalanced
            // for everything rendered afterwards.
            event.getPoseStack().popPose();
            pushed = false;
        }
    }
}

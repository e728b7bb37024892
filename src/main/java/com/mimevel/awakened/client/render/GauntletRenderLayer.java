/*
 * Draws a single cuff model part twice on the player model, once on each arm, with the
 * web-gauntlet texture. The cuff part is looked up once from the supplied root at construction and
 * reused every frame. Each render first gates on the local player, the "spider" power id and the
 * gauntlet flag. Only then does it push the pose transform of each arm before drawing, so the
 * cuffs follow the arms' current animation.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.ClientPowerState;
import com.mimevel.awakened.client.SpiderClientState;
import com.mimevel.awakened.core.AwId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the web-gauntlet cuffs around both arms of the local spider player
 * while {@link SpiderClientState#hasGauntlets()} reports them.
 */
public final class GauntletRenderLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            AwId.of("textures/entity/web_gauntlets.png");

    private final ModelPart cuff;

    public GauntletRenderLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            ModelPart root) {
        super(parent);
        // The root must contain a child named "cuff"; it is resolved once here rather than per
        // frame.
        this.cuff = root.getChild("cuff");
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Client-side gate: draw only for the local player, only while
        // spider-powered AND carrying the gauntlets.
        if (player != Minecraft.getInstance().player) {
            return;
        }
        // Comparing from the literal means a null power id simply hides the cuffs.
        boolean show = "spider".equals(ClientPowerState.get().powerId())
                && SpiderClientState.hasGauntlets();
        if (!show) {
            return;
        }

        // Both cuffs share this one buffer; no-cull keeps faces visible from either side.
        RenderType renderType = RenderType.entityCutoutNoCull(TEXTURE);
        VertexConsumer vc = buffers.getBuffer(renderType);

        int light = packedLight;
        int overlay = OverlayTexture.NO_OVERLAY;

        // Cuff around the right arm. Transform by the arm part so it follows
        // the walk/swing/pose.
        poseStack.pushPose();
        this.getParentModel().rightArm.translateAndRotate(poseStack);
        cuff.render(poseStack, vc, light, overlay);
        // Popping here is what keeps the left cuff from being placed relative to the right arm's
        // transform.
        poseStack.popPose();

        poseStack.pushPose();
        this.getParentModel().leftArm.translateAndRotate(poseStack);
        cuff.render(poseStack, vc, light, overlay);
        poseStack.popPose();
    }
}

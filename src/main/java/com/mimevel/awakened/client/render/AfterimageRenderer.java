package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.teleporter.AfterimageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders a short, fading afterimage: a ghost of the caster's body (player model + their own
 * skin), drawn directly with the vanilla entity-translucent layer and tinted violet.
 *
 * The skin comes from the caster's player info when available, otherwise from
 * {@link DefaultPlayerSkin}; the wide or slim model is picked to match it. The ghost fades out
 * linearly over the entity's lifetime.
 */
public final class AfterimageRenderer extends EntityRenderer<AfterimageEntity> {

    public AfterimageRenderer(EntityRendererProvider.Context ctx) {
        // Both models are baked once and shared by every afterimage this renderer draws. The flag
        // selects the slim arms.
        super(ctx);
        this.wide = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    /**
     * render picks the texture from the caster's skin and never reads this value.
     */
    @Override public ResourceLocation getTextureLocation(AfterimageEntity e) { return null; }

    // Never culled.
    @Override public boolean shouldRender(AfterimageEntity e, Frustum f, double x, double y, double z) { return true; }

    // Player models for wide and slim skins.
    private final PlayerModel<AbstractClientPlayer> wide;
    private final PlayerModel<AbstractClientPlayer> slim;

    @Override
    public void render(AfterimageEntity e, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buf, int light) {
        // Runs before the fade check, so it still happens when the ghost is too faint to draw.
        super.render(e, entityYaw, partialTick, pose, buf, light);

        // ---- Timeline: linear fade out over the lifetime (constant size) -------------
        final float PEAK = 150F;
        float lt = e.lifetime();
        float age = e.tickCount + partialTick;
        // A lifetime of 0 or less counts as fully faded, so nothing is drawn. With lifetime 20 and
        // age 5, life is 0.25 and alpha is 112.
        float life = lt <= 0F ? 1F : Mth.clamp(age / lt, 0F, 1F);
        int alpha = (int) ((1F - life) * PEAK);
        // Alpha of 2 or less is reached past about 98.7% of life, so those last frames are
        // skipped.
        if (alpha <= 2) return;

        float yawDeg = e.yawDeg();
        // Light is sampled at the entity's block position rather than taken from the light
        // argument.
        int blockLight = LevelRenderer.getLightColor(e.level(), e.blockPosition());

        // ---- Skin: the caster's own skin + its wide/slim model, resolved synchronously --------
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // With no connection or the caster absent from the player list, the default skin keyed by
        // the same id is used, so the wide/slim choice still works.
        PlayerInfo info = conn == null ? null : conn.getPlayerInfo(e.playerId());
        PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(e.playerId());
        boolean isSlim = skin.model() == PlayerSkin.Model.SLIM;
        PlayerModel<AbstractClientPlayer> model = isSlim ? slim : wide;
        ResourceLocation texture = skin.texture();

        pose.pushPose();
        // Rotate to the stored facing and flip into model space, as PlayerRenderer does.
        pose.mulPose(Axis.YP.rotationDegrees(180F - yawDeg));
        pose.scale(-1F, -1F, 1F);
        final float SCALE = 0.9375F;
        pose.scale(SCALE, SCALE, SCALE);
        // Applied after both scales, so this offset is in scaled, flipped model units.
        pose.translate(0F, -1.501F, 0F);

        // Tint the skin toward the ghost colour; the alpha carries the fade.
        final int ghostRGB = 0xB07AFF;
        // Alpha goes into the top byte over the 24-bit tint. At alpha 112 this gives 0x70B07AFF.
        int colorARGB = (Math.min(255, alpha) << 24) | ghostRGB;

        // Draw the caster's real skin with entityTranslucent; the fade rides the vertex colour alpha.
        RenderType type = RenderType.entityTranslucent(texture);
        VertexConsumer vc = buf.getBuffer(type);
        model.renderToBuffer(pose, vc, blockLight, OverlayTexture.NO_OVERLAY, colorARGB);
        // Pairs with pushPose. Every early return comes before the push, so the stack stays
        // balanced.
        pose.popPose();
    }
}

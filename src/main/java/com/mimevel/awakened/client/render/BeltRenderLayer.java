/*
 * Adds the relic belt as an extra layer on player rendering. render reads the belt state from the
 * client power state for the local player and from the relic data attachment for any other player.
 * It returns early when no belt is worn; otherwise it draws the band and gems in the body part's
 * space. beltGemColors maps attuned relic ids through the registry to give one tint per gem.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.ClientPowerState;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.RelicData;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.List;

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
 * Renders the relic belt around the player: a cutout band at the waist plus gem pips, each gem
 * tinted with its attuned Relic's theme color. Nothing is drawn when the belt isn't worn. Reads BeltModel's
 * parts by name ("band" and the gem parts).
 */
public final class BeltRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE = AwId.of("textures/entity/relic_belt.png");

    private final ModelPart band;
    private final ModelPart[] gems;

    public BeltRenderLayer(final RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                           final ModelPart root) {
        super(parent);
        this.band = root.getChild("band");
        // There are exactly three gem slots, so BeltModel must define a part for each of the names
        // gem(0) to gem(2).
        this.gems = new ModelPart[3];
        for (int i = 0; i < gems.length; i++) {
            gems[i] = root.getChild(BeltModel.gem(i));
        }
    }

    @Override
    public void render(final PoseStack poseStack, final MultiBufferSource buffers, final int packedLight,
                       final AbstractClientPlayer player, final float limbSwing, final float limbSwingAmount,
                       final float partialTick, final float ageInTicks, final float netHeadYaw, final float headPitch) {
        final boolean wearing;
        final List<String> attuned;
        if (player == Minecraft.getInstance().player) {
            wearing = ClientPowerState.get().hasRelicBelt();
            attuned = ClientPowerState.get().attunedRelics();
        } else {
            RelicData data = player.getData(AwakenedAttachments.RELIC_DATA);
            wearing = data.hasBelt();
            attuned = data.attuned();
        }
        if (!wearing) {
            return;
        }
        final int[] colors = beltGemColors(attuned);
        // Cutout without culling draws both faces of the band and gems and cuts out transparent
        // texels instead of blending them.
        final RenderType renderType = RenderType.entityCutoutNoCull(TEXTURE);
        final VertexConsumer vc = buffers.getBuffer(renderType);

        // Push and pop keep the body transform from carrying over into later layers.
        poseStack.pushPose();
        // follow the player's body part
        getParentModel().body.translateAndRotate(poseStack);
        band.render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY);
        // The number of gems drawn is capped by both slot count and tint count: empty slots are
        // not rendered, and attunements past the third get no gem.
        for (int i = 0; i < gems.length && i < colors.length; i++) {
            gems[i].render(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, colors[i]);
        }
        poseStack.popPose();
    }

    // One gem tint per attuned Relic, in attunement order.
    private static int[] beltGemColors(final List<String> attuned) {
        final int[] colors = new int[attuned.size()];
        int n = 0;
        for (final String id : attuned) {
            final Relic relic = RelicRegistry.get(id);
            // Ids the registry doesn't know are skipped, so tints fill the array from the front
            // with no gaps; for example, attuned [a, x, b] with x unknown gives tints for a and b
            // only, shown on gems 0 and 1.
            if (relic != null) {
                colors[n++] = relic.themeColor();
            }
        }
        // Trims the unused tail left by skipped ids; an empty list gives an empty array, so no
        // gems are drawn.
        return Arrays.copyOf(colors, n);
    }
}

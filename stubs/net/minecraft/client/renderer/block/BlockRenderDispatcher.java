// Stand-in for Minecraft's BlockRenderDispatcher: block model lookup and block drawing, which draw nothing here.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final BakedModel MISSING_MODEL = new BakedModel() {};

    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /**
     * Every block state gets the same empty model, unlike Minecraft, which returns the state's
     * baked model.
     */
    public BakedModel getBlockModel(BlockState state) {
        return MISSING_MODEL;
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                                  int packedOverlay) {
    }
}

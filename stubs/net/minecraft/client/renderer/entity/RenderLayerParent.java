// Stand-in for Minecraft's RenderLayerParent: the renderer a layer draws on top of, giving its model and texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public interface RenderLayerParent<T extends net.minecraft.world.entity.Entity,M extends net.minecraft.client.model.EntityModel<T>> {
    M getModel();

    ResourceLocation getTextureLocation(T entity);
}

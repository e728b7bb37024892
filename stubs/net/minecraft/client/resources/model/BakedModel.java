// Stand-in for Minecraft's BakedModel: a block or item model ready to draw; no geometry is kept here.
package net.minecraft.client.resources.model;

public interface BakedModel {
}

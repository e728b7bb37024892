// Stand-in for Minecraft's TextureAtlasSprite: a named region of a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    /**
     * The four UV bounds are dropped, while Minecraft's sprite keeps them.
     */
    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public ResourceLocation atlasLocation() { return atlasLocation; }
    public ResourceLocation getName() { return name; }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name=" + name + ", atlas=" + atlasLocation + "}";
    }
}

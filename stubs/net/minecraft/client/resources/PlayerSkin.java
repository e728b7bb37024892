// Stand-in for Minecraft's PlayerSkin: a skin texture and its arm model.
package net.minecraft.client.resources;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, @Nullable String textureUrl, @Nullable ResourceLocation capeTexture,
                         @Nullable ResourceLocation elytraTexture, PlayerSkin.Model model, boolean secure) {

    public enum Model {
        SLIM,
        WIDE
    }
}

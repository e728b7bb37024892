package com.mimevel.awakened.core;

import net.minecraft.resources.ResourceLocation;

/** ResourceLocation helper for the mod namespace. */
public final class AwId {

    private AwId() {}

    public static ResourceLocation of(String path) {
        // Every id lands in the "awakened" namespace. The path must follow ResourceLocation path
        // rules or this throws.
        return ResourceLocation.fromNamespaceAndPath("awakened", path);
    }
}

// Stand-in for Minecraft's AttributeModifier: an id, an amount and how it combines.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public boolean is(ResourceLocation other) { return id.equals(other); }

    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL;
    }
}

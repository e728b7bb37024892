// Stand-in for Minecraft's Unbreakable: marks a stack as never taking damage.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
    public static final com.mojang.serialization.Codec<Unbreakable> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(Unbreakable::showInTooltip)
    ).apply(i, Unbreakable::new));
}

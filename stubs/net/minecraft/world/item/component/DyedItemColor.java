// Stand-in for Minecraft's DyedItemColor: an RGB dye colour and whether the tooltip shows it.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    public static final int LEATHER_COLOR = 0xA06540;
    public static final com.mojang.serialization.Codec<DyedItemColor> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            com.mojang.serialization.Codec.INT.fieldOf("rgb").forGetter(DyedItemColor::rgb),
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(DyedItemColor::showInTooltip)
    ).apply(i, DyedItemColor::new));
}

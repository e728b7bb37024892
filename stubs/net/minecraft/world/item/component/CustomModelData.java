// Stand-in for Minecraft's CustomModelData: one integer that picks a model override.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
    public static final com.mojang.serialization.Codec<CustomModelData> CODEC =
            com.mojang.serialization.Codec.INT.xmap(CustomModelData::new, CustomModelData::value);
    public static final CustomModelData DEFAULT = new CustomModelData(0);
}

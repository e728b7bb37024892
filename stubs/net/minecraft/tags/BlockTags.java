// Stand-in for Minecraft's BlockTags: the block tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only twelve of Minecraft's block tag keys are declared here, while the game's BlockTags has many
 * more.
 */
public class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = vanilla("base_stone_overworld");
    public static final TagKey<Block> BUTTONS = vanilla("buttons");
    public static final TagKey<Block> DIRT = vanilla("dirt");
    public static final TagKey<Block> DOORS = vanilla("doors");
    public static final TagKey<Block> FENCE_GATES = vanilla("fence_gates");
    public static final TagKey<Block> FIRE = vanilla("fire");
    public static final TagKey<Block> LEAVES = vanilla("leaves");
    public static final TagKey<Block> LOGS = vanilla("logs");
    public static final TagKey<Block> MINEABLE_WITH_AXE = vanilla("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = vanilla("mineable/pickaxe");
    public static final TagKey<Block> SAND = vanilla("sand");
    public static final TagKey<Block> TRAPDOORS = vanilla("trapdoors");

    private static TagKey<Block> vanilla(String name) { return create(ResourceLocation.withDefaultNamespace(name)); }

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }
}

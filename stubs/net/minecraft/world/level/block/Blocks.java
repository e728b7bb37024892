// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered and tagged.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().air().replaceable()));
    public static final Block STONE = register("stone", new Block(stone(1.5f, 6.0f)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(2.0f, 6.0f)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(stone(2.0f, 6.0f)));
    /**
     * A plain Block here, so sand and gravel do not fall as they do in the game.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f).sound(SoundType.SAND)), BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(stone(2.0f, 6.0f)));
    public static final Block DEEPSLATE = register("deepslate", new Block(stone(3.0f, 6.0f)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(stone(3.5f, 6.0f)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(stone(3.5f, 6.0f)));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(stone(3.5f, 6.0f)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(stone(1.5f, 6.0f)));
    public static final Block TUFF = register("tuff", new Block(stone(1.5f, 6.0f)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(stone(1.5f, 1.0f)));
    public static final Block BLACKSTONE = register("blackstone", new Block(stone(1.5f, 6.0f)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(stone(2.0f, 6.0f)));
    public static final Block NETHERRACK = register("netherrack", new Block(stone(0.4f, 0.4f)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(stone(0.5f, 0.5f).lightLevel(s -> 3)));
    public static final Block OBSIDIAN = register("obsidian", new Block(stone(50.0f, 1200.0f)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(stone(50.0f, 1200.0f).lightLevel(s -> 10)));
    public static final Block PRISMARINE = register("prismarine", new Block(stone(1.5f, 6.0f)));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(stone(1.5f, 6.0f)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(Properties.of().strength(3.5f).noOcclusion().lightLevel(s -> 10)));
    public static final Block SCULK = register("sculk", new Block(Properties.of().strength(0.2f)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(Properties.of().strength(1.5f).requiresCorrectToolForDrops()));
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5f).sound(SoundType.GLASS)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8f).sound(SoundType.GLASS)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2f).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(metal(5.0f, 6.0f)));
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", new Block(stone(5.0f, 6.0f)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(metal(3.0f, 6.0f)));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(metal(5.0f, 6.0f)));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(metal(3.0f, 6.0f)));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(metal(50.0f, 1200.0f)));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(metal(3.0f, 6.0f).noOcclusion()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(Properties.of().strength(2.5f)));
    public static final Block FURNACE = register("furnace", new Block(stone(3.5f, 3.5f)));
    /**
     * TNT, magma, the skulls, lever and cobweb are plain Blocks here, without the game's
     * behaviour, such as igniting, burning entities that stand on them, toggling or slowing
     * movement.
     */
    public static final Block TNT = register("tnt", new Block(Properties.of().instabreak()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(Properties.of().strength(1.0f).noOcclusion()));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(Properties.of().strength(1.0f).noOcclusion()));
    public static final Block LEVER = register("lever", new Block(Properties.of().noCollission().strength(0.5f)));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().requiresCorrectToolForDrops().strength(4.0f)));
    public static final Block LIGHT = register("light", new Block(Properties.of().strength(-1.0f, 3600000.8f).noCollission().noOcclusion().replaceable().lightLevel(s -> 15)));
    /**
     * The game's fire is a FireBlock that spreads and burns out; this stub uses BaseFireBlock,
     * which does neither.
     */
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15), 1.0f), BlockTags.FIRE);
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER.defaultFluidState(),
            Properties.of().replaceable().noCollission().strength(100.0f)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA.defaultFluidState(),
            Properties.of().replaceable().noCollission().strength(100.0f).lightLevel(s -> 15)));

    private static Properties stone(float hardness, float resistance) {
        return Properties.of().strength(hardness, resistance).requiresCorrectToolForDrops();
    }

    private static Properties metal(float hardness, float resistance) {
        return Properties.of().strength(hardness, resistance).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    @SafeVarargs
    private static Block register(String name, Block block, net.minecraft.tags.TagKey<Block>... tags) {
        // Tags are attached here in code, while the game fills block tags from data packs, so only
        // the tags passed to these calls exist; for example, no block is in a pickaxe-mineable
        // tag.
        for (var tag : tags) block.tag(tag);
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}

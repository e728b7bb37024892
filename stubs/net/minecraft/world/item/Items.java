// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item ICE = block(Blocks.ICE);
    public static final Item PACKED_ICE = block(Blocks.PACKED_ICE);
    public static final Item BLUE_ICE = block(Blocks.BLUE_ICE);
    public static final Item SNOW_BLOCK = block(Blocks.SNOW_BLOCK);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item BLUE_STAINED_GLASS = block(Blocks.BLUE_STAINED_GLASS);
    public static final Item GLOWSTONE = block(Blocks.GLOWSTONE);
    public static final Item PRISMARINE = block(Blocks.PRISMARINE);
    public static final Item CRYING_OBSIDIAN = block(Blocks.CRYING_OBSIDIAN);
    public static final Item POLISHED_BLACKSTONE = block(Blocks.POLISHED_BLACKSTONE);
    public static final Item AMETHYST_BLOCK = block(Blocks.AMETHYST_BLOCK);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item SOUL_LANTERN = block(Blocks.SOUL_LANTERN);
    public static final Item GOLD_BLOCK = block(Blocks.GOLD_BLOCK);
    public static final Item DIAMOND_BLOCK = block(Blocks.DIAMOND_BLOCK);
    public static final Item COPPER_BLOCK = block(Blocks.COPPER_BLOCK);
    public static final Item NETHERITE_BLOCK = register("netherite_block", new BlockItem(Blocks.NETHERITE_BLOCK, new Item.Properties().fireResistant()));
    public static final Item LIGHTNING_ROD = block(Blocks.LIGHTNING_ROD);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item TNT = block(Blocks.TNT);
    /**
     * Registered as a plain block item with no wall-mounted form, unlike vanilla, where the skulls
     * are standing-and-wall block items that can also be placed against walls.
     */
    public static final Item SKELETON_SKULL = register("skeleton_skull", new BlockItem(Blocks.SKELETON_SKULL, new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new BlockItem(Blocks.WITHER_SKELETON_SKULL, new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = item("iron_nugget", new Item.Properties());
    public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
    public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties().fireResistant());
    public static final Item AMETHYST_SHARD = item("amethyst_shard", new Item.Properties());
    public static final Item ECHO_SHARD = item("echo_shard", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item.Properties());
    public static final Item REDSTONE = item("redstone", new Item.Properties());
    public static final Item GUNPOWDER = item("gunpowder", new Item.Properties());
    public static final Item BLAZE_POWDER = item("blaze_powder", new Item.Properties());
    public static final Item BONE = item("bone", new Item.Properties());
    public static final Item LEATHER = item("leather", new Item.Properties());
    public static final Item SLIME_BALL = item("slime_ball", new Item.Properties());
    public static final Item PRISMARINE_SHARD = item("prismarine_shard", new Item.Properties());
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals", new Item.Properties());
    /**
     * The ender eye, fire charge, firework rocket, snowball, arrow, compass, spyglass, elytra, bow
     * and crossbow are plain Items here with no use behaviour, unlike vanilla, which gives each
     * its own item class.
     */
    public static final Item ENDER_EYE = item("ender_eye", new Item.Properties());
    public static final Item NETHER_STAR = item("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item FIRE_CHARGE = item("fire_charge", new Item.Properties());
    public static final Item FIREWORK_ROCKET = item("firework_rocket", new Item.Properties());
    public static final Item SNOWBALL = item("snowball", new Item.Properties().stacksTo(16));
    public static final Item ARROW = item("arrow", new Item.Properties());
    public static final Item COMPASS = item("compass", new Item.Properties());
    public static final Item SPYGLASS = item("spyglass", new Item.Properties().stacksTo(1));
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item ELYTRA = item("elytra", new Item.Properties().durability(432).rarity(Rarity.UNCOMMON));
    public static final Item BOW = item("bow", new Item.Properties().durability(384));
    public static final Item CROSSBOW = item("crossbow", new Item.Properties().durability(465));
    public static final Item BEEF = food("beef", 3, 1.8F);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 12.8F);
    public static final Item PORKCHOP = food("porkchop", 3, 1.8F);
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", 8, 12.8F);
    /**
     * Raw chicken carries no chance of Hunger here, unlike vanilla, whose raw chicken food applies
     * that effect.
     */
    public static final Item CHICKEN = food("chicken", 2, 1.2F);
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 7.2F);
    public static final Item MUTTON = food("mutton", 2, 1.2F);
    public static final Item COOKED_MUTTON = food("cooked_mutton", 6, 9.6F);
    public static final Item RABBIT = food("rabbit", 3, 1.8F);
    public static final Item COOKED_RABBIT = food("cooked_rabbit", 5, 6.0F);
    public static final Item COD = food("cod", 2, 0.4F);
    public static final Item COOKED_COD = food("cooked_cod", 5, 6.0F);
    public static final Item SALMON = food("salmon", 2, 0.4F);
    public static final Item COOKED_SALMON = food("cooked_salmon", 6, 9.6F);
    public static final Item POTATO = food("potato", 1, 0.6F);
    public static final Item BAKED_POTATO = food("baked_potato", 5, 6.0F);
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.STONE, 3, -2.4f))));
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(Tiers.GOLD,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.GOLD, 3, -2.4f))));
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    /**
     * No crafting remainder is set, unlike vanilla, where the water bucket leaves an empty bucket
     * behind when used in crafting.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON,
            new Item.Properties().attributes(PickaxeItem.createAttributes(Tiers.IRON, 1.0f, -2.8f))));

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item food(String name, int nutrition, float saturation) {
        return item(name, new Item.Properties().component(DataComponents.FOOD, new FoodProperties(nutrition, saturation, false)));
    }

    private static Item item(String name, Item.Properties properties) {
        return register(name, new Item(properties));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}

/*
 * Builds the fixed list of shaped crafting recipes the mod adds, each pairing a result item with
 * grid rows and a map from row characters to ingredients. The catalyst recipes form a chain: every
 * tier above the basic one takes the previous tier's catalyst as an ingredient, so Catalyst leads
 * to Focused, Honed, Refined, Precise and finally Perfect. The relic upgrade is assembled directly
 * through the CraftRecipe constructor instead of shaped(), with relics renamed by translation
 * keys. Every AwakenedItems entry is read through get() each time list() runs, not once when the
 * class loads.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.core.power.CraftRecipe;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * The mod's crafting recipes, as {@link CraftRecipe} entries.
 */
public final class CommonRecipes {

    /**
     * Only static methods live here, so the private constructor stops instances from being made.
     */
    private CommonRecipes() {}

    /**
     * Every recipe this mod adds.
     */
    public static List<CraftRecipe> list() {
        // List.of and Map.of give immutable collections: a null element, such as an item entry
        // that resolves to null, throws NullPointerException, and so does a repeated key in one
        // Map.of. The grids vary in shape: the relic belt has two rows, and the spear is one
        // column three rows tall.
        return List.of(
                CraftRecipe.shaped(AwakenedItems.CATALYST.get(),
                        List.of("GEG", "GDG", " E "),
                        Map.of('G', Items.GOLD_INGOT,
                                'E', Items.ECHO_SHARD,
                                'D', Items.DIAMOND)),
                // Tier line: each catalyst crafts into the next
                CraftRecipe.shaped(AwakenedItems.FOCUSED_CATALYST.get(),
                        List.of("NBN", "BCB", "NBN"),
                        Map.of('N', Items.NETHERITE_INGOT,
                                'B', Items.DIAMOND_BLOCK,
                                'C', AwakenedItems.CATALYST.get())),
                CraftRecipe.shaped(AwakenedItems.HONED_CATALYST.get(),
                        List.of("EDE", "DCD", "EDE"),
                        Map.of('E', Items.ECHO_SHARD,
                                'D', Items.DIAMOND,
                                'C', AwakenedItems.FOCUSED_CATALYST.get())),
                CraftRecipe.shaped(AwakenedItems.REFINED_CATALYST.get(),
                        List.of("ADA", "DCD", "ADA"),
                        Map.of('A', AwakenedItems.ADAMANTIUM_INGOT.get(),
                                'D', Items.DIAMOND,
                                'C', AwakenedItems.HONED_CATALYST.get())),
                // Gated by wither skeleton skulls
                CraftRecipe.shaped(AwakenedItems.PRECISE_CATALYST.get(),
                        List.of("KDK", "DCD", "KDK"),
                        Map.of('K', Items.WITHER_SKELETON_SKULL,
                                'D', Items.DIAMOND,
                                'C', AwakenedItems.REFINED_CATALYST.get())),
                // The last tier: ender eyes, nether stars and a Cordon Core.
                CraftRecipe.shaped(AwakenedItems.PERFECT_CATALYST.get(),
                        List.of("EPE", "SOS", "EEE"),
                        Map.of('E', Items.ENDER_EYE,
                                'P', AwakenedItems.PRECISE_CATALYST.get(),
                                'S', Items.NETHER_STAR,
                                'O', AwakenedItems.CORDON_CORE.get())),
                CraftRecipe.shaped(AwakenedItems.TRACKER.get(),
                        List.of("RAR", "ACA", "RAR"),
                        Map.of('R', Items.REDSTONE,
                                'A', Items.AMETHYST_SHARD,
                                'C', Items.COMPASS)),
                CraftRecipe.shaped(AwakenedItems.RELIC_BELT.get(),
                        List.of("LLL", "LAL"),
                        Map.of('L', Items.LEATHER,
                                'A', Items.AMETHYST_SHARD)),
                CraftRecipe.shaped(AwakenedItems.CORDON_SPEAR.get(),
                        List.of("C", "S", "S"),
                        Map.of('C', AwakenedItems.CORDON_CORE.get(),
                                'S', Items.STICK)),
                CraftRecipe.shaped(AwakenedItems.SIEGE_ALTAR.get(),
                        List.of("GAG", "ACA", "GAG"),
                        Map.of('G', Items.GLOWSTONE,
                                'A', Items.AMETHYST_BLOCK,
                                'C', Items.CRYING_OBSIDIAN)),
                CraftRecipe.shaped(AwakenedItems.CHALLENGE_POST.get(),
                        List.of("EIE", "IBI", "PIP"),
                        Map.of('E', Items.ECHO_SHARD,
                                'I', Items.IRON_INGOT,
                                'B', Items.AMETHYST_BLOCK,
                                'P', Items.POLISHED_BLACKSTONE)),
                relicUpgrade());
    }

    /**
     * Four relics in a 2×2 grid for one new relic.
     */
    private static CraftRecipe relicUpgrade() {
        // Both stacks are the same relic item and differ only in their custom name, which is what
        // tells the input apart from the output.
        ItemStack in = namedRelic("awakened.screen.recipe_relic_in");
        ItemStack out = namedRelic("awakened.screen.recipe_relic_out");
        // The one stack object fills all four slots, so any change made to it later would show in
        // every slot.
        return new CraftRecipe(out, 2, 2, List.of(in, in, in, in), ItemStack.EMPTY, 0);
    }

    /**
     * A relic whose custom name is the given translation key.
     */
    private static ItemStack namedRelic(String key) {
        // The new stack holds a single relic.
        ItemStack stack = new ItemStack(AwakenedItems.RELIC.get());
        // A translatable name is resolved in the viewer's language, not fixed when the stack is
        // built.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(key));
        return stack;
    }
}

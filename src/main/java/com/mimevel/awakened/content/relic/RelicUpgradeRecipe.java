package com.mimevel.awakened.content.relic;

import com.mimevel.awakened.content.AwakenedRecipes;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Relic upgrading: four identical {@link RelicItem relics} of any tier below EPIC (common x4 ->
 * uncommon, uncommon x4 -> rare, rare x4 -> epic) craft into one relic of the next tier. EPIC has
 * no tier above it and cannot be upgraded.
 *
 * <p><b>The upgrade roll:</b> the output is a relic of the next tier, picked uniformly by id from:
 * <ol>
 *   <li><b>preference</b> — next-tier relics in the input's scope: a universal input prefers
 *       universals, a power-specific input prefers relics of the same power or universals.</li>
 *   <li><b>fallback</b> — if no next-tier relic is in scope, every next-tier relic.</li>
 * </ol>
 * The pick is deterministic (a {@link RandomSource} seeded from the input relic's id and target
 * tier), so a given relic/target pair always rolls the same upgrade. If even the fallback pool is
 * empty, the recipe does not match and {@linkplain #assemble yields nothing}.
 */
public class RelicUpgradeRecipe extends CustomRecipe {

    /** Identical same-tier relics consumed per upgrade. */
    private static final int REQUIRED = 4;

    public RelicUpgradeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // matches and assemble both go through upgradeId. Because the roll is seeded, they always
        // agree on the output.
        return upgradeId(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        String upgrade = upgradeId(input);
        return upgrade == null ? ItemStack.EMPTY : RelicItem.of(upgrade);
    }

    @Override
    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return AwakenedRecipes.RELIC_UPGRADE.get();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // A 2x2 grid is enough for four relics, so the recipe also works in the inventory crafting
        // grid.
        return width >= 2 && height >= 2; // the shapeless 2x2
    }

    /** The upgraded relic id this input yields, or null if the input is not exactly four fusable relics. */
    private static String upgradeId(CraftingInput input) {
        String fromId = matchedRelicId(input);
        if (fromId == null) {
            return null;
        }
        Relic from = RelicRegistry.get(fromId);
        if (from == null) {
            return null;
        }
        Rarity next = nextRarity(from.rarity());
        if (next == null) {
            return null; // EPIC has no tier above
        }
        return rollUpgrade(from, next);
    }

    /** The single relic id shared by exactly {@value #REQUIRED} stacks, or null if the pile isn't a match. */
    private static String matchedRelicId(CraftingInput input) {
        String id = null;
        int occupied = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // More than REQUIRED relics can never form a valid input, so bail out the instant one
            // extra shows up rather than scanning the rest of the pile first.
            if (++occupied > REQUIRED || !(stack.getItem() instanceof RelicItem)) {
                return null;
            }
            String stackId = RelicItem.relicId(stack);
            if (stackId == null) {
                return null;
            }
            if (id == null) {
                id = stackId;
            } else if (!id.equals(stackId)) {
                return null; // two different relics in the pile — not a valid upgrade input
            }
        }
        // Fewer than four stacks also fails; three matching relics yield null.
        return occupied == REQUIRED ? id : null;
    }

    /** The tier one above {@code rarity}, or null at EPIC (top of the ladder). */
    private static Rarity nextRarity(Rarity rarity) {
        // The switch has no default, so a new Rarity constant will not compile until it is mapped
        // here.
        return switch (rarity) {
            case COMMON -> Rarity.UNCOMMON;
            case UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            case EPIC -> null;
        };
    }

    /**
     * The relic id this tier upgrades into: prefer a next-tier relic in the input's scope,
     * fall back to any next-tier relic, null if {@code next} has no relics registered at all.
     */
    private static String rollUpgrade(Relic from, Rarity next) {
        List<String> preferred = new ArrayList<>();
        List<String> any = new ArrayList<>();
        for (Relic candidate : RelicRegistry.all()) {
            if (candidate.rarity() != next) {
                continue;
            }
            any.add(candidate.id());
            // A universal input prefers universals; a power-specific input prefers the same power
            // or a universal (universal inputs never prefer a power-specific relic).
            boolean sameScope = from.isUniversal()
                    ? candidate.isUniversal()
                    : (candidate.isUniversal() || from.powerId().equals(candidate.powerId()));
            // For a power-specific input, from.powerId() must not be null, since equals is called
            // on it.
            if (sameScope) {
                preferred.add(candidate.id());
            }
        }
        // Pool order follows RelicRegistry.all(). Changing that order, or registering another
        // relic of the target tier, can change what a given relic rolls.
        List<String> pool = preferred.isEmpty() ? any : preferred;
        if (pool.isEmpty()) {
            return null;
        }
        // Seeded by the input relic and target tier, so a given relic/target pair is reproducible.
        RandomSource random = RandomSource.create((long) from.id().hashCode() * 31 + next.ordinal());
        return pool.get(random.nextInt(pool.size()));
    }
}

/*
 * Holds a deferred register for recipe serializers under the "awakened" namespace with one entry,
 * relic_upgrade, whose serializer builds RelicUpgradeRecipe through its constructor reference.
 * register must be given the mod event bus for the entry to be created.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.relic.RelicUpgradeRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the mod's custom {@link RecipeSerializer}s. */
public final class AwakenedRecipes {

    /**
     * Entries are only declared here; nothing is created until register attaches this register to
     * the bus.
     */
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "awakened");

    /** Serializer for {@link RelicUpgradeRecipe}. */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<RelicUpgradeRecipe>>
            RELIC_UPGRADE = SERIALIZERS.register(
                    "relic_upgrade",
                    () -> new SimpleCraftingRecipeSerializer<>(RelicUpgradeRecipe::new));

    private AwakenedRecipes() {}

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}

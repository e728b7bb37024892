package com.mimevel.awakened.mixin;

import com.mimevel.awakened.content.exosavant.ExosavantCraftGate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides a gated result in the crafting result slot as soon as the grid changes. `TAIL` so vanilla's
 * real result is set first, then handed to {@link ExosavantCraftGate} to clear.
 */
@Mixin(CraftingMenu.class)
public abstract class CraftingResultGateMixin {

    /**
     * TAIL runs after vanilla has computed and set the real result. At HEAD, vanilla would put the
     * result back after the gate cleared it.
     */
    @Inject(method = "slotChangedCraftingGrid",
            at = @At("TAIL"))
    private static void awakened$gateSuitCraft(AbstractContainerMenu menu, Level level, Player player,
                                               CraftingContainer craftSlots, ResultContainer resultSlots,
                                               @Nullable RecipeHolder<CraftingRecipe> recipe, CallbackInfo ci) {
        // The gate decides from the menu, player and result slot. The recipe argument is not
        // passed on.
        ExosavantCraftGate.hideGatedResult(menu, player, resultSlots);
    }
}

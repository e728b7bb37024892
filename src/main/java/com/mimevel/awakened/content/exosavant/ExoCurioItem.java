/*
 * Curios equip and unequip callbacks for exo pieces both route to resync. For server-side players
 * only, resync recomputes the suit state from the player's power data and then pushes the visual
 * state. The order matters: the visuals are synced from data that ExoSuit.update has just
 * refreshed.
 */
package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curios hook for exo-suit pieces: re-evaluates the suit state and syncs the
 * visual state immediately on equip and unequip.
 */
public final class ExoCurioItem extends Item implements ICurioItem {
    public ExoCurioItem(Properties properties) {
        super(properties);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        resync(slotContext);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        resync(slotContext);
    }

    private static void resync(SlotContext slotContext) {
        // Non-player wearers and client-side entities are skipped, so only server players get
        // updated.
        if (slotContext.entity() instanceof ServerPlayer player) {
            PowerData data = PowerService.data(player);
            ExoSuit.update(player, data);
            ExoVisualState.sync(player, data);
        }
    }
}

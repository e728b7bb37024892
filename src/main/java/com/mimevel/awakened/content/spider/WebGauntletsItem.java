package com.mimevel.awakened.content.spider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The gauntlets as a Curios item. Equipping or unequipping them pushes a resync of the player's
 * spider type state.
 */
public final class WebGauntletsItem extends Item implements ICurioItem {

    public WebGauntletsItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Wearing gauntlets feeds into which web types count as unlocked, so both equipping and
        // unequipping push the state.
        resync(slotContext);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        resync(slotContext);
    }

    private static void resync(SlotContext slotContext) {
        // Only a ServerPlayer is resynced; any other wearer is ignored.
        if (slotContext.entity() instanceof ServerPlayer sp) SpiderTypeSync.push(sp);
    }
}

package com.mimevel.awakened.content.exosavant;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An Exosavant plate worn in a vanilla armor slot (helmet, chestplate, leggings, boots). Its armor
 * values come from the attribute modifiers set at registration; using it swaps it into its slot.
 */
public final class ExoArmorPieceItem extends Item implements Equipable {

    private final EquipmentSlot slot;

    public ExoArmorPieceItem(Item.Properties properties, EquipmentSlot slot) {
        super(properties);
        this.slot = slot;
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return slot;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }
}

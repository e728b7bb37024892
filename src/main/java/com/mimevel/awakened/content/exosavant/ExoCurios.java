package com.mimevel.awakened.content.exosavant;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The Curios bays of the accessory pieces (Gauntlets in {@code gauntlets}, Chip in {@code core}).
 * Armor pieces have no Curios slot, so every call on them finds nothing.
 */
public final class ExoCurios {

    private ExoCurios() {}

    /** The piece's Curios slot stacks, or {@code null} without a Curios inventory or slot type. */
    private static IDynamicStackHandler bay(ServerPlayer player, ExoPiece piece) {
        if (piece.curiosSlot() == null) return null;
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inv == null) return null;
        return inv.getStacksHandler(piece.curiosSlot()).map(ICurioStacksHandler::getStacks).orElse(null);
    }

    /** Whether the piece sits in its Curios slot. */
    public static boolean holds(ServerPlayer player, ExoPiece piece) {
        IDynamicStackHandler handler = bay(player, piece);
        if (handler == null) return false;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).is(piece.item())) return true;
        }
        return false;
    }

    /** Removes the piece from its Curios slot and returns it, or {@link ItemStack#EMPTY} if it isn't worn. */
    public static ItemStack take(ServerPlayer player, ExoPiece piece) {
        IDynamicStackHandler handler = bay(player, piece);
        if (handler == null) return ItemStack.EMPTY;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).is(piece.item())) {
                ItemStack taken = handler.getStackInSlot(i).copy();
                handler.setStackInSlot(i, ItemStack.EMPTY);
                return taken;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Puts {@code stack} in the first free slot of the piece's bay; false when there is none. */
    public static boolean equip(ServerPlayer player, ExoPiece piece, ItemStack stack) {
        IDynamicStackHandler handler = bay(player, piece);
        if (handler == null) return false;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).isEmpty()) {
                handler.setStackInSlot(i, stack);
                return true;
            }
        }
        return false;
    }
}

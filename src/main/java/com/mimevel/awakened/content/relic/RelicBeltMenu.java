/*
 * Builds a menu whose first slots hold relics taken from the equipped belt, followed by 27
 * main-inventory slots and 9 hotbar slots. On the server, the belt container is filled from the
 * belt's stored ids when the menu is made; the client's copy starts empty and is filled by menu
 * sync. When the menu closes on the server, the relic id in each slot is read in order and the
 * list is written to the belt. Relics are therefore stored as ids, and the slot items are rebuilt
 * each time the menu opens.
 */
package com.mimevel.awakened.content.relic;

import com.mimevel.awakened.content.AwakenedMenus;
import com.mimevel.awakened.core.data.RelicData;
import com.mimevel.awakened.core.relic.RelicSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The worn Relic Belt's menu: {@link RelicData#MAX_SLOTS} relic slots above the player's inventory.
 * On the server the slots start from the belt's stored loadout, and closing the menu writes the
 * relics left in them back onto the belt.
 */
public final class RelicBeltMenu extends AbstractContainerMenu {

    /**
     * Slot indices 0 to BELT_SLOTS - 1 are the belt; quickMoveStack and removed rely on this
     * layout.
     */
    private static final int BELT_SLOTS = RelicData.MAX_SLOTS;

    private final SimpleContainer belt = new SimpleContainer(BELT_SLOTS);

    public RelicBeltMenu(int windowId, Inventory inventory) {
        super(AwakenedMenus.RELIC_BELT.get(), windowId);
        if (inventory.player instanceof ServerPlayer player) {
            List<String> ids = RelicBeltItem.relicIds(RelicSystem.equippedBelt(player));
            // Stored ids beyond the slot count are not shown.
            for (int i = 0; i < Math.min(BELT_SLOTS, ids.size()); i++) belt.setItem(i, RelicItem.of(ids.get(i)));
        }
        for (int i = 0; i < BELT_SLOTS; i++) {
            // The x positions 62, 80 and 98 put the row's middle at 88, the centre of the 176-wide
            // screen.
            addSlot(new Slot(belt, i, 62 + i * 18, 20) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Accepts only relic items that carry an id.
                    return stack.getItem() instanceof RelicItem && RelicItem.relicId(stack) != null;
                }

                @Override
                public int getMaxStackSize() { return 1; }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main-inventory indices run from 9 to 35; for example, row 1, column 0 is index
                // 18 at y 69.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 51 + row * 18));
            }
        }
        // Hotbar indices 0 to 8.
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 109));
    }

    /** Opens the belt menu for a player who wears a belt. */
    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new RelicBeltMenu(id, inv),
                Component.translatable("container.awakened.relic_belt")));
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always stays valid; the server closes the menu once no belt is worn.
        return !(player instanceof ServerPlayer) || !RelicSystem.equippedBelt(player).isEmpty();
    }

    /** Shift-click: a relic moves from the inventory into a free belt slot, or back out. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Belt to inventory fills from the end, hotbar first, because reverse is true; inventory
        // to belt takes the first free belt slot.
        boolean moved = index < BELT_SLOTS
                ? moveItemStackTo(stack, BELT_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, BELT_SLOTS, false);
        // Returning empty tells the caller to stop repeating the shift-click.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!(player instanceof ServerPlayer sp)) return;
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < BELT_SLOTS; i++) {
            // Empty slots and items without an id are skipped, so gaps close up: relics in slots 0
            // and 2 are saved as two ids and reopen in slots 0 and 1.
            String id = RelicItem.relicId(belt.getItem(i));
            if (id != null) ids.add(id);
        }
        // The belt is written on every server-side close, even if nothing changed.
        RelicSystem.writeBeltSlots(sp, ids);
    }
}

// Stand-in for Minecraft's AbstractContainerMenu: the slots of an open menu and moving stacks between them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /**
     * A click on a slot: left (button 0) takes or puts the whole stack, or swaps it with the carried one; right (1) takes half or puts one.
     * A quick move (shift-click) hands the slot to {@link #quickMoveStack} for as long as it moves some of what the slot holds.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A click outside the window has slot id -999, which has no slot, so get fails here.
        // Minecraft instead drops the carried stack on such a pickup click.
        Slot slot = slots.get(slotId);
        // Minecraft also checks mayPickup before a shift-click moves a slot's stack, and before a
        // click takes one; this stub checks neither.
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slot.getItem().is(moved.getItem())) moved = quickMoveStack(player, slotId);
            broadcastChanges();
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                slot.set(carried.split(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
            }
        } else if (carried.isEmpty()) {
            ItemStack taken = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            setCarried(taken);
            slot.onTake(player, taken);
        } else if (slot.mayPlace(carried)) {
            if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                if (n > 0) {
                    inSlot.grow(n);
                    carried.shrink(n);
                    slot.setChanged();
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack was = inSlot;
                slot.set(carried);
                setCarried(was);
            }
        }
        broadcastChanges();
    }

    /** The menu was closed: a stack still carried on the cursor goes back to the inventory. */
    public void removed(Player player) {
        if (carried.isEmpty()) return;
        // The stack always goes back to the inventory here. Minecraft drops it if the player is
        // dead or has disconnected.
        player.getInventory().placeItemBackInInventory(carried);
        setCarried(ItemStack.EMPTY);
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** Records each slot's current contents as what the client was last sent. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                ItemStack copy = now.copy();
                lastSlots.set(i, copy);
                remoteSlots.set(i, copy);
            }
        }
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    /** Merges into matching stacks in [start, end), then fills empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < endIndex - startIndex && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - k : startIndex + k);
                ItemStack in = slot.getItem();
                if (!in.isEmpty() && ItemStack.isSameItemSameComponents(stack, in)) {
                    int max = slot.getMaxStackSize(in);
                    int room = max - in.getCount();
                    if (room > 0) {
                        int n = Math.min(room, stack.getCount());
                        in.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // Here the loop keeps filling more empty slots while some of the stack remains. Minecraft
        // puts the stack into the first empty slot that fits and stops.
        for (int k = 0; k < endIndex - startIndex && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - k : startIndex + k);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int n = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.set(stack.split(n));
                moved = true;
            }
        }
        return moved;
    }
}

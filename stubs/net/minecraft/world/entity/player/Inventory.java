// Stand-in for Minecraft's Inventory: 36 main slots, 4 armor slots and an offhand slot, with merging add.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = slots(INVENTORY_SIZE);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> slots(int size) {
        ItemStack[] array = new ItemStack[size];
        Arrays.fill(array, ItemStack.EMPTY);
        return Arrays.asList(array);
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    /** The mouse wheel moves the selection one hotbar slot against the wheel's turn, wrapping around. */
    public void swapPaint(double direction) {
        selected = Math.floorMod(selected - (int) Math.signum(direction), 9);
    }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public boolean add(ItemStack stack) { return add(-1, stack); }

    /** Merges into matching stacks, then the given slot or the first free one; the stack is shrunk by what fitted. */
    public boolean add(int slot, ItemStack stack) {
        // Returns false if any part is left; Minecraft's add returns true once some went in,
        // merges into the selected and offhand stacks first, and in creative clears the rest.
        if (stack.isEmpty()) return false;
        if (slot >= 0 && slot < items.size() && items.get(slot).isEmpty() && stack.getCount() <= stack.getMaxStackSize()) {
            items.set(slot, stack.copyAndClear());
            return true;
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public boolean contains(ItemStack stack) {
        return contains(s -> ItemStack.isSameItemSameComponents(s, stack));
    }

    public boolean contains(java.util.function.Predicate<ItemStack> test) {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.isEmpty() && test.test(s)) return true;
        return false;
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < items.size()) return items;
        if (slot < items.size() + armor.size()) return armor;
        return offhand;
    }

    private int indexFor(int slot) {
        if (slot < items.size()) return slot;
        if (slot < items.size() + armor.size()) return slot - items.size();
        return slot - items.size() - armor.size();
    }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(indexFor(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(amount);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        ItemStack s = getItem(slot);
        listFor(slot).set(indexFor(slot), ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        listFor(slot).set(indexFor(slot), stack);
    }

    /**
     * Does nothing; Minecraft's Inventory counts changes here.
     */
    @Override public void setChanged() {}
    /**
     * Minecraft's version accepts any player within 8 blocks of a non-removed owner; this one
     * wants the owner itself, alive.
     */
    @Override public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }

    public void tick() {
        // Ticks only the 36 main slots; Minecraft's Inventory ticks armor and offhand stacks too.
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, i == selected);
        }
    }
}

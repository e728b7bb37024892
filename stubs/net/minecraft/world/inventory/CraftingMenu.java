// Stand-in for Minecraft's CraftingMenu: a 3x3 grid whose result is recomputed whenever the grid changes.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class CraftingMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 0;

    private final CraftingContainer craftSlots;
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player player;
    private boolean placingRecipe;

    public CraftingMenu(int containerId, Inventory playerInventory) {
        super(MenuType.CRAFTING, containerId);
        this.player = playerInventory.player;
        this.craftSlots = new TransientCraftingContainer(this, 3, 3);
        addSlot(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player taker, ItemStack stack) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(taker, stack));
                takeResult(taker);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    /** Works out the grid's result on the server and puts it in the result slot (and tells the client). */
    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, Level level, Player player,
                                                  CraftingContainer craftSlots, ResultContainer resultSlots,
                                                  RecipeHolder<CraftingRecipe> recipe) {
        if (!level.isClientSide()) {
            CraftingInput input = craftSlots.asCraftInput();
            ServerPlayer serverPlayer = (ServerPlayer) player;
            ItemStack result = ItemStack.EMPTY;
            Optional<RecipeHolder<CraftingRecipe>> found = level.getServer().getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, level, recipe);
            if (found.isPresent()) {
                RecipeHolder<CraftingRecipe> holder = found.get();
                if (resultSlots.setRecipeUsed(level, serverPlayer, holder)) {
                    result = holder.value().assemble(input, level.registryAccess());
                }
            }
            resultSlots.setItem(0, result);
            menu.setRemoteSlot(0, result);
            serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), 0, result));
        }
    }

    @Override
    public void slotsChanged(Container container) {
        if (!placingRecipe && container == craftSlots) {
            slotChangedCraftingGrid(this, player.level(), player, craftSlots, resultSlots, null);
        }
    }

    /** Taking the result uses up one of each grid stack, then the result is worked out again. */
    private void takeResult(Player taker) {
        placingRecipe = true;
        // Each non-empty grid stack loses one item and nothing is left behind. Minecraft's result
        // slot puts recipe remainders, such as empty buckets, back in the grid.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
        }
        placingRecipe = false;
        slotsChanged(craftSlots);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack s = craftSlots.removeItemNoUpdate(i);
            if (!s.isEmpty() && !player.getInventory().add(s)) player.drop(s, false);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // This is always true. Minecraft closes the menu once the player is too far from the
        // crafting table.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index == RESULT_SLOT) {
            if (!moveItemStackTo(stack, 10, 46, true)) return ItemStack.EMPTY;
            slot.onTake(player, original);
            return original;
        } else if (index < 10) {
            moved = moveItemStackTo(stack, 10, 46, false);
        } else {
            // Inventory stacks only try the grid here. Minecraft falls back to moving them between
            // the main inventory and the hotbar when the grid cannot take them.
            moved = moveItemStackTo(stack, 1, 10, false);
        }
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}

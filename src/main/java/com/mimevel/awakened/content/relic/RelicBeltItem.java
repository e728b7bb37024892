/*
 * Stores a belt's relic loadout as one comma-joined string under a single key in the stack's
 * custom data, and reads it back by splitting and dropping empty pieces. The round trip through
 * withRelics and relicIds keeps order and holds for ids that are non-empty and contain no comma.
 * takeStack and give move one belt between the inventory and calling code, so a caller can read
 * the ids, change them and hand back a fresh belt. Server-side use opens the belt menu, curio
 * equip and unequip ask the relic system to refresh a server player, and the tooltip lists each
 * stored id.
 */
package com.mimevel.awakened.content.relic;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicRegistry;
import com.mimevel.awakened.core.relic.RelicSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Relic Belt — the curio accessory that holds the player's equipped relics. The loadout is
 * stored as a comma-separated id list in the stack's {@link DataComponents#CUSTOM_DATA}.
 *
 * <p>Using it opens the belt menu; equipping or unequipping it refreshes the player's relic state.
 */
public final class RelicBeltItem extends Item implements ICurioItem {

    private static final String RELICS_KEY = "relics";

    public RelicBeltItem(Properties properties) {
        super(properties);
    }

    // ----------------------------------------------------------------- loadout (ID list)

    /** The relic ids held in a belt stack, in stored order; empty if unset. */
    public static List<String> relicIds(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return List.of();
        }
        // copyTag works on a copy, so reading never alters the stack; an absent key gives an empty
        // result, which the next check treats as no loadout.
        String joined = data.copyTag().getString(RELICS_KEY);
        if (joined.isEmpty()) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        // Skipping empty pieces means a stored "a,,b" or a trailing comma reads back as [a, b],
        // not with blank ids.
        for (String id : joined.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** A belt stack with the given ordered loadout. */
    public static ItemStack withRelics(List<String> ids) {
        ItemStack stack = new ItemStack(AwakenedItems.RELIC_BELT.get());
        // A null or empty list leaves the stack with no custom data, which relicIds reads back as
        // an empty list, so both cases give the same result.
        if (ids != null && !ids.isEmpty()) {
            CompoundTag tag = new CompoundTag();
            // An id containing a comma would come back as two ids after relicIds splits the joined
            // string.
            tag.putString(RELICS_KEY, String.join(",", ids));
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    /** Takes one belt stack from the player's inventory; EMPTY if none held. */
    public static ItemStack takeStack(Player player) {
        Inventory inv = player.getInventory();
        // Slots are scanned in index order, so the belt taken is always the first one found.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof RelicBeltItem) {
                // The copy is made before shrinking: shrinking a single belt first would leave an
                // empty stack, and its copy would be empty too.
                ItemStack one = s.copyWithCount(1);
                s.shrink(1);
                return one;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Gives the player a belt with the given loadout (drops it if the inventory is full). */
    public static void give(Player player, List<String> ids) {
        ItemStack stack = withRelics(ids);
        // On failure the belt is dropped rather than lost, so the loadout it carries always ends
        // up somewhere.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    // ----------------------------------------------------------------- interaction

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Both sides return success with the held stack unchanged, so using the belt never
        // consumes it; only the server opens the menu.
        if (player instanceof ServerPlayer serverPlayer) {
            RelicSystem.openBelt(serverPlayer);
            return InteractionResultHolder.success(held);
        }
        return InteractionResultHolder.success(held);
    }

    // ----------------------------------------------------------------- curios

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        refresh(slotContext);
    }

    /**
     * Both curio hooks share refresh, so relic state is recomputed whichever way the slot changes.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        refresh(slotContext);
    }

    private static void refresh(SlotContext slotContext) {
        // Non-player wearers and client-side calls are ignored.
        if (slotContext.entity() instanceof ServerPlayer player) {
            RelicSystem.refresh(player);
        }
    }

    // ----------------------------------------------------------------- tooltip

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        List<String> ids = relicIds(stack);
        if (ids.isEmpty()) {
            tooltip.add(Component.translatable("item.awakened.relic_belt.empty").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // Ids missing from the registry still appear, in gray as their raw id, so a belt never
        // hides what it stores.
        for (String id : ids) {
            Relic relic = RelicRegistry.get(id);
            Component name = relic != null
                    ? relic.displayName().copy().withStyle(s -> s.withColor(relic.themeColor()))
                    : Component.literal(id).withStyle(ChatFormatting.GRAY);
            tooltip.add(Component.literal("◆ ").withStyle(ChatFormatting.DARK_GRAY).append(name));
        }
    }
}

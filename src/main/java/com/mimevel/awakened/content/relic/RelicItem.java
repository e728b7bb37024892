package com.mimevel.awakened.content.relic;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicRegistry;
import com.mimevel.awakened.core.relic.RelicSystem;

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
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;

/**
 * One physical relic: a stack of this item carries a relic's <em>id</em> in its
 * {@link DataComponents#CUSTOM_DATA}, so which relic a stack is is read from the stack itself.
 *
 * <p>Using a stack of a registered relic opens the Relic Belt menu; its name and tooltip are taken
 * from the relic's definition.
 */
public final class RelicItem extends Item {

    /** CUSTOM_DATA root key holding the relic's string id. */
    private static final String RELIC_KEY = "relic";

    public RelicItem(Properties properties) {
        super(properties);
    }

    // ----------------------------------------------------------------- stack <-> relic

    /** A stack of {@code relicId}, tinted with the relic's theme color when the relic is registered. */
    public static ItemStack of(String relicId) {
        ItemStack stack = new ItemStack(AwakenedItems.RELIC.get());
        CompoundTag tag = new CompoundTag();
        // The id is stored even when it is not registered, so the stack keeps it and relicId can
        // read it back.
        tag.putString(RELIC_KEY, relicId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        Relic relic = RelicRegistry.get(relicId);
        if (relic != null) { // tints the item with the relic's theme color
            // The mask drops the top byte and keeps RGB only, so 0xFF33AA55 becomes 0x33AA55. The
            // false flag keeps the dye line out of the tooltip.
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(relic.themeColor() & 0xFFFFFF, false));
        }
        return stack;
    }

    /** The relic id this stack represents, or null if it carries none. */
    public static String relicId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        // A missing key reads back as an empty string and is reported as null, so callers only
        // need to test for null.
        String id = data.copyTag().getString(RELIC_KEY);
        return id.isEmpty() ? null : id;
    }

    // ----------------------------------------------------------------- inventory queries

    /** How many copies of {@code relicId} the player is carrying (summed across stacks). */
    public static int count(Player player, String relicId) {
        Inventory inv = player.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // relicId must not be null here since equals is called on it. Stacks that carry no id
            // never match.
            if (s.getItem() instanceof RelicItem && relicId.equals(relicId(s))) {
                n += s.getCount();
            }
        }
        return n;
    }

    /** Consumes one copy of {@code relicId}; true if one was taken. */
    public static boolean take(Player player, String relicId) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Only one copy is removed, from the first matching slot, even if later slots hold
            // more.
            if (s.getItem() instanceof RelicItem && relicId.equals(relicId(s))) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Hands the player one copy of {@code relicId} (drops at their feet if inventory is full). */
    public static void give(Player player, String relicId) {
        ItemStack stack = of(relicId);
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    // ----------------------------------------------------------------- interaction

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            String id = relicId(held);
            Relic relic = id != null ? RelicRegistry.get(id) : null;
            // On the server, a stack with no id or an unregistered id fails instead of opening the
            // menu.
            if (relic == null) {
                return InteractionResultHolder.fail(held);
            }
            RelicSystem.openBelt(serverPlayer);
            return InteractionResultHolder.success(held);
        }
        return InteractionResultHolder.success(held);
    }

    // ----------------------------------------------------------------- naming / tooltip

    @Override
    public Component getName(ItemStack stack) {
        Relic relic = RelicRegistry.get(relicId(stack));
        if (relic == null) {
            // Without a registered relic the item falls back to its base name.
            return super.getName(stack);
        }
        return relic.displayName().copy().withStyle(s -> s.withColor(relic.themeColor()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Relic relic = RelicRegistry.get(relicId(stack));
        // Unregistered relics get no tooltip lines at all.
        if (relic == null) {
            return;
        }
        tooltip.add(relic.description().copy().withStyle(ChatFormatting.GRAY));
        for (Component line : RelicTooltip.effectLines(relic)) {
            tooltip.add(line);
        }
    }
}

package com.mimevel.awakened.core.relic;

import com.mimevel.awakened.content.relic.RelicBeltItem;
import com.mimevel.awakened.content.relic.RelicBeltMenu;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.RelicData;
import com.mimevel.awakened.core.skill.Stat;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The live state of a player's relic attunement.
 *
 * <p>The Relic Belt is worn through <b>Curios</b> in its {@code belt} slot. The attuned relic list
 * is derived from the equipped belt ({@link RelicBeltItem#relicIds}) on every {@link #refresh}, and
 * the {@link RelicData} belt flag mirrors whether a belt is worn.
 */
public final class RelicSystem {

    /** Modifier id for the relics' max-health bonus. */
    private static final ResourceLocation HEALTH_MODIFIER_ID = AwId.of("relic_max_health");

    private RelicSystem() {}

    public static RelicData data(Player player) {
        return AwakenedAttachments.relics(player);
    }

    /** Total relic bonus to {@code stat} from all attuned relics, evaluated under one fresh context. */
    public static float bonus(Player player, Stat stat) {
        RelicData data = data(player);
        // With nothing attuned, no context is built.
        if (data.attuned().isEmpty()) return 0f;
        // One context is shared by every relic, so all of them see the same player state.
        RelicContext ctx = new RelicContext(player);
        float sum = 0f;
        for (String id : data.attuned()) {
            Relic relic = RelicRegistry.get(id);
            // Ids with no registered relic are skipped, so a belt holding an unknown id
            // contributes nothing.
            if (relic != null) sum += relic.statBonus(ctx, stat);
        }
        return sum;
    }

    /** Open the Belt — wearing it first if needed. */
    public static void openBelt(ServerPlayer player) {
        // equipBelt is tried only when no belt is worn. The menu opens only if a belt ends up
        // worn.
        if (!equippedBelt(player).isEmpty() || equipBelt(player)) RelicBeltMenu.open(player);
    }

    /** The worn Relic Belt, or {@link ItemStack#EMPTY} when none is equipped. */
    public static ItemStack equippedBelt(Player player) {
        // A player without a Curios inventory is treated as wearing no belt.
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inv == null) return ItemStack.EMPTY;
        return inv.findFirstCurio(stack -> stack.getItem() instanceof RelicBeltItem)
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }

    private static IDynamicStackHandler beltHandler(Player player) {
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inv == null) return null;
        // Null when the player has no belt slot type.
        return inv.getStacksHandler("belt").map(ICurioStacksHandler::getStacks).orElse(null);
    }

    /** Put a carried Belt on a free {@code belt} slot and refresh. */
    public static boolean equipBelt(ServerPlayer player) {
        // Already wearing one: no second belt is moved from the inventory.
        if (!equippedBelt(player).isEmpty()) return true;
        IDynamicStackHandler handler = beltHandler(player);
        // -1 means either no belt slot type or every belt slot is occupied. The message below
        // tells the two apart.
        int slot = handler == null ? -1 : firstEmptySlot(handler);
        if (slot < 0) {
            player.displayClientMessage(Component.translatable(
                    handler == null ? "awakened.relic.need_belt" : "awakened.relic.belt_slot_taken"), false);
            return false;
        }
        // The free slot is found before the belt is taken, so a failed slot lookup never removes
        // the belt from the inventory.
        ItemStack belt = RelicBeltItem.takeStack(player);
        if (belt.isEmpty()) {
            player.displayClientMessage(Component.translatable("awakened.relic.need_belt"), false);
            return false;
        }
        // The handler is non-null here, because a null handler forces slot -1 and returns earlier.
        handler.setStackInSlot(slot, belt);
        // Refresh runs after placing, so the attuned list is read from the newly worn belt.
        refresh(player);
        player.displayClientMessage(Component.translatable("awakened.relic.belt_equipped"), true);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
                SoundSource.PLAYERS, 0.8F, 0.9F);
        return true;
    }

    /** Lift the Belt back out of its slot into the inventory (or at the player's feet) and refresh. */
    public static void unequipBelt(ServerPlayer player) {
        IDynamicStackHandler handler = beltHandler(player);
        if (handler == null) return;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).getItem() instanceof RelicBeltItem) {
                // Copied before the slot is cleared, so the belt handed back is a separate stack.
                ItemStack belt = handler.getStackInSlot(i).copy();
                handler.setStackInSlot(i, ItemStack.EMPTY);
                // Dropped at the player's feet when the inventory is full, so the belt is not
                // lost.
                if (!player.addItem(belt)) player.drop(belt, false);
                refresh(player);
                player.displayClientMessage(Component.translatable("awakened.relic.belt_removed"), true);
                player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                        SoundSource.PLAYERS, 0.6F, 0.9F);
                // Only the first belt found is removed.
                return;
            }
        }
    }

    /** Put the Belt on or take it off; does nothing for a null player. */
    public static void handleBelt(ServerPlayer player, boolean equip) {
        if (player == null) return;
        if (equip) equipBelt(player);
        else unequipBelt(player);
    }

    /** Replace the worn Belt with one holding {@code relicIds}, then refresh. */
    public static void writeBeltSlots(ServerPlayer player, List<String> relicIds) {
        if (player == null) return;
        IDynamicStackHandler handler = beltHandler(player);
        if (handler == null) return;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).getItem() instanceof RelicBeltItem) {
                // Only the first slot holding a belt is rewritten. With no belt worn, nothing
                // changes and no refresh runs.
                handler.setStackInSlot(i, RelicBeltItem.withRelics(relicIds));
                refresh(player);
                return;
            }
        }
    }

    private static int firstEmptySlot(IDynamicStackHandler handler) {
        for (int i = 0; i < handler.getSlots(); i++) if (handler.getStackInSlot(i).isEmpty()) return i;
        return -1;
    }

    /**
     * Re-derive relic state from the worn Belt: set the belt flag, read the attuned ids, reapply
     * the max-health modifier, clamp stamina to its new maximum, and sync to the client.
     */
    public static void refresh(ServerPlayer player) {
        ItemStack belt = equippedBelt(player);
        RelicData data = data(player);
        boolean worn = !belt.isEmpty();
        data.setBelt(worn);
        // Without a belt the attuned list is cleared, so every relic bonus drops to zero.
        data.setAttuned(worn ? RelicBeltItem.relicIds(belt) : List.of());
        // Must follow setAttuned, because the health bonus is summed from the attuned list.
        applyAttributes(player);
        player.setData(AwakenedAttachments.RELIC_DATA, data);
        float max = StaminaSystem.max(player);
        // Clamped after the attuned set changes, so losing relics cannot leave stamina above its
        // new maximum.
        if (PowerService.data(player).stamina() > max) PowerService.data(player).setStamina(max);
        PowerService.sync(player);
        PowerService.syncRelics(player);
    }

    /**
     * Sync the relics' max-health bonus to the current attuned set. A transient modifier is
     * re-derived each refresh, and health is clamped to the new maximum.
     */
    public static void applyAttributes(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        // Removed first so repeated refreshes replace the modifier instead of stacking it. Adding
        // a transient modifier whose id is already present throws.
        health.removeModifier(HEALTH_MODIFIER_ID);
        float bonus = bonus(player, Stat.MAX_HEALTH);
        // A zero bonus adds no modifier at all.
        if (bonus != 0f) {
            health.addTransientModifier(new AttributeModifier(HEALTH_MODIFIER_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
        // Health is clamped when the bonus shrinks. For example, 30 of 30 becomes 20 when max
        // drops to 20.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

}

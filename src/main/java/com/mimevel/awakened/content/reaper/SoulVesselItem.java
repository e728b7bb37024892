package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Soul Vessel transfer — both directions in one item, the empty vessel and the
 * filled core sharing it:
 * <br>• Soul Vessel + 500 souls → consumes them and yields a filled Soul Core.
 * <br>• Soul Core → plain use explains the shift-use, and only a shift-use returns
 *   the souls and empties the core.
 * <br>Only a reaper can use either form.
 */
public final class SoulVesselItem extends Item {

    /** Souls one vessel holds. */
    public static final long SOUL_COST = 500L;

    /** Durability-bar colour shown on a filled core. */
    private static final int BAR_COLOR = ReaperFx.SOUL_BLUE;

    /** Whether this form holds souls. */
    private final boolean filled;

    /**
     * One class backs both items, and filled picks the form: false is the empty vessel, true is
     * the core.
     */
    public SoulVesselItem(Item.Properties properties, boolean filled) {
        super(properties);
        this.filled = filled;
    }

    public boolean isFilled() { return filled; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            ItemStack result = run(sp, held);
            // A null result means run() already sent the red action-bar reason.
            if (result == null) return InteractionResultHolder.fail(held);
            return InteractionResultHolder.success(result);
        }
        // The client always reports success so the hand swings. Only the server's result changes
        // the stack.
        return InteractionResultHolder.success(held); // client: just swing
    }

    /** Returns the resulting stack on success, {@code null} on failure (action-bar message sent). */
    private ItemStack run(ServerPlayer player, ItemStack held) {
        // The power check comes first, so a non-reaper gets no other message.
        if (!"reaper".equals(PowerService.data(player).powerId())) {
            return fail(player, "item.awakened.soul_vessel.not_reaper");
        }
        return filled ? withdraw(player, held) : fill(player, held);
    }

    /** Soul Vessel → pay 500 souls, receive a Soul Core. */
    private ItemStack fill(ServerPlayer player, ItemStack held) {
        ReaperSoulData bank = ReaperAttachments.souls(player);
        // The balance is checked before withdrawing, so a short bank is never charged.
        if (bank.souls() < SOUL_COST) return fail(player, "item.awakened.soul_vessel.not_enough");
        ReaperAttachments.withdraw(player, SOUL_COST);
        PowerService.sync(player);
        feedback(player, SoundEvents.SOUL_ESCAPE.value(), 0.7f, "item.awakened.soul_vessel.filled");
        // createFilledResult takes one vessel from the held stack and gives the core. If more were
        // held, the core goes to the inventory.
        return ItemUtils.createFilledResult(held, player, new ItemStack(AwakenedItems.SOUL_CORE.get()));
    }

    /** Soul Core → shift-use to release the stored souls and empty the core;
     *  plain use only explains the shift. */
    private ItemStack withdraw(ServerPlayer player, ItemStack held) {
        if (!player.isShiftKeyDown()) {
            player.displayClientMessage(Component.translatable("item.awakened.soul_core.shift_hint")
                    .withStyle(ChatFormatting.DARK_GRAY), true);
            // Plain use still counts as success but returns the stack unchanged.
            return held; // explained, nothing spent
        }
        // The refund equals the fill cost, so filling and emptying one vessel leaves the soul
        // count where it started.
        ReaperAttachments.add(player, SOUL_COST);
        PowerService.sync(player);
        feedback(player, SoundEvents.SOUL_ESCAPE.value(), 1.2f, "item.awakened.soul_core.emptied");
        return ItemUtils.createFilledResult(held, player, new ItemStack(AwakenedItems.SOUL_VESSEL.get()));
    }

    private static void feedback(ServerPlayer player, SoundEvent sound, float pitch, String key) {
        Vec3 at = player.position();
        Fx.sound(player.serverLevel(), at, sound, SoundSource.PLAYERS, 0.9f, pitch);
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.AQUA), true);
    }

    private static ItemStack fail(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
        return null;
    }

    // Vanilla bar: an empty vessel shows none, a core a full one.

    @Override
    public boolean isBarVisible(ItemStack stack) { return filled; }

    @Override
    public int getBarWidth(ItemStack stack) { return filled ? 13 : 0; }

    @Override
    public int getBarColor(ItemStack stack) { return BAR_COLOR; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        addTooltip(tooltip::add);
    }

    private void addTooltip(Consumer<Component> adder) {
        if (filled) {
            // SOUL_COST is the format argument, so the tooltip follows the constant.
            adder.accept(Component.translatable("item.awakened.soul_core.souls", SOUL_COST)
                    .withStyle(ChatFormatting.AQUA));
            adder.accept(Component.translatable("item.awakened.soul_core.shift_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            adder.accept(Component.translatable("item.awakened.soul_vessel.fill", SOUL_COST)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}

package com.mimevel.awakened.content;

import com.mimevel.awakened.core.PowerService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Use it to re-roll the wielder's power onto a fresh pick from the whole rollable pool.
 *
 * <p>The XP check and the charge are shared with {@link FocusedCatalystItem}.
 */
public final class CatalystItem extends Item {

    /**
     * Levels, not experience points: checked against experienceLevel and removed with
     * giveExperienceLevels.
     */
    private static final int XP_LEVEL_COST = 15;

    public CatalystItem(Properties properties) {
        super(properties);
    }

    /**
     * Whether the player can pay {@code cost} XP levels to use a catalyst (creative bypasses). On a
     * shortfall it tells the player, naming {@code stack} so the message says which catalyst it was,
     * and returns false.
     */
    static boolean canAfford(ServerPlayer player, int cost, ItemStack stack) {
        // Creative players pass even at level 0, and charge() skips them too, so they never pay.
        if (player.getAbilities().instabuild) return true;
        if (player.experienceLevel < cost) {
            player.displayClientMessage(
                    Component.translatable("item.awakened.catalyst.no_xp", cost, stack.getHoverName()), true);
            return false;
        }
        return true;
    }

    /**
     * Consume the catalyst and its level toll: drains {@code cost} levels and shrinks the stack (creative
     * bypasses). Called only after the reroll has actually happened.
     */
    static void charge(ServerPlayer player, int cost, ItemStack stack) {
        if (player.getAbilities().instabuild) return;
        // Negative argument removes levels. canAfford ran earlier in the same call, so the level
        // never drops below zero here.
        player.giveExperienceLevels(-cost);
        // One catalyst per use, however large the stack.
        stack.shrink(1);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            if (!canAfford(sp, XP_LEVEL_COST, stack)) return InteractionResultHolder.fail(stack);

            // Checked before the reroll and charged after it, so a failed check costs nothing and
            // the toll lands only once the power has changed.
            PowerService.reroll(sp, true);
            charge(sp, XP_LEVEL_COST, stack);
            return InteractionResultHolder.success(stack);
        }
        // Client side is predict-only.
        return InteractionResultHolder.success(stack);
    }
}

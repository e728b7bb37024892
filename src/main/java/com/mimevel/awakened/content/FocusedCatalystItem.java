package com.mimevel.awakened.content;

import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.net.OpenCatalystSelectPayload;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Focused Catalyst: instead of rolling from the whole pool, the player <em>chooses</em> {@link #picks()}
 * powers on the client and the re-roll happens among those.
 *
 * <p>The number of picks and the XP cost are set per instance, so the catalyst tiers share this class.
 */
public final class FocusedCatalystItem extends Item {

    private final int picks;
    private final int xpCost;

    /**
     * Neither picks nor xpCost is range-checked here. picks must match the number of ids the
     * selection screen sends back, or every confirm is rejected.
     */
    public FocusedCatalystItem(Properties properties, int picks, int xpCost) {
        super(properties);
        this.picks = picks;
        this.xpCost = xpCost;
    }

    public int picks() {
        return picks;
    }

    public int xpCost() {
        return xpCost;
    }

    /**
     * Server half of the re-roll, after the player has chosen which powers to roll between.
     *
     * <p><b>All the trust lives here.</b> The ids came from the client, so every one is resolved against the
     * registry and rejected unless it exists and is rollable. The count is checked too. The catalyst must
     * still be in the named hand.
     */
    public static void handleConfirm(ServerPlayer player, boolean offHand, List<String> powerIds) {
        if (player == null) return;

        InteractionHand hand = offHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // Read again from the hand at confirm time, since the player may have swapped items after
        // the screen opened. Anything else in that hand drops the request silently.
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof FocusedCatalystItem catalyst)) return;

        // picks comes from the catalyst held now, not from the payload that opened the screen.
        // Swapping to another tier in between changes the required count, and resolvePool rejects
        // the old selection.
        List<Power> pool = resolvePool(powerIds, catalyst.picks);
        if (pool == null) {
            Awakened.LOGGER.warn("Player {} sent an invalid Focused Catalyst selection {}.",
                    player.getName().getString(), powerIds);
            return;
        }

        // Only now, with a valid selection, is the player checked and charged.
        if (!CatalystItem.canAfford(player, catalyst.xpCost, stack)) return;

        // The flag is false only when one power is chosen, whereas CatalystItem always passes
        // true.
        PowerService.reroll(player, pool.size() > 1, pool);
        CatalystItem.charge(player, catalyst.xpCost, stack);
    }

    /**
     * Resolve the client's ids to powers, or null if there are not exactly {@code expectedSize} distinct ids
     * that all name rollable powers.
     */
    private static List<Power> resolvePool(List<String> ids, int expectedSize) {
        // Example: picks 3 with ["a", "a", "b"] passes the size check but fails here, with two
        // distinct ids.
        if (ids.size() != expectedSize) return null;
        if (ids.stream().distinct().count() != expectedSize) return null;

        List<Power> pool = new ArrayList<>(expectedSize);
        // One bad id rejects the whole selection; no partial pool is ever returned.
        for (String id : ids) {
            Power power = PowerRegistry.get(id);
            if (power == null || !power.rollable()) return null;
            pool.add(power);
        }
        return pool;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            if (CatalystItem.canAfford(sp, xpCost, stack)) {
                /*
                 * Open the menu instead of rerolling. The XP toll and the shrink are left to handleConfirm,
                 * so a player who opens the screen and escapes loses nothing.
                 */
                PacketDistributor.sendToPlayer(sp,
                        new OpenCatalystSelectPayload(picks, xpCost, hand == InteractionHand.OFF_HAND));
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Client side is predict-only.
        return InteractionResultHolder.success(stack);
    }
}

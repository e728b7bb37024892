package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Vanilla-crafting gate for the Exosavant pieces: a piece's recipe still matches, but the result is withheld
 * ({@link #hideGatedResult}) until {@linkplain #canCraft the player's tier} allows it.
 */
public final class ExosavantCraftGate {
    private ExosavantCraftGate() {}

    /** Clears an Exosavant piece's result until the player may craft it. */
    public static void hideGatedResult(AbstractContainerMenu menu, Player player, ResultContainer resultSlots) {
        // Only the server withholds results; on a client this returns without touching the slot.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        ItemStack result = resultSlots.getItem(0);
        if (result.isEmpty()) {
            return;
        }
        ExoPiece piece = ExoPiece.forItem(result.getItem());
        if (piece == null || canCraft(serverPlayer, piece)) {
            return;
        }
        // Clears the server slot and records the client as already holding empty, so later syncs
        // do not resend the old result. It then pushes the empty slot with a fresh state id.
        resultSlots.setItem(0, ItemStack.EMPTY);
        menu.setRemoteSlot(0, ItemStack.EMPTY);
        serverPlayer.connection.send(
                new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), 0, ItemStack.EMPTY));
    }

    /** A player may craft a piece once they are an Exosavant of at least that piece's mastery tier. */
    private static boolean canCraft(ServerPlayer player, ExoPiece piece) {
        PowerData data = PowerService.data(player);
        // A player with any other power, or none, can never craft a piece, whatever their mastery.
        boolean isExosavant = data.hasPower() && data.powerId().equals(ExosavantPower.ID);
        return isExosavant && data.masteryLevel() >= piece.threshold();
    }
}

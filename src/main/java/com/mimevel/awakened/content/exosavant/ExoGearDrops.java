package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.ExoGear;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * The suit's death behavior: when an Exosavant with the chip installed dies without keepInventory,
 * every suit piece found in its armor slot, Curios slot or inventory is moved into the gear store so
 * it is not dropped. The suit is also marked stowed.
 */
public final class ExoGearDrops {

	private ExoGearDrops() {
	}

	public static void register(IEventBus gameBus) {
		// Registered at HIGHEST so the suit leaves the player's slots before lower-priority
		// listeners handle this death.
		gameBus.addListener(EventPriority.HIGHEST, ExoGearDrops::onDeath);
	}

	private static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		PowerData data = PowerService.data(player);
		if (!"exosavant".equals(data.powerId())) {
			return;
		}
		if (keepInventory(player)) {
			return; // vanilla keeps everything; no auto-stow
		}
		if (ExoLoadout.chipInstalled(player)) {
			secureSuit(player);
		}
	}

	/** Stow every worn piece into the gear store; pieces already stowed stay untouched. */
	private static void secureSuit(ServerPlayer player) {
		// The stowed flag is set even when no piece ends up moving.
		ExoSuit.setStowed(player, true);
		// Work on a copy and write it back only if some piece was taken.
		ExoGear store = ExoGear.get(player).copy();
		boolean changed = false;
		for (ExoPiece piece : ExoPiece.values()) {
			// A store slot that already holds the piece is skipped, so a second copy on the player
			// stays where it is.
			if (store.get(piece.ordinal()).is(piece.item())) {
				continue; // already stowed
			}
			ItemStack chosen = ItemStack.EMPTY;
			EquipmentSlot armorSlot = piece.armorSlot();
			if (armorSlot != null) {
				ItemStack worn = player.getItemBySlot(armorSlot);
				if (worn.is(piece.item())) {
					chosen = worn.copy();
					player.setItemSlot(armorSlot, ItemStack.EMPTY);
				}
			} else {
				// Pieces without an armor slot are taken from their Curios slot.
				chosen = ExoCurios.take(player, piece);
			}
			// Fall back to a copy of the piece sitting in the inventory.
			if (chosen.isEmpty()) {
				// Checked after the bay, so a piece worn in its bay is preferred over one carried
				// in the inventory.
				chosen = ExoSuit.takeFromInventory(player, piece);
			}
			if (!chosen.isEmpty()) {
				store.with(piece.ordinal(), chosen);
				changed = true;
			}
		}
		if (changed) {
			ExoGear.write(player, store);
		}
	}

	private static boolean keepInventory(ServerPlayer player) {
		return player.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
	}
}

package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.ExoGear;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.AbilityFeedback;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The Exosavant's live loadout: which suit pieces are currently equipped. A piece participates
 * only when it is both physically present in its bay (armor slot or Curios slot) AND unlocked
 * by the player's mastery.
 */
public final class ExoLoadout {

    private ExoLoadout() {}

    /** Bitmask ({@link ExoPiece#bit()}) of suit pieces currently present and unlocked. */
    public static int equippedMask(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        if (!isExosavant(data)) {
            return 0;
        }
        int level = data.masteryLevel();
        int mask = 0;
        for (ExoPiece piece : ExoPiece.values()) {
            // The Chip never sets a bit here because it does not count as suit. The mask therefore
            // has at most the five worn bits set, 31 in all.
            if (piece.countsAsSuit()
                    && level >= piece.threshold()
                    && present(player, piece)) {
                mask |= piece.bit();
            }
        }
        return mask;
    }

    public static int equippedCount(ServerPlayer player) {
        // Ranges 0 to WORN_COUNT, since the Chip bit is never set.
        return Integer.bitCount(equippedMask(player));
    }

    public static boolean anyEquipped(ServerPlayer player) {
        return equippedMask(player) != 0;
    }

    /** Whether a specific piece is unlocked and present right now. */
    public static boolean hasPiece(ServerPlayer player, ExoPiece piece) {
        PowerData data = PowerService.data(player);
        if (!isExosavant(data)) {
            return false;
        }
        // Unlike equippedMask, this does not check countsAsSuit, so the Chip can pass here.
        return data.masteryLevel() >= piece.threshold() && present(player, piece);
    }

    /** Whether the chip is installed. */
    public static boolean chipInstalled(ServerPlayer player) {
        // Requires mastery at least 13, the Chip's threshold. Because present() also accepts a
        // stowed Chip, a Chip moved into the gear store still counts as installed.
        return hasPiece(player, ExoPiece.CHIP);
    }

    /**
     * Physical presence of a piece in its bay, regardless of mastery: the armor slot for armor pieces,
     * otherwise its Curios slot; a piece that doesn't count as suit (the Chip) also counts when it is
     * held in the gear store.
     */
    private static boolean present(ServerPlayer player, ExoPiece piece) {
        EquipmentSlot armorSlot = piece.armorSlot();
        if (armorSlot != null) {
            return player.getItemBySlot(armorSlot).is(piece.item());
        }
        if (ExoCurios.holds(player, piece)) {
            return true;
        }
        // Only the Chip is accepted from the gear store; worn pieces must sit in their bay.
        return !piece.countsAsSuit() && ExoGear.get(player).get(piece.ordinal()).is(piece.item());
    }

    private static boolean isExosavant(PowerData data) {
        return "exosavant".equals(data.powerId());
    }

    /**
     * Whether a specific piece can be used right now: the player must be suited and have the piece,
     * otherwise the player is told what is missing.
     */
    public static boolean usable(ServerPlayer player, ExoPiece piece) {
        // The suited check comes first, so an unsuited player gets the summon or no-pieces
        // message, never not_built.
        if (!usableSuited(player)) {
            return false;
        }
        if (!hasPiece(player, piece)) {
            AbilityFeedback.fail(player, "awakened.exosavant.not_built", piece.displayName());
            return false;
        }
        return true;
    }

    /**
     * Whether the player is suited. If not, the player is prompted to summon the suit when the chip
     * is installed, or told that no pieces are available otherwise.
     */
    public static boolean usableSuited(ServerPlayer player) {
        if (ExoSuit.isSuited(player)) {
            return true;
        }
        // Chooses the message: with the Chip installed the suit can be summoned, and without it
        // there is nothing to summon.
        if (chipInstalled(player)) {
            AbilityFeedback.fail(player, "awakened.exosavant.summon_suit");
        } else {
            AbilityFeedback.fail(player, "awakened.exosavant.no_pieces");
        }
        return false;
    }
}

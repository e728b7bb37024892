package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.AwakenedItems;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

/**
 * Catalog of the six Exosavant pieces: their unlock mastery, bay, and identity. The ordinal
 * indexes the gear store and the equipped-pieces bitmask. Helmet, chest, legs and boots use the
 * vanilla armor slots; gauntlets and chip use Curios slots.
 */
public enum ExoPiece {
    /**
     * Declaration order is stored meaning. The ordinal indexes the gear store and picks the mask
     * bit, so reordering or inserting a constant shifts saved gear and masks. Thresholds rise with
     * the order: 0, 3, 5, 7, 10, 13.
     */
    GAUNTLETS ("exosavant_gauntlets", 0, null, "gauntlets", AwakenedItems.EXOSAVANT_GAUNTLETS),
    BOOTS     ("exosavant_boots", 3, EquipmentSlot.FEET, null, AwakenedItems.EXOSAVANT_BOOTS),
    CHESTPLATE("exosavant_chestplate", 5, EquipmentSlot.CHEST, null, AwakenedItems.EXOSAVANT_CHESTPLATE),
    LEGGINGS  ("exosavant_leggings", 7, EquipmentSlot.LEGS, null, AwakenedItems.EXOSAVANT_LEGGINGS),
    HELMET    ("exosavant_helmet", 10, EquipmentSlot.HEAD, null, AwakenedItems.EXOSAVANT_HELMET),
    CHIP      ("exosavant_chip", 13, null, "core", AwakenedItems.EXOSAVANT_CHIP);

    private final String itemId;
    private final int threshold;
    private final EquipmentSlot armorSlot;
    private final String curiosSlot;
    private final Supplier<Item> item;

    ExoPiece(String itemId, int threshold, EquipmentSlot armorSlot, String curiosSlot, Supplier<Item> item) {
        this.itemId = itemId;
        this.threshold = threshold;
        this.armorSlot = armorSlot;
        this.curiosSlot = curiosSlot;
        this.item = item;
    }

    /** Bit in the equipped-pieces mask. */
    public int bit() { return 1 << ordinal(); }

    public int threshold() { return threshold; }

    public Item item() { return item.get(); }

    /** The vanilla armor slot for worn-armor pieces, or {@code null} for Curios accessories. */
    public EquipmentSlot armorSlot() { return armorSlot; }

    /** The Curios slot identifier for accessory pieces, or {@code null} for vanilla armor. */
    public String curiosSlot() { return curiosSlot; }

    /** The piece's full item name. */
    public Component displayName() {
        return Component.translatable("item.awakened." + itemId);
    }

    /** The bare piece name, for HUD entries next to a fixed prefix. */
    public Component shortName() {
        return Component.translatable("awakened.exosavant.piece." + name().toLowerCase(Locale.ROOT));
    }

    /** Every piece but the Chip counts as part of the suit. */
    public boolean countsAsSuit() {
        return this != CHIP;
    }

    /** Reverse lookup from an item, or {@code null} if it isn't an Exosavant piece. */
    public static ExoPiece forItem(Item item) {
        for (ExoPiece p : values()) {
            // Items are compared by identity, and the supplier is resolved on every comparison.
            if (p.item() == item) {
                return p;
            }
        }
        return null;
    }

    /** Bitmask with every piece set. */
    public static final int ALL_MASK = (1 << values().length) - 1;

    /** Number of pieces worn as the suit (everything but the Chip). */
    public static final int WORN_COUNT = values().length - 1;
}

// Stand-in for Minecraft's EquipmentSlotGroup: sets of equipment slots an attribute modifier applies in.
package net.minecraft.world.entity;

/**
 * Slot sets; ANY holds every slot, the others only those listed.
 */
public enum EquipmentSlotGroup {
    ANY, MAINHAND(EquipmentSlot.MAINHAND), OFFHAND(EquipmentSlot.OFFHAND),
    HAND(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND),
    FEET(EquipmentSlot.FEET), LEGS(EquipmentSlot.LEGS), CHEST(EquipmentSlot.CHEST),
    HEAD(EquipmentSlot.HEAD),
    ARMOR(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD),
    BODY(EquipmentSlot.BODY);

    private final EquipmentSlot[] slots;

    EquipmentSlotGroup(EquipmentSlot... slots) {
        this.slots = slots;
    }

    public boolean test(EquipmentSlot slot) {
        if (this == ANY) return true;
        for (EquipmentSlot s : slots) if (s == slot) return true;
        return false;
    }
}

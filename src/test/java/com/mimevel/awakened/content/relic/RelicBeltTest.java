/*
 * Wears the relic belt by using it, which opens its menu, then shift-clicks relics and stone
 * through that menu and reads the host's slot reports. Click indexes follow the menu's 39 slots:
 * the belt's three at 0 to 2 and the inventory at 3 to 38.
 */
package com.mimevel.awakened.content.relic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class RelicBeltTest {

    @Test
    void usingACarriedBeltWearsItAndOpensItsMenu() throws Exception {
        String out = HostRun.run(false, "give awakened:relic_belt", "use", "state");
        assertTrue(out.contains("SyncRelicPayload[belt=true"));
        assertTrue(out.contains("[Dev opened] Relic Belt (RelicBeltMenu, 39 slots)"), "three relic slots above the 36 inventory slots");
        assertTrue(out.contains("holding nothing"), "the belt moved from the hand into its curio slot");
    }

    /** Shift-clicks hand the slot to the menu's quick move: a relic to the first free belt slot and back, a stone nowhere. */
    @Test
    void shiftClicksMoveRelicsIntoTheBeltAndOut() throws Exception {
        // The stone, given first, sits at menu slot 30. Admin action 14 with x 0 and x 1 then adds
        // two relics, which land at 31 and 32.
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "give awakened:relic_belt", "use", "give minecraft:stone",
                "send awakened:admin_action 14 x 0", "send awakened:admin_action 14 x 1", "click 30 shift", "click 31 shift",
                "click 32 shift", "click 0 shift", "close");
        // The shift-clicked stone stays at slot 30, so the quick move only sends relics into the
        // belt.
        assertTrue(out.contains("> click 30 shift\n[host] slot 30 holds 1 minecraft:stone; cursor holds nothing\n>"), out);
        assertTrue(out.contains("[host] slot 31 holds nothing; cursor holds nothing\n[host] slot 0 holds 1 awakened:relic"), out);
        assertTrue(out.contains("[host] slot 32 holds nothing; cursor holds nothing\n[host] slot 1 holds 1 awakened:relic"), out);
        // Slot 0's relic goes back to slot 38, the last inventory slot. This leaves only the relic
        // moved from slot 32 to attune when the menu closes.
        assertTrue(out.contains("[host] slot 0 holds nothing; cursor holds nothing\n[host] slot 38 holds 1 awakened:relic"), out);
        assertTrue(out.contains("SyncRelicPayload[belt=true, attuned=[swift_cells]"), out);
    }
}

/*
 * Throws stone away from Dev and checks it lies out of reach. It then fires the kinetic charger's
 * slot 2 ability and checks all ten stones are back in hand.
 */
package com.mimevel.awakened.content.kineticcharger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class MagnetPullTest {

    @Test
    void magnetPullDragsThrownItemsBackToDev() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev kinetic_charger", "/awakened mastery set Dev 20",
                "give minecraft:stone 10", "look 0 -30", "drop 2", "drop", "tick 40", "state",
                "send awakened:set_active_slot 2", "send awakened:activate_ability 2", "tick 20", "state");
        // After 40 ticks the thrown stone must lie as a single entity of 8, about four blocks
        // ahead. The later holding 10 line shows every stone returned.
        assertTrue(out.contains("minecraft:item at (0.50, 64.00, 4.36) of 8 minecraft:stone"), "thrown out of reach: " + out);
        assertTrue(out.contains("holding 10 minecraft:stone"), out);
    }
}

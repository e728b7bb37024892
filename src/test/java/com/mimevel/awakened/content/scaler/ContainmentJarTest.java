package com.mimevel.awakened.content.scaler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class ContainmentJarTest {

    /** A bogged shrunk twice by the scale ray fits the jar; the jar lets it out on a block, then in the air ahead. */
    @Test
    void aJarCapturesAShrunkMobAndReleasesItOnABlockAndInTheAir() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev scaler", "/awakened mastery set Dev 20",
                "spawn minecraft:bogged 0.5 64 3.5", "give awakened:containment_jar", "interact 2",
                "send awakened:set_active_slot 3", "sneak on", "look 0 25", "send awakened:ability_action 3 3", "tick 20",
                "send awakened:ability_action 3 3", "tick 20", "interact 2", "use 2 63 2", "interact 7", "look -90 0", "use");
        assertTrue(out.contains("reasonKey=awakened.scaler.jar_too_big"), "full size it does not fit: " + out);
        assertTrue(out.contains("[removed] #2 minecraft:bogged"), out);
        assertTrue(out.contains("[added] #7 minecraft:bogged at (2.50, 64.00, 2.50)"), out);
        assertTrue(out.contains("[removed] #7 minecraft:bogged") && out.contains("[added] #8 minecraft:bogged at (2.00, 64.10, 0.50)"), out);
    }
}

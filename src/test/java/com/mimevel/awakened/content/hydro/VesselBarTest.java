package com.mimevel.awakened.content.hydro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** A vessel's water drawn as the bar under it: 13 wide when full, following its charges down to 0. */
class VesselBarTest {

    /** Filled in water, then drawn on twice by the geyser (2 water each) once the water is gone. */
    @Test
    void theFlaskBarFollowsItsWater() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev hydrokinetic", "/awakened mastery set Dev 15",
                "setblock 0 64 0 minecraft:water", "give awakened:water_flask", "use", "setblock 0 64 0 minecraft:air", "look 0 60",
                "send awakened:activate_ability 1", "tooltip", "send awakened:activate_ability 1", "tooltip");
        assertTrue(out.contains("[tooltip] Water: 2 / 4\n[tooltip] Refills near free water\n[tooltip] bar 7/13, colour #2E8DFF"), out);
        assertTrue(out.contains("[tooltip] Water: 0 / 4\n[tooltip] Refills near free water\n[tooltip] bar 0/13, colour #2E8DFF"), out);
    }
}

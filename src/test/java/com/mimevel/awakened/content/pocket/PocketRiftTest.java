package com.mimevel.awakened.content.pocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The Pocket's rift, into the pocket dimension the data pack defines, and its recursive drop. */
class PocketRiftTest {

    @Test
    void theRiftSwallowsTheAimedFoeIntoThePocket() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pocket", "spawn awakened:enforcer 0.5 64 3.5",
                "send awakened:activate_ability 0", "tick 10", "state");
        assertTrue(out.contains("animation=rift]"));
        assertFalse(out.contains("[state]   #2 awakened:enforcer"), "gone from the overworld");
        assertFalse(out.contains("[removed] #2") || out.contains("[died] #2"), "still alive, in another level");
    }

    /** Each of Recursive Drop's eight catches lands in full: 8 × 2 damage, scaled by mastery 15 to 23.2. */
    @Test
    void everyCatchOfTheRecursiveDropLands() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pocket", "/awakened mastery set Dev 15",
                "spawn minecraft:warden 0.5 64 5", "send awakened:activate_ability 2", "tick 80", "state");
        assertTrue(out.contains("minecraft:warden at (0.50, 64.00, 5.00) health 476.8"), out);
    }
}

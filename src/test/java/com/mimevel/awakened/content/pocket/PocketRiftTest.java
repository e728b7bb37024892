package com.mimevel.awakened.content.pocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The Pocket's rift, into the pocket dimension the data pack defines. */
class PocketRiftTest {

    @Test
    void theRiftSwallowsTheAimedFoeIntoThePocket() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pocket", "spawn awakened:enforcer 0.5 64 3.5",
                "send awakened:activate_ability 0", "tick 10", "state");
        assertTrue(out.contains("animation=rift]"));
        assertFalse(out.contains("[state]   #2 awakened:enforcer"), "gone from the overworld");
        assertFalse(out.contains("[removed] #2") || out.contains("[died] #2"), "still alive, in another level");
    }
}

/*
 * Runs the admin payload and the admin key as a player at operator level 1 and checks that both
 * are refused, with the key opening the screen only once the level is raised to 2.
 */
package com.mimevel.awakened.core.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The admin panel and its payload are for operators only. */
class AdminRefusalTest {

    @Test
    void theAdminPayloadIsDeniedBelowOperatorLevel() throws Exception {
        String out = HostRun.run(false, "op 1", "send awakened:admin_action 0 storm_caller 0");
        assertTrue(out.contains("[Dev chat] You are not allowed to use the admin panel."), out);
        assertTrue(!out.contains("powerId=storm_caller"), out);
    }

    @Test
    void theAdminKeyOpensNothingBelowOperatorLevel() throws Exception {
        String out = HostRun.run(true, "op 1", "key open_admin", "screen", "op 2", "key open_admin", "screen");
        // The first screen query comes right after the level-1 key press, so it must report no
        // open screen.
        assertTrue(out.contains("> screen\n[host] no screen is open"), out);
        assertTrue(out.contains("[screen] AdminScreen"), out);
    }
}

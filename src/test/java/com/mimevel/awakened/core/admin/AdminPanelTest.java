package com.mimevel.awakened.core.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class AdminPanelTest {

    /** The admin screen's actions, as its payload carries them: set a power, spawn a threat, grant a relic, reroll. */
    @Test
    void adminActionsRunForAnOperator() throws Exception {
        String out = HostRun.run(false, "send awakened:admin_action 0 storm_caller 0", "send awakened:admin_action 10 x 0",
                "send awakened:admin_action 14 x 0", "state", "send awakened:admin_action 1 x 0", "tick 100");
        assertTrue(out.contains("powerId=storm_caller, awakened=true"));
        assertTrue(out.contains("[added] #2 awakened:enforcer"));
        assertTrue(out.contains("holding 1 awakened:relic"));
        assertTrue(out.contains("re-rolled into power") && out.contains("[Dev subtitle] You have awakened"), out);
    }
}

/*
 * Drives the test host through a lethal hit and a respawn. Each test then splits the transcript at
 * the echoed respawn command to compare what happened before it with what happened after.
 */
package com.mimevel.awakened.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** What the mod does when Dev comes back after dying. */
class RespawnTest {

    @Test
    void aLethalBlowAwakensDevOnRespawn() throws Exception {
        String out = HostRun.run(false, "/awakened neardeathawaken on", "hurt 100", "tick 25", "respawn");
        // Everything from the echoed respawn command onward; the checks below compare this tail
        // with the text before it.
        String respawn = out.substring(out.indexOf("> respawn"));
        assertTrue(!out.substring(0, out.indexOf("> respawn")).contains("awakened=true"), "no awakening while dead: " + out);
        assertTrue(respawn.contains("[Dev advancement] awakened:awakened/root") && respawn.contains("awakened=true"), out);
    }

    @Test
    void respawnRefillsStaminaAndSyncsItAgain() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "send awakened:activate_ability 0", "hurt 100",
                "tick 25", "respawn");
        String respawn = out.substring(out.indexOf("> respawn"));
        // The ability drops stamina to 70 before the death, so 100 after the respawn shows a real
        // refill rather than an unchanged value.
        assertTrue(out.contains("stamina=70.0"), out);
        assertTrue(respawn.contains("SyncPowerDataPayload[powerId=storm_caller, awakened=true, stamina=100.0, staminaMax=100.0"), out);
    }
}

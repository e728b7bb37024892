/*
 * Turns off near-death awakening and has Bob, a reaper, finish off a weakened Dev twice, once on
 * each side of a respawn. It checks that only the first kill pays out souls.
 */
package com.mimevel.awakened.content.reaper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class ReaperRespawnImmunityTest {

    /** Bob, a reaper, reaps Dev's souls once; Dev, just respawned, is worth nothing to him. */
    @Test
    void aRespawnedPlayerGivesAReaperNoSouls() throws Exception {
        String out = HostRun.run(false, "/awakened neardeathawaken off", "join Bob", "/awakened power give Bob reaper", "hurt 19.5",
                "tick 20", "as Bob attack 1", "tick 25", "respawn", "hurt 19.5", "tick 20", "as Bob attack 1");
        // Everything from the respawn command on covers the second kill, which must show Dev's
        // death and no souls message. The +10 line is searched in the whole output.
        String second = out.substring(out.indexOf("> respawn"));
        assertTrue(out.contains("[Bob actionbar] +10 souls (10 total)"), out);
        assertTrue(second.contains("[died] #1 minecraft:player Dev") && !second.contains("souls ("), out);
    }
}

package com.mimevel.awakened.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Clicks on the belt screen's slots reach the server's menu; closing the screen attunes what the belt holds. */
class RelicBeltScreenTest {

    @Test
    void relicsClickedIntoTheBeltScreenAttuneWhenItCloses() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev storm_caller", "give awakened:relic_belt", "use",
                "send awakened:admin_action 14 x 0", "send awakened:admin_action 14 x 1", "send awakened:admin_action 14 x 4",
                "mouse 141 170", "mouse 195 81", "mouse 159 170", "mouse 213 81", "mouse 177 170", "mouse 231 81", "press escape", "state");
        assertTrue(out.contains("SyncRelicPayload[belt=true, attuned=[iron_charm, swift_cells, focus_lens]"), out);
        assertTrue(out.contains("health 20.0/22.0"), out);
    }
}

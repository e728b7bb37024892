package com.mimevel.awakened.content.relic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class RelicBeltTest {

    @Test
    void usingACarriedBeltWearsItAndOpensItsMenu() throws Exception {
        String out = HostRun.run(false, "give awakened:relic_belt", "use", "state");
        assertTrue(out.contains("SyncRelicPayload[belt=true"));
        assertTrue(out.contains("[Dev opened] Relic Belt (RelicBeltMenu, 39 slots)"), "three relic slots above the 36 inventory slots");
        assertTrue(out.contains("holding nothing"), "the belt moved from the hand into its curio slot");
    }
}

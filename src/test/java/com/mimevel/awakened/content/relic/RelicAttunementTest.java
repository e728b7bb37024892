package com.mimevel.awakened.content.relic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class RelicAttunementTest {

    /** Relics clicked into the open belt are attuned when it closes: iron charm +2 health, swift cells +20 stamina, focus lens +8% power. */
    @Test
    void relicsPutInTheBeltAttuneAndGrantTheirStats() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "give awakened:relic_belt", "use",
                "send awakened:admin_action 14 x 0", "send awakened:admin_action 14 x 1", "send awakened:admin_action 14 x 4",
                "click 30", "click 0", "click 31", "click 1", "click 32", "click 2", "close", "state");
        assertTrue(out.contains("SyncRelicPayload[belt=true, attuned=[iron_charm, swift_cells, focus_lens]"), out);
        assertTrue(out.contains("staminaMax=120.0") && out.contains("abilityPower=0.08"), out);
        assertTrue(out.contains("health 20.0/22.0"), out);
    }

    /** A relic taken out of the belt into the inventory is no longer attuned, and the belt no longer holds it. */
    @Test
    void aRelicTakenOutOfTheBeltIsNoLongerAttuned() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "give awakened:relic_belt", "use",
                "send awakened:admin_action 14 x 0", "send awakened:admin_action 14 x 1", "click 30", "click 0", "click 31", "click 1",
                "close", "send awakened:open_belt", "click 1", "click 33", "close", "send awakened:open_belt", "click 1");
        assertTrue(out.contains("SyncRelicPayload[belt=true, attuned=[iron_charm], levels"), out);
        assertTrue(out.contains("slot 1 holds nothing; cursor holds nothing"), out);
    }
}

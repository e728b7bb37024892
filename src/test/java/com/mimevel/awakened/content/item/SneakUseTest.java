/*
 * Runs two scripts that use an item while sneaking. It checks the output for a thrown warhammer
 * entity and a hurt bogged, or for a soul core's messages and the vessel it leaves in hand.
 */
package com.mimevel.awakened.content.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Items that do something else when used while sneaking. */
class SneakUseTest {

    @Test
    void theWarhammerIsThrownWhileSneaking() throws Exception {
        String out = HostRun.run(false, "give awakened:exosavant_warhammer", "spawn minecraft:bogged 0.5 64 6.5", "sneak on",
                "use", "tick 10", "state");
        assertTrue(out.contains("[added] #3 awakened:exo_warhammer"), out);
        // (?s) lets .* span lines. The negative lookahead accepts any bogged health except exactly
        // 16.0, the value the test treats as unhurt.
        assertTrue(out.matches("(?s).*#2 minecraft:bogged at \\S+ \\S+ \\S+ health (?!16\\.0\\b).*"), out);
    }

    @Test
    void aSoulCoreReleasesItsSoulsOnlyWhileSneaking() throws Exception {
        // The first use happens before sneak is turned on and must produce only the hint; the
        // second, sneaking use releases the souls.
        String out = HostRun.run(false, "/awakened power give Dev reaper", "give awakened:soul_core", "use", "sneak on", "use",
                "state");
        assertTrue(out.contains("[Dev actionbar] Sneak and use to release the souls."), out);
        assertTrue(out.contains("[Dev actionbar] Souls released into your bank."), out);
        assertTrue(out.contains("holding 1 awakened:soul_vessel"), out);
    }
}

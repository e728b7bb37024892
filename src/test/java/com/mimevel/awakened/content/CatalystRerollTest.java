/*
 * Each session gives Dev the teleporter power and enough experience levels, uses a catalyst and
 * checks the transcript. The plain catalyst's spin is cut short by sending the skip payload, while
 * the focused kinds receive their picks as a comma-separated list in a focused_reroll payload and
 * settle over 100 ticks.
 */
package com.mimevel.awakened.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Catalysts paid for with experience levels re-roll Dev's power. */
class CatalystRerollTest {

    @Test
    void aCatalystSpinsAndASkipCommitsTheNewPowerAtOnce() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev teleporter", "xp 15", "give awakened:catalyst", "use", "tick 10",
                "send awakened:skip_catalyst_spin", "state");
        assertTrue(out.contains("[to Dev] awakened:catalyst_spin CatalystSpinPayload[powerId="), out);
        assertTrue(out.contains("[Dev advancement] awakened:awakened/reroll"), out);
        // The slice ends at the state command so only what the skip itself sent is checked, and
        // the lookahead rejects a sync that names teleporter again.
        String skip = out.substring(out.indexOf("> send awakened:skip_catalyst_spin"), out.indexOf("> state"));
        assertTrue(skip.matches("(?s).*SyncPowerDataPayload\\[powerId=(?!teleporter).*"), "teleporter is not rollable: " + out);
        assertTrue(out.contains("holding nothing"), out);
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "focused_catalyst, 20, 'sun,scaler,spider,reaper,gamma', 'poolIds=[sun, scaler, spider, reaper, gamma]'",
            "perfect_catalyst, 50, gamma, '[Dev title] Gamma'",
    })
    void aFocusedCatalystRerollsAmongThePicks(String item, int levels, String picks, String shown) throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev teleporter", "xp " + levels, "give awakened:" + item, "use",
                "send awakened:focused_reroll false " + picks, "tick 100");
        assertTrue(out.contains(shown), out);
        // Commas become alternation, so "sun,scaler" matches re-rolled into power 'sun' or
        // 'scaler', and the single pick gamma gives the group (gamma).
        assertTrue(out.matches("(?s).*re-rolled into power '(" + picks.replace(',', '|') + ")'.*"), out);
    }
}

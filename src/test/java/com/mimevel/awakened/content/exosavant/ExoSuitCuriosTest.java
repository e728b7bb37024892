/*
 * Checks the exosavant chip and gauntlets worn in their curio slots through scripted host runs.
 * The local run helper gives the power, sets mastery 20 and wears the chip before each test's own
 * lines, so every test starts with the chip on and adds or swaps the gauntlets slot itself.
 */
package com.mimevel.awakened.content.exosavant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The Exosavant chip and gauntlets worn in their Curios slots. */
class ExoSuitCuriosTest {

    private static final String WORN = "[state] Dev wears curio core 0 1 awakened:exosavant_chip, curio gauntlets 0 1 awakened:exosavant_gauntlets";

    private static String run(boolean client, String... lines) throws Exception {
        List<String> all = new ArrayList<>(List.of("/awakened power give Dev exosavant", "/awakened mastery set Dev 20",
                "give awakened:exosavant_chip", "curio core"));
        all.addAll(Arrays.asList(lines));
        return HostRun.run(client, all.toArray(String[]::new));
    }

    @Test
    void theRocketFiresFromWornGauntlets() throws Exception {
        // The first activation comes before any gauntlets and is refused; the second, once they
        // are worn, fires at the bogged eight blocks away.
        String out = run(false, "spawn minecraft:bogged 0.5 64 8.5", "send awakened:activate_ability 0", "give awakened:exosavant_gauntlets",
                "curio gauntlets", "send awakened:activate_ability 0", "tick 30", "state");
        assertTrue(out.contains("reasonKey=awakened.exosavant.summon_suit"), "no gauntlets yet: " + out);
        // The negative lookahead matches any health but 16.0, the bogged's unhurt value, so any
        // damage passes.
        assertTrue(out.matches("(?s).*#2 minecraft:bogged at \\S+ \\S+ \\S+ health (?!16\\.0\\b).*"), out);
    }

    @Test
    void exoDeployDismissesTheSuitAndSummonsItBack() throws Exception {
        String out = run(false, "give awakened:exosavant_gauntlets", "curio gauntlets", "send awakened:exo_deploy", "state",
                "tick 30", "send awakened:exo_deploy", "state");
        // Splitting on the echoed state commands puts the output after the first state in part 1
        // and after the second in part 2.
        String[] states = out.split("> state");
        assertTrue(!states[1].contains("Dev wears") && states[2].contains(WORN), out);
    }

    @Test
    void theFailsafeCallsTheSuitOnALethalHit() throws Exception {
        String out = run(false, "give awakened:exosavant_gauntlets", "curio gauntlets", "send awakened:exo_deploy", "tick 30",
                "hurt 100", "state");
        assertTrue(out.contains("[Dev actionbar] Failsafe engaged!"), out);
        assertTrue(out.contains("health 4.0/20.0") && out.contains(WORN), out);
    }

    @ParameterizedTest(name = "{1}")
    @CsvSource({"'give awakened:exosavant_gauntlets', Recall Suit", "'give minecraft:stick', Summon Suit"})
    void theWheelOffersToRecallAWornSuitOrSummonIt(String piece, String entry) throws Exception {
        // Runs with the client flag so the held key can open the wheel; with a stick in the
        // gauntlets slot instead, the wheel is expected to offer Summon Suit.
        String out = run(true, piece, "curio gauntlets", "tick 2", "key secondary_ability down", "screen");
        assertTrue(out.contains("[screen] RadialWheelScreen") && out.contains("\n" + entry + " ["), out);
    }
}

/*
 * Builds one script per case with activate: grant the power at mastery 20, spawn the target at
 * (0.5, 64, 4.5), select and activate a slot, hold it 20 ticks, release, wait 40 ticks and print
 * state. The tests then look for the target's death, position or health, or a refusal key.
 */
package com.mimevel.awakened.core.power;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * One ability of each power, activated from the console and released, against an AI-less target
 * four blocks ahead (pyrokinetic, spider and gamma have theirs in other tests).
 */
class PowersTest {

    /**
     * Setup lines run after the spawn and before slot selection, so they can equip Dev for the
     * ability.
     */
    private static String activate(String power, int slot, String target, String... setup) throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev " + power, "/awakened mastery set Dev 20",
                "spawn " + target + " 0.5 64 4.5"));
        lines.addAll(Arrays.asList(setup));
        lines.addAll(List.of("send awakened:set_active_slot " + slot, "send awakened:activate_ability " + slot, "tick 20",
                "send awakened:release_ability " + slot, "tick 40", "state"));
        return HostRun.run(false, lines.toArray(String[]::new));
    }

    @ParameterizedTest(name = "{0} {1}")
    @CsvSource({
            "kinetic_charger, 0, give minecraft:stone_sword",
            "teleporter, 1, ''",
            "storm_caller, 0, ''",
            "regenerator, 2, ''",
            "cryokinetic, 0, ''",
            "graviton, 0, ''",
            "pocket, 2, ''",
            "nuclear, 0, ''",
            "shadow, 1, ''",
            "sun, 1, ''",
            "reaper, 0, ''",
            "geokinetic, 3, ''",
    })
    void anAbilityHurtsTheMobAhead(String power, int slot, String setup) throws Exception {
        // An empty CSV cell means no setup line at all, not a blank command.
        String out = activate(power, slot, "minecraft:blaze", setup.isEmpty() ? new String[0] : new String[] {setup});
        // Either the blaze died, or the negative lookahead finds a health other than 20.0, its
        // untouched value.
        assertTrue(out.contains("[died] #2 minecraft:blaze")
                || out.matches("(?s).*\\[state]   #2 minecraft:blaze at \\S+ \\S+ \\S+ health (?!20\\.0\\b).*"), out);
    }

    /** Stasis holds a mob that would otherwise close in; a leap carries a Scaler off; hydro abilities need water. */
    @Test
    void abilitiesThatHoldMoveOrRefuse() throws Exception {
        assertTrue(activate("chronokinetic", 2, "awakened:enforcer").contains("[state]   #2 awakened:enforcer at (0.50, 64.00, 4.50)"));
        // Same enforcer with a slot other than stasis; the pattern fails if it still stands at its
        // spawn point.
        assertTrue(activate("chronokinetic", 0, "awakened:enforcer").matches("(?s).*#2 awakened:enforcer at \\((?!0\\.50, 64\\.00, 4\\.50).*"),
                "without stasis the enforcer moves");
        // Passes when Dev's z is anything but 0.50, so the leap moved him off his start.
        assertTrue(activate("scaler", 1, "minecraft:blaze").matches("(?s).*\\[state] Dev at \\(0\\.50, 64\\.00, (?!0\\.50\\)).*"));
        assertTrue(activate("hydrokinetic", 0, "minecraft:blaze").contains("reasonKey=awakened.hydrokinetic.dry"));
    }
}

/*
 * Checks that aimed abilities follow Dev's pitch: a look command sets the angle before the ability
 * is sent, and the resulting state or feedback line is matched.
 */
package com.mimevel.awakened.core.power;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Abilities aimed where Dev looks, up or down. */
class AimTest {

    /**
     * Each row pairs a pitch with a landing pattern. Negative pitch looks up, so at -45 the blink
     * lands around y 70 and z 8 to 9, while at 45 it lands on the ground at y 64 near z 2.
     */
    @ParameterizedTest(name = "pitch {0}")
    @CsvSource({"-45, '\\(0\\.50, 7\\d\\.\\d\\d, [89]\\.'", "45, '\\(0\\.50, 64\\.00, 2\\.'"})
    void blinkGoesWhereDevLooks(String pitch, String landing) throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev teleporter", "tick 2", "look 0 " + pitch,
                "send awakened:activate_ability 0", "state");
        assertTrue(out.matches("(?s).*\\[state] Dev at " + landing + ".*"), out);
    }

    @Test
    void aBruteSeizesAMobOnTheGroundWhenLookingDownAtIt() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev scaler", "/awakened mastery set Dev 20",
                "spawn minecraft:bogged 0.5 64 3.5", "send awakened:activate_ability 0", "tick 30", "send awakened:set_active_slot 4",
                "send awakened:activate_ability 4", "look 0 40", "send awakened:activate_ability 4");
        // The first use at slot 4 comes while looking level and finds no target; the second, after
        // looking 40° down, starts seizing.
        assertTrue(out.contains("reasonKey=awakened.scaler.seize_no_target"), "level, the cone passes over it: " + out);
        assertTrue(out.contains("ScalerStatePayload[rayShifted=false, seized=false, seizing=true]"), out);
    }
}

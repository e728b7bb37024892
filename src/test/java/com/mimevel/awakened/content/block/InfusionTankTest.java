/*
 * Charges an infusion tank with adamantium by script and checks what the host prints as a player
 * enters it and asks to begin an infusion. Both tests copy one shared opening script into a longer
 * array and append their own steps, so the shared array itself is never changed.
 */
package com.mimevel.awakened.content.block;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The Infusion Tank: placed, charged with adamantium, entered, and a Regenerator bathed in it. */
class InfusionTankTest {

    /**
     * Places the tank, uses five ingots on it one at a time, prints state, then empties the hand
     * and uses the tank bare-handed to enter it.
     */
    private static final String[] CHARGE_AND_ENTER = {
            "give awakened:infusion_tank", "use 0 63 3",
            "give awakened:adamantium_ingot 5", "use 0 64 3", "use 0 64 3", "use 0 64 3", "use 0 64 3", "use 0 64 3",
            "state", "give minecraft:air", "use 0 64 3"};

    @Test
    void aFullTankBondsARegenerator() throws Exception {
        String[] lines = new String[CHARGE_AND_ENTER.length + 4];
        System.arraycopy(CHARGE_AND_ENTER, 0, lines, 0, CHARGE_AND_ENTER.length);
        // Appended after entering, so the regenerator power is given only while already in the
        // tank; 200 ticks leave room for the bath to run and end.
        System.arraycopy(new String[] {"/awakened power give Dev regenerator", "send awakened:begin_infusion 0 64 3",
                "tick 200", "state"}, 0, lines, CHARGE_AND_ENTER.length, 4);
        String out = HostRun.run(false, lines);
        assertTrue(out.contains("holding 1 awakened:adamantium_ingot"), "the tank holds four ingots, the fifth stays in hand");
        assertTrue(out.contains("OpenInfusionScreenPayload[pos=BlockPos{x=0, y=64, z=3}, chargeFraction=1.0, tier=0, ready=false]"));
        assertTrue(out.contains("InfusionPosePayload[active=true"));
        assertTrue(out.contains("InfusionPosePayload[active=false"), "the occupant stands up when the bath ends");
        assertTrue(out.contains("[Dev title] Adamantium Bonded"), out);
    }

    @Test
    void onlyARegeneratorMayBegin() throws Exception {
        String[] lines = new String[CHARGE_AND_ENTER.length + 2];
        System.arraycopy(CHARGE_AND_ENTER, 0, lines, 0, CHARGE_AND_ENTER.length);
        // The same script with the begin request but no regenerator power given at any point.
        lines[CHARGE_AND_ENTER.length] = "send awakened:begin_infusion 0 64 3";
        lines[CHARGE_AND_ENTER.length + 1] = "tick 200";
        String out = HostRun.run(false, lines);
        assertFalse(out.contains("InfusionPosePayload[active=false"), "no bath ran, so nobody was stood up");
        assertFalse(out.contains("[Dev title]"));
    }
}

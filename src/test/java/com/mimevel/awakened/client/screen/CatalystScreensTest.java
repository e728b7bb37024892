/*
 * Drives one scripted session and reads its printed transcript. Five clicks on the focused
 * catalyst's screen pick five powers, a further click starts the spin, and one more click after
 * five ticks skips it. The synced power must then be one of the five picks.
 */
package com.mimevel.awakened.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** A focused catalyst's choice is made on its screen; the spin it starts is shown and skipped with a click. */
class CatalystScreensTest {

    @Test
    void fivePowersPickedOnTheScreenSpinAndTheClickSkipsToTheResult() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev teleporter", "xp 20", "give awakened:focused_catalyst", "use",
                "mouse 96 80", "mouse 174 80", "mouse 252 80", "mouse 330 80", "mouse 96 140", "screen", "mouse 176 358", "screen",
                "tick 5", "mouse 200 120", "screen");
        assertTrue(out.contains("Selected: 5 / 5"), out);
        assertTrue(out.contains("poolIds=[kinetic_charger, storm_caller, pyrokinetic, regenerator, cryokinetic]"), out);
        // Searching from the click that started the spin keeps the setup's screen output out of
        // the spinner check.
        String spin = out.substring(out.indexOf("> mouse 176 358"));
        assertTrue(spin.contains("[screen] CatalystSpinnerScreen\nAwakening [186,71 54x9]\nClick to skip"), out);
        String skip = out.substring(out.indexOf("> mouse 200 120"));
        assertTrue(skip.matches("(?s).*SyncPowerDataPayload\\[powerId=(kinetic_charger|storm_caller|pyrokinetic|regenerator|cryokinetic),.*"
                + "\\[screen] CatalystSpinnerScreen.*Click to continue.*"), out);
    }
}

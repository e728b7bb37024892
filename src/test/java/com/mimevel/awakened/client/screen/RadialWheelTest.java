/*
 * Both tests hold the secondary ability key to open a power's wheel, move the mouse onto one
 * entry, release the key and read the transcript. The payload must be the very next line after the
 * release line, which ties the commit to that release rather than to any later tick or command.
 */
package com.mimevel.awakened.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The hold-to-open wheels commit the entry under the mouse on the first client tick after the key comes up. */
class RadialWheelTest {

    @Test
    void theSpiderWheelLoadsTheWebTypeUnderTheMouse() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev spider", "/awakened mastery set Dev 20", "tick 2",
                "key secondary_ability down", "mouse 213 60", "key secondary_ability up", "screen");
        assertTrue(out.contains("> key secondary_ability up\n[to Dev] awakened:spider_type SpiderTypePayload[typeKey=splat"), out);
        assertTrue(out.contains("> screen\n[host] no screen is open"), "the wheel closed");
    }

    @Test
    void theExoWheelSwitchesTheDefaultFlight() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev exosavant", "/awakened mastery set Dev 20", "tick 2",
                "key secondary_ability down", "mouse 140 125", "key secondary_ability up");
        assertTrue(out.contains("> key secondary_ability up\n[to Dev] awakened:exo_flight_pref_sync ExoFlightPrefSyncPayload[jet=true]"), out);
    }
}

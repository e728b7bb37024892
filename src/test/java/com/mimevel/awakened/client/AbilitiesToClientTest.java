/*
 * Runs a scripted host session with a client attached and checks Dev's abilities packets: Updraft
 * must enable and then disable flight, and the Exosavant hover must report flying.
 */
package com.mimevel.awakened.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Flight granted on the server reaches the player's client as the game's abilities packet. */
class AbilitiesToClientTest {

    @Test
    void updraftGrantsAndTakesFlightOnTheClient() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev storm_caller", "/awakened mastery set Dev 15",
                "send awakened:activate_ability 2", "tick 5", "send awakened:activate_ability 2");
        // The off packet is searched from the on packet's index, so the test fails if flight is
        // never granted or is only taken away before it is granted.
        int on = out.indexOf("[to Dev] ClientboundPlayerAbilitiesPacket invulnerable=false isFlying=false canFly=true");
        assertTrue(on >= 0 && out.indexOf("[to Dev] ClientboundPlayerAbilitiesPacket invulnerable=false isFlying=false canFly=false", on) > on);
    }

    @Test
    void theExosavantHoverFliesOnTheClient() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev exosavant", "/awakened mastery set Dev 15", "give awakened:exosavant_boots", "use",
                "give awakened:exosavant_leggings", "use", "send awakened:exo_flight");
        assertTrue(out.contains("[to Dev] ClientboundPlayerAbilitiesPacket invulnerable=false isFlying=true canFly=true instabuild=false flyingSpeed=0.04"));
    }
}

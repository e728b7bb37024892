package com.mimevel.awakened.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The stone mech's pilot starts on the client, whose copy of the mech exists before the start payload arrives. */
class MechPilotTest {

    @Test
    void thePilotStartsAndTheForwardKeyWalksTheMech() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev geokinetic", "/awakened mastery set Dev 10",
                "send awakened:set_active_slot 4", "tick 2", "key activate", "tick 40", "key key.forward 10", "state");
        assertTrue(out.contains("StartMechPilotPayload[entityId=3]\n[Dev actionbar] Piloting:"), out);
        assertTrue(out.matches("(?s).*\\[state]   #3 awakened:stone_mech at \\(0\\.50, 64\\.00, 2\\.\\d\\d\\).*"), "the mech walked forward");
    }
}

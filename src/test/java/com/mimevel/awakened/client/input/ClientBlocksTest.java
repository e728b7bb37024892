package com.mimevel.awakened.client.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Blocks the server changes reach the client's level, and the local player mines blocks there. */
class ClientBlocksTest {

    /** Melded (phasing) with a block put at Dev's eyes, PhaseFog closes the fog in and darkens it. */
    @Test
    void phasingWithTheEyeInABlockBringsThePhaseFog() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev shadow", "/awakened mastery set Dev 20", "tick 14000",
                "send awakened:set_active_slot 2", "setblock 0 65 0 minecraft:stone", "key activate", "frame");
        assertTrue(out.contains("[frame] fog 6.4 to 16.0, colour 0.02 0.00 0.04"), out);
    }

    /** Drifting (a reaper) with the eyes in a block brings the phase fog and skips the screen effect until the drift ends. */
    @Test
    void driftingWithTheEyeInABlockBringsThePhaseFogUntilItEnds() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev reaper", "/awakened mastery set Dev 20", "send awakened:set_active_slot 1",
                "setblock 0 65 0 minecraft:stone", "look 0 90", "tick 2", "key activate", "frame", "tick 10", "frame");
        String during = out.substring(0, out.indexOf("> tick 10")), after = out.substring(out.indexOf("> tick 10"));
        assertTrue(during.contains("[frame] fog 6.4 to 16.0") && during.contains("[frame] screen effect not drawn"), out);
        assertTrue(after.contains("[frame] fog 144.0 to 160.0") && after.contains("[frame] screen effect drawn"), out);
    }

    /** Under water, mining is five times slower; the Hydrokinetic's power lifts that through BreakSpeedClient, so the dirt breaks within 20 ticks. */
    @Test
    void theHydrokineticMinesUnderWaterAtFullSpeed() throws Exception {
        String[] lines = {"/awakened power give Dev hydrokinetic", "setblock 0 64 0 minecraft:water", "setblock 0 65 0 minecraft:water",
                "setblock 0 64 1 minecraft:dirt", "look 0 60", "tick 2", "key key.attack 20"};
        assertTrue(HostRun.run(true, lines).contains("[host] Dev broke minecraft:dirt at 0, 64, 1"));
        lines[0] = "/awakened power give Dev storm_caller";
        assertFalse(HostRun.run(true, lines).contains("[host] Dev broke"), "without the power the dirt holds");
    }
}

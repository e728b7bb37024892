package com.mimevel.awakened.content.spider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Web Wings (ability slot 4): a glide opened and closed by the client's wings input (spider_swing actions 6 and 7). */
class WebWingsTest {

    private static final String OPEN = "send awakened:spider_swing 6 4 0 0 0 false";
    private static final String CLOSE = "send awakened:spider_swing 7 4 0 0 0 false";

    /** A firework rocket used while gliding is swallowed: one rocket spent and the launch sound; out of a glide nothing of that. */
    @Test
    void aRocketUsedWhileGlidingIsSwallowedWithTheLaunchSound() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev spider", "/awakened mastery set Dev 20",
                "give minecraft:firework_rocket 3", "use", "state", OPEN, "tick 1", "use", "state");
        String launch = "sound=minecraft:entity.firework_rocket.launch";
        assertTrue(out.contains("holding 3 minecraft:firework_rocket") && out.contains("holding 2 minecraft:firework_rocket"), out);
        assertTrue(out.indexOf(launch) > out.indexOf("> " + OPEN) && out.indexOf(launch) == out.lastIndexOf(launch), out);
    }

    /** While gliding Dev's box is the small glide box; after the glide the standing box is back. */
    @Test
    void aGlideShrinksTheHitboxUntilItEnds() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev spider", "/awakened mastery set Dev 20", OPEN, "tick 1", "state",
                CLOSE, "tick 1", "state");
        int gliding = out.indexOf("[state] Dev box 0.60 x 0.60");
        assertTrue(gliding > 0, out);
        assertTrue(out.indexOf("[state] Dev box 0.60 x 1.80", gliding) > gliding, out);
    }
}

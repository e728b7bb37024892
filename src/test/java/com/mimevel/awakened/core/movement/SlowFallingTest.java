/*
 * Runs gravity, storm and ice abilities in the test host and reads Dev's position and health from
 * state lines. Slow falling must keep him from fall damage or from dropping fast.
 */
package com.mimevel.awakened.core.movement;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Abilities that let their user down gently with slow falling. */
class SlowFallingTest {

    @Test
    void aGravityLeapLandsWithoutHarm() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev graviton", "/awakened mastery set Dev 15",
                "send awakened:activate_ability 3", "tick 20", "state", "tick 200", "state");
        assertTrue(out.contains("effect minecraft:slow_falling"));
        // Back at y 64.00, the height Dev stands at in the host, and still at full health after
        // 200 ticks.
        assertTrue(Pattern.compile("\\[state] Dev at \\(\\S+ 64.00, \\S+\\) health 20.0/20.0").matcher(out).find(), "landed unhurt");
    }

    @Test
    void aGlacialSlideSinksGentlyForASecondAfterItEnds() throws Exception {
        // Thunderfall's lift holds Dev at y 82; the slide starts from there once the power changes.
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "/awakened mastery set Dev 15",
                "send awakened:activate_ability 3", "tick 30", "/awakened power give Dev cryokinetic", "/awakened mastery set Dev 15",
                "send awakened:activate_ability 3", "tick 3", "send awakened:release_ability 3", "tick 10", "state");
        // The group captures y, the second coordinate; only the first state line, taken ten ticks
        // after the release, is read.
        Matcher m = Pattern.compile("\\[state] Dev at \\(\\S+ ([\\d.]+),").matcher(out);
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 80.5, "under a metre lost in the ten ticks after the slide");
    }
}

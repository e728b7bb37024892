/*
 * Spawns a suppressor two blocks from Dev, lets it tick for 100 ticks, and checks from the printed
 * state that it backed away.
 */
package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Goals and mobs added for the bosses' kits, run by the host's server ticks. */
class MobGoalsTest {

    /**
     * Keeps the last match across all state lines, so the latest position wins; returns null if no
     * line for the type was printed.
     */
    private static double[] lastPosition(String out, String type) {
        Matcher m = Pattern.compile("\\[state]   #\\d+ " + type + " at \\((-?[\\d.]+), (-?[\\d.]+), (-?[\\d.]+)\\)").matcher(out);
        double[] pos = null;
        while (m.find()) pos = new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
        return pos;
    }

    @Test
    void aSuppressorBacksAwayToItsKitingDistance() throws Exception {
        String out = HostRun.run(false, "spawn awakened:suppressor 0.5 66 2.5", "tick 100", "state");
        double[] p = lastPosition(out, "awakened:suppressor");
        // The spawn at (0.5, 66, 2.5) lies about 2.04 from this point: dy 0.38 and dz 2 give the
        // square root of 4.14.
        double dx = p[0] - 0.5, dy = p[1] - 65.62, dz = p[2] - 0.5;
        assertTrue(Math.sqrt(dx * dx + dy * dy + dz * dz) > 5.0, "it backed away from 2 blocks to about 6: " + out);
    }
}

/*
 * Has a regenerator strike an enforcer once and print state right after and again 40 ticks later.
 * It checks a bleed was applied and kept draining health.
 */
package com.mimevel.awakened.content.regenerator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class BleedTest {

    @Test
    void aRegeneratorsHitKeepsBleedingItsVictim() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev regenerator", "spawn awakened:enforcer 0.5 64 2.5",
                "attack 2", "state", "tick 40", "state");
        assertTrue(out.contains("Bleed x1"), out);
        Matcher m = Pattern.compile("#2 awakened:enforcer at \\S+ \\S+ \\S+ health ([\\d.]+)").matcher(out);
        List<Double> health = new ArrayList<>();
        while (m.find()) health.add(Double.parseDouble(m.group(1)));
        // The last two health readings come from the two state lines, right after the hit and 40
        // ticks on. At least 1.0 must be lost between them, so 18.0 to 17.0 passes. With fewer
        // than two readings, get throws instead of failing the assertion.
        double afterHit = health.get(health.size() - 2), later = health.get(health.size() - 1);
        assertTrue(afterHit - later >= 1.0, "the bleed ticks on after the single hit: " + afterHit + " -> " + later);
    }
}

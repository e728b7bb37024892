/*
 * Sets Dev to skill level 3, which gives two points, then sends allocate_stat payloads. Checks the
 * points array, the max health in Dev's state line, and the refund.
 */
package com.mimevel.awakened.core.skill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class SkillAllocationTest {

    /** Points from levels go into Max Health (two per point), none past what is available; a respec returns them. */
    @Test
    void pointsRaiseTheStatUntilSpentAndARespecReturnsThem() throws Exception {
        // Stat 1 is the second entry of the points array, Max Health; -1 with 0 is the respec
        // request.
        String out = HostRun.run(false, "/awakened skill set Dev 3", "send awakened:allocate_stat 1 1",
                "send awakened:allocate_stat 1 1", "send awakened:allocate_stat 1 1", "state",
                "send awakened:allocate_stat -1 0", "state");
        assertTrue(out.contains("availablePoints=0, points=[0, 2, 0, 0]"));
        assertFalse(out.contains("points=[0, 3, 0, 0]"), "a third point was not there to spend");
        // Two points at two health each raise the maximum from 20 to 24 while current health stays
        // 20.
        assertTrue(out.contains("[state] Dev at (0.50, 64.00, 0.50) health 20.0/24.0"));
        assertTrue(out.contains("availablePoints=2, points=[0, 0, 0, 0]") && out.contains("health 20.0/20.0"), out);
    }
}

/*
 * Asks the host to run natural spawn attempts at chosen spots and checks, from the printed
 * results, which ones the spawn rules accept or refuse.
 */
package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The threats' natural spawn rules, as the natural spawner runs them. */
class NaturalSpawnTest {

    @Test
    void threatsSpawnOnlyOnTheGroundUnderOpenSky() throws Exception {
        // Stone at (8, 66, 8) roofs only the first suppressor spot; the one at (9, 64, 9) beside
        // it keeps open sky.
        String out = HostRun.run(false, "naturalspawn awakened:enforcer 3 64 3", "naturalspawn awakened:stalker 5 70 5",
                "setblock 8 66 8 minecraft:stone", "naturalspawn awakened:suppressor 8 64 8", "naturalspawn awakened:suppressor 9 64 9");
        assertTrue(out.contains("[added] #2 awakened:enforcer at (3.50, 64.00, 3.50)"));
        assertTrue(out.contains("the spawn rules refuse awakened:stalker at 5, 70, 5"), "nothing to stand on");
        assertTrue(out.contains("the spawn rules refuse awakened:suppressor at 8, 64, 8"), "no sky overhead");
        // Refused attempts add no entity, so the next one added is #3.
        assertTrue(out.contains("[added] #3 awakened:suppressor at (9.50, 64.00, 9.50)"));
    }

    @Test
    void aBossSpawnsOnlyWithNoOtherBossWithin128Blocks() throws Exception {
        // The arbiter at (100, 64, 100) is 80 off on each axis from the overseer, about 113 blocks
        // and inside 128; the one at (200, 64, 200) is about 255 away.
        String out = HostRun.run(false, "naturalspawn awakened:overseer 20 64 20", "naturalspawn awakened:arbiter 100 64 100",
                "naturalspawn awakened:arbiter 200 64 200");
        assertTrue(out.contains("[added] #2 awakened:overseer"));
        assertTrue(out.contains("the spawn rules refuse awakened:arbiter at 100, 64, 100"));
        assertTrue(out.contains("[added] #3 awakened:arbiter at (200.50, 64.00, 200.50)"));
    }
}

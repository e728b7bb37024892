package com.mimevel.awakened.content.scaler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** What a Scaler's size does to the world around it: mechanisms out of reach, mobs that see less. */
class ScalerEventsTest {

    private static final String SHRINK = "send awakened:ability_action 0 3";

    private static List<String> lines(String... lines) {
        return new ArrayList<>(List.of(lines));
    }

    /** A lever works at normal size; shrunk to a Speck, Dev is told it is too small. */
    @Test
    void aSpeckIsTooSmallToWorkALever() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev scaler", "/awakened mastery set Dev 20",
                "setblock 1 64 2 minecraft:lever", "use 1 64 2", SHRINK, "tick 5", SHRINK, "tick 5", SHRINK, "tick 20", "use 1 64 2");
        String told = "[Dev actionbar] You're too small to work that.";
        assertEquals(out.indexOf(told), out.lastIndexOf(told), out);
        assertTrue(out.indexOf(told) > out.lastIndexOf("> use 1 64 2"), out);
    }

    /** A skeleton penned 12 blocks away (its follow range 16) shoots at Dev at normal size, but not at Dev as a Mite (16 x 0.3 blocks). */
    @Test
    void aMiteIsSeenOnlyAtAThirdOfAMobsRange() throws Exception {
        List<String> pen = lines("setblock -1 64 11 minecraft:stone", "setblock 0 64 11 minecraft:stone", "setblock 1 64 11 minecraft:stone",
                "setblock -1 64 12 minecraft:stone", "setblock 1 64 12 minecraft:stone", "setblock -1 64 13 minecraft:stone",
                "setblock 0 64 13 minecraft:stone", "setblock 1 64 13 minecraft:stone", "spawn minecraft:skeleton 0.5 64 12.5", "tick 200");
        String normal = HostRun.run(false, pen.toArray(String[]::new));
        List<String> mite = lines("/awakened power give Dev scaler", "/awakened mastery set Dev 20", SHRINK, "tick 5", SHRINK, "tick 20");
        mite.addAll(pen);
        mite.add("state");
        String small = HostRun.run(false, mite.toArray(String[]::new));
        assertTrue(normal.contains("sound=minecraft:entity.skeleton.shoot"), normal);
        assertTrue(small.contains("[state] Dev box 0.15 x 0.45"), small);
        assertFalse(small.contains("sound=minecraft:entity.skeleton.shoot"), small);
    }
}

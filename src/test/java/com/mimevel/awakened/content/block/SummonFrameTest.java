/*
 * Builds boss summoning frames by scripted block placements and checks that an offering on the
 * pedestal calls the boss only once the frame stands. The frame helper returns give and use lines
 * for the floor, corners, toppers and pedestal, which each test extends with offerings before a
 * single host run.
 */
package com.mimevel.awakened.content.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The two pedestals that call a boss: a 3x3 floor under the pedestal, four corner pillars with toppers. */
class SummonFrameTest {

    /** Places the frame around a pedestal at (0, 65, 4), standing on the flat ground's top at y 63. */
    private static List<String> frame(String floor, String corner, String topper, String pedestal) {
        List<String> lines = new ArrayList<>(List.of("give " + floor + " 9"));
        // Nine uses cover x -1 to 1 and z 3 to 5 at y 63, centred under the pedestal at x 0, z 4.
        for (int x = -1; x <= 1; x++) for (int z = 3; z <= 5; z++) lines.add("use " + x + " 63 " + z);
        for (String[] layer : new String[][] {{corner, "64"}, {topper, "65"}}) {
            lines.add("give " + layer[0] + " 4");
            // Stepping by 2 reaches only the four corners (-1, 3), (-1, 5), (1, 3) and (1, 5);
            // corners go at y 64, toppers on them at y 65.
            for (int x = -1; x <= 1; x += 2) for (int z = 3; z <= 5; z += 2) lines.add("use " + x + " " + layer[1] + " " + z);
        }
        lines.addAll(List.of("give " + pedestal, "use 0 64 4"));
        return lines;
    }

    @Test
    void aRelicOnTheSiegeAltarCallsTheLeviathanOnceItsFrameStands() throws Exception {
        // A frameless altar at (6, 64, 4) takes a relic first, so the refusal message is printed
        // before the framed one is built.
        List<String> lines = new ArrayList<>(List.of("give awakened:siege_altar", "use 6 63 4", "give awakened:relic", "use 6 64 4"));
        lines.addAll(frame("minecraft:crying_obsidian", "minecraft:amethyst_block", "minecraft:glowstone", "awakened:siege_altar"));
        lines.addAll(List.of("give awakened:relic", "use 0 65 4"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        // That altar's floor would span x 5 to 7 and z 3 to 5 at y 63, and (5, 63, 3) is one of
        // its cells.
        assertTrue(out.contains("[Dev actionbar] The Siege Altar frame needs crying obsidian in the floor at 5, 63, 3."));
        assertTrue(out.contains("awakened:leviathan at (0.50, 66.00, 4.50) health 600.0"), out);
    }

    @Test
    void threeEchoShardsOnTheChallengePostCallVarkos() throws Exception {
        List<String> lines = frame("minecraft:polished_blackstone", "minecraft:iron_block", "minecraft:soul_lantern",
                "awakened:challenge_post");
        // Two shards are refused with a message; the later three call the boss.
        lines.addAll(List.of("give minecraft:echo_shard 2", "use 0 65 4", "give minecraft:echo_shard 3", "use 0 65 4"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("[Dev actionbar] You need 3 echo shards to issue a challenge."));
        assertTrue(out.contains("[added] #3 awakened:varkos"), out);
    }
}

/*
 * Places and breaks blocks through the test host and checks the logged drops, the deep_delver
 * quest progress and the character XP in SyncSkillPayload lines. The quest and XP counters are
 * expected to ignore a second break within the same tick.
 */
package com.mimevel.awakened.core.skill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Blocks Dev places and mines: their drops, the mining quests and the building XP, each throttled to one a tick. */
class MiningJobsTest {

    @Test
    void minedBlocksDropWhatTheirLootTablesSayWhenTheToolIsRight() throws Exception {
        String out = HostRun.run(false,
                "setblock 0 64 3 awakened:adamantium_ore", "break 0 64 3",
                "give minecraft:iron_pickaxe",
                "setblock 0 64 3 awakened:adamantium_ore", "break 0 64 3",
                "setblock 0 64 3 awakened:infusion_tank", "break 0 64 3",
                "setblock 0 64 3 awakened:siege_altar", "break 0 64 3",
                "setblock 0 64 3 awakened:challenge_post", "break 0 64 3");
        assertTrue(out.contains("Dev broke awakened:adamantium_ore at 0, 64, 3; drops: nothing"), "a bare hand harvests no ore");
        assertTrue(out.contains("Dev broke awakened:adamantium_ore at 0, 64, 3; drops: 1 awakened:raw_adamantium"));
        // With the iron pickaxe still held, each of these blocks must drop itself.
        for (String block : List.of("infusion_tank", "siege_altar", "challenge_post")) {
            assertTrue(out.contains("Dev broke awakened:" + block + " at 0, 64, 3; drops: 1 awakened:" + block), block);
        }
    }

    @Test
    void minedBlocksCountForTheMiningQuestOncePerTick() throws Exception {
        // Two breaks share one tick and a third follows a tick later, so progress should stop at
        // 2.
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic",
                "break 0 63 3", "break 0 63 4", "tick 1", "break 0 63 5");
        assertTrue(out.contains("id=deep_delver, progress=2,"));
        assertFalse(out.contains("id=deep_delver, progress=3,"), "the second break in one tick is not counted");
    }

    @Test
    void placingAndMiningEarnCharacterXpOncePerTickEach() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev pyrokinetic", "give minecraft:stone 64"));
        // Each tick places stone, breaks it, breaks one more block further along z, then advances;
        // that second break shares the tick with the first.
        for (int i = 0; i < 6; i++) lines.addAll(List.of("use 0 63 3", "break 0 64 3", "break 0 63 " + (5 + i), "tick 1"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("SyncSkillPayload[level=1, xp=5.0,"), "six placements and six counted breaks make 5.4 XP, 5 flushed");
        // The 5.0 sync must come after the last use line, so it reflects all six ticks.
        assertTrue(out.indexOf("xp=5.0,") > out.lastIndexOf("> use 0 63 3"), "the extra break of each tick earns nothing");
    }
}

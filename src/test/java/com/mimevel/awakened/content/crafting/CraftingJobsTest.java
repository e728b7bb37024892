/*
 * Opens a crafting table by script and crafts set grids to check the relic upgrade, the
 * exosavant's mastery gate and quest progress from crafting. Each craft line gives the 3x3 grid's
 * cells in order, with - for an empty one. The sun quest test first plays long runs of ability use
 * and kills so that the crafting quest is open before its crafts.
 */
package com.mimevel.awakened.content.crafting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Crafting at a crafting table: the relic upgrade, the Exosavant's gate, and crafting quests. */
class CraftingJobsTest {

    private static final String HELMET = "craft minecraft:amethyst_shard minecraft:blue_stained_glass minecraft:amethyst_shard "
            + "minecraft:gold_block minecraft:spyglass minecraft:netherite_ingot minecraft:redstone - minecraft:redstone";
    /**
     * Five leathers at cells 0, 2, 3, 5 and 7.
     */
    private static final String FLASK = "craft minecraft:leather - minecraft:leather minecraft:leather - minecraft:leather - minecraft:leather -";
    private static final String CATALYST = "craft minecraft:gold_ingot minecraft:echo_shard minecraft:gold_ingot "
            + "minecraft:gold_ingot minecraft:diamond minecraft:gold_ingot - minecraft:echo_shard -";

    @Test
    void fourCommonRelicsUpgradeToAnUncommonOne() throws Exception {
        List<String> lines = new ArrayList<>(List.of("setblock 0 64 2 minecraft:crafting_table", "use 0 64 2"));
        for (int i = 0; i < 4; i++) lines.add("send awakened:admin_action 14 x 0");
        // Relics sit at cells 0, 1, 3 and 4, a 2x2 square in the top-left when cells are read row
        // by row.
        lines.add("craft awakened:relic awakened:relic - awakened:relic awakened:relic");
        String out = HostRun.run(false, lines.toArray(String[]::new));
        // The open parenthesis accepts a relic of any name; the next check rules out Iron Charm.
        assertTrue(out.contains("Dev crafted 1 awakened:relic ("));
        assertFalse(out.contains("Dev crafted 1 awakened:relic (Iron Charm)"), "the upgrade is of the next rarity");
    }

    @Test
    void theExosavantGateHidesAPieceUntilMasteryAllowsIt() throws Exception {
        // The helmet is tried once at the starting mastery and once after mastery is set to 10, in
        // the same run.
        String out = HostRun.run(false, "/awakened power give Dev exosavant", "setblock 0 64 2 minecraft:crafting_table", "use 0 64 2",
                HELMET, "/awakened mastery set Dev 10", HELMET);
        // The refusal must come straight after the echoed first helmet line, so it belongs to that
        // attempt.
        assertTrue(out.contains("> " + HELMET + "\n[host] the grid makes nothing"), "mastery 0 is below the helmet's 10");
        assertTrue(out.contains("Dev crafted 1 awakened:exosavant_helmet"));
    }

    @Test
    void craftingDistinctItemsAdvancesTheCraftingQuest() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "setblock 0 64 2 minecraft:crafting_table", "use 0 64 2",
                FLASK, FLASK, CATALYST);
        assertTrue(out.contains("Dev crafted 1 awakened:catalyst"));
        assertTrue(out.contains("id=forge_hand, progress=2,"), "two different items crafted");
        assertFalse(out.contains("id=forge_hand, progress=3,"), "a second flask is no new item");
    }

    /** Sun's third quest opens once its signature has been used 15 times and 20 enemies have fallen, then counts eight kinds crafted. */
    @Test
    void sunsCraftQuestOpensAfterItsFirstTwo() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev sun", "/awakened mastery set Dev 20", "tick 6000"));
        // Sixteen rounds of press, release and ability action cover the 15 signature uses the
        // quest asks for, with one to spare.
        for (int i = 0; i < 16; i++) {
            lines.addAll(List.of("send awakened:activate_ability 0", "tick 2", "send awakened:release_ability 0",
                    "send awakened:ability_action 0 3", "tick 20"));
        }
        lines.addAll(List.of("send awakened:activate_ability 0", "tick 60", "send awakened:release_ability 0", "look 0 30"));
        // Twenty-two blazes, two more than the 20 defeats the second quest needs, spawn ahead of
        // Dev for the slot 2 ability fired three times below.
        for (int i = 0; i < 22; i++) lines.add("spawn minecraft:blaze 0.5 64 6");
        lines.add("send awakened:set_active_slot 2");
        for (int i = 0; i < 3; i++) lines.addAll(List.of("send awakened:activate_ability 2", "tick 200"));
        // Eight crafts follow, each a different item, matching the progress of 8 asserted for the
        // third quest.
        lines.addAll(List.of("look 0 0", "setblock 0 64 2 minecraft:crafting_table", "use 0 64 2", FLASK, CATALYST,
                "craft - minecraft:iron_ingot - minecraft:iron_ingot - minecraft:iron_ingot - minecraft:iron_ingot",
                "craft minecraft:gold_ingot minecraft:diamond minecraft:gold_ingot minecraft:gold_ingot - minecraft:gold_ingot - minecraft:gold_ingot",
                "craft minecraft:glass - minecraft:glass minecraft:glass minecraft:slime_ball minecraft:glass minecraft:iron_nugget minecraft:glass minecraft:iron_nugget",
                "craft minecraft:glass minecraft:iron_ingot minecraft:glass minecraft:glass minecraft:bone minecraft:glass - minecraft:glass",
                "craft minecraft:redstone minecraft:amethyst_shard minecraft:redstone minecraft:amethyst_shard minecraft:compass "
                        + "minecraft:amethyst_shard minecraft:redstone minecraft:amethyst_shard minecraft:redstone",
                "craft minecraft:glowstone minecraft:amethyst_block minecraft:glowstone minecraft:amethyst_block minecraft:crying_obsidian "
                        + "minecraft:amethyst_block minecraft:glowstone minecraft:amethyst_block minecraft:glowstone"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("id=sun_1, progress=0, complete=true") && out.contains("id=sun_2, progress=0, complete=true"), out);
        assertTrue(out.contains("id=sun_3, progress=8, complete=true"), out);
    }
}

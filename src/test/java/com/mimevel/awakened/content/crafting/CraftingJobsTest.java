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
    private static final String FLASK = "craft minecraft:leather - minecraft:leather minecraft:leather - minecraft:leather - minecraft:leather -";
    private static final String CATALYST = "craft minecraft:gold_ingot minecraft:echo_shard minecraft:gold_ingot "
            + "minecraft:gold_ingot minecraft:diamond minecraft:gold_ingot - minecraft:echo_shard -";

    @Test
    void fourCommonRelicsUpgradeToAnUncommonOne() throws Exception {
        List<String> lines = new ArrayList<>(List.of("setblock 0 64 2 minecraft:crafting_table", "use 0 64 2"));
        for (int i = 0; i < 4; i++) lines.add("send awakened:admin_action 14 x 0");
        lines.add("craft awakened:relic awakened:relic - awakened:relic awakened:relic");
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("Dev crafted 1 awakened:relic ("));
        assertFalse(out.contains("Dev crafted 1 awakened:relic (Iron Charm)"), "the upgrade is of the next rarity");
    }

    @Test
    void theExosavantGateHidesAPieceUntilMasteryAllowsIt() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev exosavant", "setblock 0 64 2 minecraft:crafting_table", "use 0 64 2",
                HELMET, "/awakened mastery set Dev 10", HELMET);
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
}

package com.mimevel.awakened.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** What the world keeps when its server stops and starts again: the options and registries in its saved data, Dev's data, a minion, and no effect entity. */
class RestartTest {

    /**
     * The three world options are turned from their defaults and Dev, a Summoner, raises a skeleton; after the restart
     * each option reads back as set, Dev keeps power, mastery and axe, Bob's roll passes over Dev's power, and the
     * skeleton, created again from its saved data, follows Dev down a pit dug under him; an effect entity alive at the
     * restart, never saved, is not created again.
     */
    @Test
    void aRestartedWorldKeepsItsOptionsDevsPowerAndDevsMinion() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened neardeathawaken off", "/awakened uniquepowers on",
                "/awakened realisticmovement on", "/awakened power give Dev summoning", "/awakened mastery set Dev 10",
                "spawn minecraft:skeleton 0.5 64 2.5", "give awakened:sun_axe"));
        for (int i = 0; i < 4; i++) lines.addAll(List.of("attack 2", "tick 17"));
        lines.addAll(List.of("tick 60", "send awakened:soul_menu 0 minecraft:skeleton 0", "send awakened:activate_ability 0",
                "tick 40", "spawn awakened:vfx 3 64 3", "restart", "/awakened neardeathawaken", "/awakened uniquepowers",
                "/awakened realisticmovement", "state"));
        for (int y = 63; y > 58; y--) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) lines.add("setblock " + x + " " + y + " " + z + " minecraft:air");
            }
        }
        lines.addAll(List.of("tick 60", "state", "join Bob", "as Bob xp 35", "as Bob give awakened:precise_catalyst", "as Bob use",
                "as Bob send awakened:focused_reroll false summoning,sun"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("[added] #4 minecraft:skeleton"), "raised: " + out);
        String back = out.substring(out.indexOf("> restart"));
        assertTrue(back.contains("Near-death awakening: off") && back.contains("Unique powers: on")
                && back.contains("Realistic movement: on"), back);
        assertTrue(back.contains("SyncPowerDataPayload[powerId=summoning, awakened=true") && back.contains("masteryLevel=10,")
                && back.contains("holding 1 awakened:sun_axe"), back);
        assertTrue(back.contains("CatalystSpinPayload[powerId=sun,"), "Bob's roll passes over Dev's power: " + back);
        Matcher again = Pattern.compile("\\[added] (#\\d+) minecraft:skeleton").matcher(back);
        assertTrue(back.contains("[removed] #4 minecraft:skeleton") && again.find(), "the skeleton was created again: " + back);
        assertTrue(out.contains(" awakened:vfx at (3.00, 64.00, 3.00)") && !back.matches("(?s).*\\[added] #\\d+ awakened:vfx.*"),
                "the effect entity is gone: " + back);
        String fell = back.substring(back.indexOf("> tick 60"));
        assertTrue(fell.matches("(?s).*\\[state]   " + again.group(1) + " minecraft:skeleton at \\(-?[01]\\.\\d\\d, (59|60)\\.\\d\\d, -?[01]\\.\\d\\d\\).*"),
                "the skeleton followed Dev down: " + fell);
    }
}

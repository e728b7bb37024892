package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Dev, melded into the night's shadows (so the Leviathan never turns on him) with endless stamina, hammers the
 * Leviathan's cannon parts (#3 and #4) until both are gone.
 */
class LeviathanCannonsTest {

    private static final List<String> MELDED_BESIDE_IT = List.of("/awakened neardeathawaken off", "/awakened power give Dev chronokinetic",
            "/awakened mastery set Dev 20", "send awakened:activate_ability 0", "tick 60", "send awakened:release_ability 0",
            "/awakened power give Dev shadow", "/awakened mastery set Dev 20", "send awakened:admin_action 4 x 0",
            "send awakened:set_active_slot 2", "send awakened:activate_ability 2", "give awakened:exosavant_warhammer",
            "spawn awakened:leviathan 0.5 64 4.5", "tick 1", "state");

    private static String fight(String... then) throws Exception {
        List<String> lines = new ArrayList<>(MELDED_BESIDE_IT);
        for (int i = 0; i < 12; i++) lines.addAll(List.of("tick 34", "attack 3", "tick 34", "attack 4"));
        lines.addAll(Arrays.asList(then));
        return HostRun.run(false, lines.toArray(String[]::new));
    }

    @Test
    void destroyedCannonsGiveMasteryAndEchoShards() throws Exception {
        List<String> kill = new ArrayList<>();
        for (int i = 0; i < 90; i++) kill.addAll(List.of("tick 34", "attack 2"));
        String out = fight(kill.toArray(String[]::new));
        assertTrue(out.contains("[state]     part #3 at") && out.contains("[state]     part #4 at"), out);
        assertTrue(out.contains("[Dev actionbar] Hit the cannons to disarm the Leviathan."), out);
        assertTrue(out.split("\\[Dev actionbar] Cannon destroyed!", -1).length == 3 && out.contains("The Leviathan is disarmed!"), out);
        assertTrue(out.matches("(?s).*masteryProgress=8\\d\\..*"), "40 mastery per cannon: " + out);
        Matcher shards = Pattern.compile("minecraft:item at \\S+ \\S+ \\S+ of (\\d+) minecraft:echo_shard").matcher(out);
        assertTrue(shards.find() && Integer.parseInt(shards.group(1)) >= 4, "2 + 2 cannons + 0..2: " + out);
    }

    /** Disarmed, the Leviathan vents hazard zones (short-lived ground rings at y 64.10) around its target instead: Bob, blinked some 39 blocks off. */
    @Test
    void aDisarmedLeviathanVentsAroundItsTarget() throws Exception {
        List<String> bait = new ArrayList<>(List.of("join Bob", "/awakened power give Bob teleporter", "/awakened mastery set Bob 20",
                "as Bob send awakened:activate_ability 0", "tick 20", "as Bob send awakened:activate_ability 0"));
        for (int i = 0; i < 150; i++) bait.add("tick 2");
        String out = fight(bait.toArray(String[]::new));
        Matcher ring = Pattern.compile("\\[added] #\\d+ awakened:vfx at \\([-\\d.]+, 64\\.10, (3[4-9]|4[0-3])\\.\\d\\d\\)").matcher(out);
        assertTrue(out.contains("[Dev actionbar] The Leviathan is disarmed!") && ring.find(), out);
    }

    /** A cannon worn below two thirds of its hp smokes, as the client sees it (client copies take ids too: the cannon is #4 there). */
    @Test
    void aWornCannonSmokes() throws Exception {
        List<String> lines = new ArrayList<>(MELDED_BESIDE_IT);
        for (int i = 0; i < 4; i++) lines.addAll(List.of("tick 34", "attack 4"));
        lines.addAll(List.of("tick 12", "frame"));
        String out = HostRun.run(true, lines.toArray(String[]::new));
        assertTrue(out.contains("minecraft:campfire_cosy_smoke="), out);
    }
}

package com.mimevel.awakened.content.summoning;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class SummoningTest {

    /** A kill drops a soul orb that flies to its owner; the banked soul, once chosen, is spent on a minion that Dev can then pilot. */
    @Test
    void aKillsSoulBecomesAMinionThatDevCanPilot() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev summoning", "spawn minecraft:cod 0.5 64 1.2",
                "send awakened:activate_ability 0", "tick 12", "attack 2", "tick 12", "attack 2", "tick 12", "attack 2",
                "tick 60", "send awakened:soul_menu 0 minecraft:cod 0", "send awakened:activate_ability 0", "tick 40", "state",
                "/awakened mastery set Dev 10", "spawn minecraft:bogged 0.5 64 6", "send awakened:set_active_slot 4",
                "send awakened:activate_ability 4", "tick 5", "send awakened:possess_action 0", "tick 5", "state");
        assertTrue(out.contains("reasonKey=awakened.summon.no_souls"), "nothing to summon before the kill");
        assertTrue(out.contains("[added] #3 awakened:soul_orb"));
        assertTrue(out.contains("[removed] #3 awakened:soul_orb"), "the orb reached Dev");
        assertTrue(out.contains("animation=summon") && out.contains("[added] #4 minecraft:cod"), out);
        assertTrue(out.matches("(?s).*\\[state]   #4 minecraft:cod at \\(0\\.5\\d, 64\\.00, [0-4]\\.\\d\\d\\).*"),
                "the minion rose ahead and followed Dev in");
        assertTrue(out.contains("StartPossessPayload[entityId=4]"), "Dev pilots the minion");
        assertTrue(out.matches("(?s).*\\[state]   #5 minecraft:bogged at .* health (?!16\\.0\\b).*"), "the piloted cod bit the mob ahead");
    }
}

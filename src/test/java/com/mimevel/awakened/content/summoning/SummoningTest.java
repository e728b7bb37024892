package com.mimevel.awakened.content.summoning;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SummoningTest {

    /**
     * A kill drops a soul orb that flies to its owner; the banked soul, once chosen, is spent on a
     * minion that Dev then pilots. A piloted guardian's attack is its laser, pointed through
     * GuardianBeamInvoker. The guardian is killed against a stone wall, so the hits do not knock it
     * out of the orb's reach.
     */
    @Test
    void aKillsSoulBecomesAMinionThatDevCanPilot() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev summoning", "send awakened:activate_ability 0",
                "give minecraft:stone 2", "use 3 63 0", "use 3 64 0", "spawn minecraft:guardian 2.5 64 0.5",
                "give minecraft:stone_sword"));
        for (int i = 0; i < 7; i++) lines.addAll(List.of("tick 12", "attack 2"));
        lines.addAll(List.of("tick 60", "send awakened:soul_menu 0 minecraft:guardian 0", "send awakened:activate_ability 0",
                "tick 40", "state", "/awakened mastery set Dev 10", "spawn minecraft:bogged 0.5 64 12",
                "send awakened:set_active_slot 4", "send awakened:activate_ability 4", "tick 5", "send awakened:possess_action 0",
                "tick 5", "state"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("reasonKey=awakened.summon.no_souls"), "nothing to summon before the kill");
        assertTrue(out.contains("[added] #3 awakened:soul_orb"));
        assertTrue(out.contains("[removed] #3 awakened:soul_orb"), "the orb reached Dev");
        assertTrue(out.contains("animation=summon") && out.contains("[added] #4 minecraft:guardian"), out);
        assertTrue(out.matches("(?s).*\\[state]   #4 minecraft:guardian at \\(0\\.5\\d, 64\\.00, [0-4]\\.\\d\\d\\).*"),
                "the minion rose ahead and followed Dev in");
        assertTrue(out.contains("StartPossessPayload[entityId=4]"), "Dev pilots the minion");
        assertTrue(out.matches("(?s).*\\[state]   #5 minecraft:bogged at .* health 15\\.0.*"), "the laser hit the mob ahead");
    }
}

package com.mimevel.awakened.content.entity.boss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Dev, melded into the night's shadows with endless stamina (so no boss turns on him), beats a boss
 * with the warhammer, one full swing at a time.
 */
class BossFightsTest {

    private static String fight(String boss, int swings, String... each) throws Exception {
        return HostRun.run(false, fightLines(boss, swings, each).toArray(String[]::new));
    }

    private static List<String> fightLines(String boss, int swings, String... each) {
        List<String> lines = new ArrayList<>(List.of("/awakened neardeathawaken off", "/awakened power give Dev chronokinetic",
                "/awakened mastery set Dev 20", "send awakened:activate_ability 0", "tick 60", "send awakened:release_ability 0",
                "/awakened power give Dev shadow", "/awakened mastery set Dev 20", "send awakened:admin_action 4 x 0",
                "send awakened:set_active_slot 2", "send awakened:activate_ability 2", "give awakened:exosavant_warhammer",
                "spawn awakened:" + boss + " 0.5 64 3.5", "join Bob"));
        for (int i = 0; i < swings; i++) {
            lines.addAll(List.of("tick 34", "attack 2"));
            lines.addAll(Arrays.asList(each));
        }
        return lines;
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"overseer, Overseer, Overseer (Enraged), Overseer (Desperate)", "arbiter, Arbiter, Arbiter (Enraged), Arbiter (Frenzy)"})
    void aBossBarIsShownAndRenamedAsTheBossEscalates(String boss, String name, String second, String third) throws Exception {
        String out = fight(boss, 150);
        int shown = out.indexOf("[to Dev] ClientboundBossEventPacket");
        assertTrue(shown >= 0 && out.indexOf("operation=AddOperation[name=" + name + ", progress=1.0") == out.indexOf("operation=", shown), out);
        int renamed = out.indexOf("operation=UpdateNameOperation[name=" + second + "]");
        assertTrue(renamed > shown && out.indexOf("operation=UpdateNameOperation[name=" + third + "]") > renamed, out);
        assertTrue(out.contains("operation=UpdateProgressOperation[progress=0.") && out.contains("operation=RemoveOperation[]"), out);
    }

    /** An Overseer saved and loaded again below its first health line does not escalate (and roar) a second time. */
    @Test
    void aReloadedOverseerDoesNotEscalateAgain() throws Exception {
        List<String> lines = fightLines("overseer", 20);
        lines.addAll(List.of("restart", "tick 40", "state"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        String roar = "sound=minecraft:entity.warden.roar";
        assertTrue(out.contains(roar) && out.lastIndexOf(roar) < out.indexOf("> restart"), out);
        assertTrue(out.matches("(?s).*> restart.*\\[state]   #\\d+ awakened:overseer at .*"), out);
    }

    /** Bob, respawning each time Varkos kills him, keeps the duel going; Dev is never touched. */
    @Test
    void beatingVarkosUnhurtEarnsUntouched() throws Exception {
        String out = fight("varkos", 120, "as Bob respawn");
        assertTrue(out.contains("[died] #2 awakened:varkos"), out);
        assertTrue(out.contains("[Dev advancement] awakened:untouched_varkos"), out);
    }

    /** Past the phase-2 health line the Arch-Evoker, fighting Bob (respawning as it kills him), summons its Evogators. */
    @Test
    void theArchEvokerSummonsEvogatorsInItsSecondPhase() throws Exception {
        String out = fight("archevoker", 40, "as Bob respawn");
        assertTrue(out.matches("(?s).*\\[added] #\\d+ awakened:evogator.*"), out);
    }
}

/*
 * Checks operator gating of /awakened. Every command in OP_ONLY is run by Dev at operator level 0
 * and each must be refused, while the failsafe switch must still answer.
 */
package com.mimevel.awakened.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class OpOnlyCommandsTest {

    /**
     * One entry per gated subcommand form; the test expects exactly one refusal per entry, so
     * adding an entry raises the expected count.
     */
    private static final List<String> OP_ONLY = List.of("/awakened power give Dev storm_caller", "/awakened power take Dev",
            "/awakened realisticmovement on", "/awakened neardeathawaken on", "/awakened uniquepowers on",
            "/awakened mastery add Dev 5", "/awakened mastery set Dev 5", "/awakened mastery remove Dev",
            "/awakened skill add Dev 5", "/awakened skill set Dev 2", "/awakened skill remove Dev");

    /** Below level 2 every op-only command is refused; the failsafe switch stays open to any player. */
    @Test
    void aPlayerWhoIsNoOperatorIsRefusedTheOpOnlyCommands() throws Exception {
        List<String> lines = new ArrayList<>(List.of("op 0"));
        lines.addAll(OP_ONLY);
        lines.add("/awakened failsafe off");
        String out = HostRun.run(false, lines.toArray(String[]::new));
        // Each refusal shows up as this chat line, so counting the matches counts the refused
        // commands.
        Matcher refused = Pattern.compile("\\[Dev chat] Incorrect argument for command").matcher(out);
        int count = 0;
        while (refused.find()) count++;
        assertEquals(OP_ONLY.size(), count, out);
        assertTrue(!out.contains("Gave Dev") && out.contains("[Dev chat] Exosavant failsafe set to off"), out);
    }
}

/*
 * Each test scripts a session through HostRun and checks the printed transcript. The parameterized
 * test gives Dev a power, sets the skill to 3 and opens the character screen, then replays its
 * row's semicolon-separated commands. The remaining tests drive the admin screen, the infusion
 * tank, the soul menu and the reaper's aura slider, checking sent payloads, action-bar text or
 * what the screen command prints.
 */
package com.mimevel.awakened.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The mod's screens clicked and keyed as a player does, at the places the screen line prints. */
class ScreenInputTest {

    /** Each tab of the character screen, reached by a click on its label, does what its controls say. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "pyrokinetic|mouse 150 14;screen|Mastery Track [",
            "pyrokinetic|mouse 183 14;mouse 313 57;mouse 313 57|points=[2, 0, 0, 0]",
            "pyrokinetic|mouse 183 14;mouse 313 57;mouse 300 193|availablePoints=2, points=[0, 0, 0, 0]",
            "pyrokinetic|press tab;press tab;press tab;screen|Pyrokinetic: First Strikes [",
            "pyrokinetic|give awakened:relic_belt;tick 1;mouse 240 14;mouse 130 76|[Dev opened] Relic Belt (RelicBeltMenu",
            "pyrokinetic|mouse 270 14;mouse 305 216;screen|Precise Catalyst [",
            "nuclear|mouse 305 14;mouse 200 103|PassiveToggleSyncPayload[states={overheat=false}]",
    })
    void theCharacterScreensTabsTakeClicks(String power, String lines, String expected) throws Exception {
        // Every row shares this preamble, so its own commands start with the character screen
        // already open.
        List<String> all = new ArrayList<>(List.of("/awakened power give Dev " + power, "/awakened skill set Dev 3", "key open_screen"));
        all.addAll(List.of(lines.split(";")));
        String out = HostRun.run(true, all.toArray(String[]::new));
        // Only output from the opening key onward is searched, so text printed while setting up
        // cannot satisfy a row.
        assertTrue(out.substring(out.indexOf("> key open_screen")).contains(expected), out);
    }

    @Test
    void theAdminScreensButtonsActOnTheServer() throws Exception {
        String out = HostRun.run(true, "key open_admin", "mouse 400 40", "mouse 58 118", "mouse 60 170");
        // This message replaces the transcript on failure, unlike the other checks, which print
        // the whole output.
        assertTrue(out.contains("SyncPowerDataPayload[powerId=teleporter"), "the power picker moved on and Set power gave it");
        assertTrue(out.contains("[added] #3 awakened:suppressor"), out);
    }

    @Test
    void theInfusionScreensBeginStartsTheBonding() throws Exception {
        // The four uses at 0 64 3 are made while holding the ingots, and the fifth only after the
        // hand is emptied with minecraft:air; the click at 200 170 must then print the bonding
        // message as its first line.
        String out = HostRun.run(true, "/awakened power give Dev regenerator", "give awakened:infusion_tank", "use 0 63 3",
                "give awakened:adamantium_ingot 4", "use 0 64 3", "use 0 64 3", "use 0 64 3", "use 0 64 3", "give minecraft:air",
                "use 0 64 3", "mouse 200 170", "screen");
        assertTrue(out.contains("> mouse 200 170\n[Dev actionbar] The bonding begins...\n")
                && out.contains("> screen\n[host] no screen is open"), out);
    }

    /** A captured soul is picked as the active soul and added to the wave from the soul menu. */
    @Test
    void theSoulMenuSelectsASoulAndSetsTheWave() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev summoning", "give minecraft:stone 2", "use 3 63 0",
                "use 3 64 0", "spawn minecraft:guardian 2.5 64 0.5", "give minecraft:stone_sword"));
        for (int i = 0; i < 7; i++) lines.addAll(List.of("tick 12", "attack 3"));
        lines.addAll(List.of("tick 60", "key secondary_ability", "mouse 90 70", "mouse 110 92", "screen"));
        // Label lines in the screen printout end with bracketed bounds, which this strips so that,
        // for example, "Active [10,20 40x9]" followed by the next label compares as "Active" then
        // that label.
        String out = HostRun.run(true, lines.toArray(String[]::new)).replaceAll(" \\[\\d+,\\d+ \\d+x\\d+]\n", "\n");
        assertTrue(out.contains("Active\nentity.minecraft.guardian\n"), out);
        assertTrue(out.contains("Wave\n1× entity.minecraft.guardian\n"), out);
    }

    @Test
    void theReaperSliderSetsTheAura() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev reaper", "/awakened mastery set Dev 20", "tick 2",
                "key secondary_ability 8", "mouse 160 124", "mouse 260 100", "mouse 213 150", "screen");
        // Each value is matched together with the command that follows it, so 0.0 must come from
        // the click at 160 124 and 0.1 from the one at 260 100.
        assertTrue(out.contains("shownPct=0.0]\n> mouse 260 100"), "Hide sets 0%");
        assertTrue(out.contains("shownPct=0.1]\n> mouse 213 150"), "+10% steps up");
        assertTrue(out.contains("> screen\n[host] no screen is open"), "Done closes the slider");
    }
}

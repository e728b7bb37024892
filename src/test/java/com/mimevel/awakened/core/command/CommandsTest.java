/*
 * Runs /awakened commands through HostRun.run and reads the answers from its transcript, checking
 * the sync payloads or chat lines echoed after a chosen command. The after helper cuts the
 * transcript at that command's echo. Splitting the tail on the next prompt keeps only that
 * command's own output.
 */
package com.mimevel.awakened.core.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** The /awakened commands, typed into the stand-in host as the operator Dev. */
class CommandsTest {

    /**
     * Returns the transcript from the first echo of the command to the end, so later commands'
     * output is included. A command repeated in one run selects its first occurrence, and a
     * missing echo makes substring throw.
     */
    private static String after(String out, String line) {
        return out.substring(out.indexOf("> " + line));
    }

    @Test
    void powerGiveAssignsThePowerAndAnUnknownIdChangesNothing() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev nosuch", "/awakened power give Dev pyrokinetic");
        // Element 1 of the split is the unknown-id command's line and output up to the next
        // prompt, so the payload sent for the second command cannot satisfy this check.
        assertFalse(after(out, "/awakened power give Dev nosuch").split("> ")[1].contains("SyncPowerDataPayload"));
        assertTrue(after(out, "/awakened power give Dev pyrokinetic")
                .contains("SyncPowerDataPayload[powerId=pyrokinetic, awakened=true"));
    }

    @Test
    void powerTakeClearsThePower() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "/awakened power take Dev");
        assertTrue(after(out, "/awakened power take Dev").contains("SyncPowerDataPayload[powerId=, awakened=false"));
    }

    @Test
    void masteryAddNeedsAPowerAndLevelsUp() throws Exception {
        String out = HostRun.run(false, "/awakened mastery add Dev 50", "/awakened power give Dev pyrokinetic",
                "/awakened mastery add Dev 250");
        assertFalse(after(out, "/awakened mastery add Dev 50").split("> ")[1].contains("masteryLevel"));
        // Level 0 needs 100 and level 1 needs 150, so 250 lands exactly on level 2.
        assertTrue(after(out, "/awakened mastery add Dev 250").contains("masteryLevel=2, masteryProgress=0.0"));
    }

    @Test
    void masterySetAndRemoveKeepThePower() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "/awakened mastery set Dev 3 40",
                "/awakened mastery remove Dev");
        assertTrue(after(out, "/awakened mastery set Dev 3 40").contains("masteryLevel=3, masteryProgress=40.0"));
        assertTrue(after(out, "/awakened mastery remove Dev")
                .contains("SyncPowerDataPayload[powerId=pyrokinetic, awakened=true, stamina=100.0, staminaMax=100.0, activeSlot=0, masteryLevel=0, masteryProgress=0.0"));
    }

    @Test
    void skillAddSetAndRemove() throws Exception {
        String out = HostRun.run(false, "/awakened skill add Dev 150", "/awakened skill set Dev 5 20",
                "/awakened skill remove Dev");
        // Level 1 needs 100 XP, so 150 raises Dev to level 2 with 50 left over, short of the 150
        // that level 2 needs.
        assertTrue(after(out, "/awakened skill add Dev 150").contains("SyncSkillPayload[level=2, xp=50.0"));
        // Level 5 gives one point per level above 1, hence 4 available points, and a threshold of
        // 300 XP.
        assertTrue(after(out, "/awakened skill set Dev 5 20")
                .contains("SyncSkillPayload[level=5, xp=20.0, xpForNext=300.0, availablePoints=4"));
        assertTrue(after(out, "/awakened skill remove Dev").contains("SyncSkillPayload[level=1, xp=0.0"));
    }

    @Test
    void argumentBoundsAreRefused() throws Exception {
        String out = HostRun.run(false, "/awakened skill set Dev 0", "/awakened mastery add Dev -5");
        // Both are the command parser's range messages, so the bad values are refused at parsing.
        assertTrue(out.contains("Integer must not be less than 1, found 0"));
        assertTrue(out.contains("Double must not be less than 0.0, found -5.0"));
        // A refused level-0 set must leave no sync showing level 0.
        assertFalse(out.contains("SyncSkillPayload[level=0"));
    }

    @Test
    void realisticMovementIsSyncedToThePlayer() throws Exception {
        String out = HostRun.run(false, "/awakened realisticmovement on", "/awakened realisticmovement toggle");
        assertTrue(after(out, "/awakened realisticmovement on").contains("SyncRealisticMovementPayload[enabled=true]"));
        assertTrue(after(out, "/awakened realisticmovement toggle").contains("SyncRealisticMovementPayload[enabled=false]"));
    }

    @Test
    void nearDeathAwakeningFollowsItsGate() throws Exception {
        String open = HostRun.run(false, "hurt 17");
        // No option is set in this run, so near-death awakening is on by default and a 17-point
        // hit awakens Dev.
        assertTrue(after(open, "hurt 17").contains("awakened=true"));
        String closed = HostRun.run(false, "/awakened neardeathawaken off", "hurt 17");
        assertFalse(after(closed, "hurt 17").contains("awakened=true"));
    }

    @Test
    void failsafeReportsAndTogglesTheCallersReflex() throws Exception {
        String out = HostRun.run(false, "/awakened failsafe", "/awakened failsafe toggle", "/awakened failsafe");
        // The first query reports on, so the reflex starts enabled and one toggle turns it off.
        assertTrue(out.contains("Exosavant failsafe: on"));
        assertTrue(out.contains("Exosavant failsafe set to off"));
        assertTrue(after(out, "/awakened failsafe toggle").contains("Exosavant failsafe: off"));
    }

    @Test
    void uniquePowersReportsAndTogglesTheWorldRoll() throws Exception {
        String out = HostRun.run(false, "/awakened uniquepowers", "/awakened uniquepowers toggle", "/awakened uniquepowers");
        // Unique powers start off, and one toggle turns them on.
        assertTrue(out.contains("Unique powers: off"));
        assertTrue(out.contains("Unique powers set to on"));
        assertTrue(after(out, "/awakened uniquepowers toggle").contains("Unique powers: on"));
    }

    @Test
    void thePreviewCommandsAreRegistered() throws Exception {
        String out = HostRun.run(false, "/awakened portal", "/awakened gamma off");
        // With Dev at (0.50, 64.00, 0.50), the gate's z of 4.50 lies four blocks along +z.
        assertTrue(after(out, "/awakened portal").contains("[added] #2 awakened:vfx at (0.50, 66.16, 4.50)"),
                "the gate stands four blocks ahead of Dev");
        assertTrue(out.contains("Gamma preview stopped"));
    }
}

/*
 * Has a kinetic charger hold and release a charge at a drowned. It then checks the kill credited
 * Dev in each system that tracks it: mastery progress, enemies defeated, the first_blood quest
 * entry and skill XP.
 */
package com.mimevel.awakened.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class KillCreditTest {

    /** A monster killed by a thrown charge credits its thrower: kill mastery, an enemy defeated, quest progress, skill XP. */
    @Test
    void aKillCreditsMasteryProgressQuestsAndSkillXp() throws Exception {
        // The stone sword is given but no attack command runs, so the drowned's death comes from
        // the released charge alone.
        String out = HostRun.run(false, "/awakened power give Dev kinetic_charger", "spawn minecraft:drowned 0.5 64 4.5",
                "give minecraft:stone_sword", "send awakened:activate_ability 0", "tick 20", "send awakened:release_ability 0",
                "tick 20");
        assertTrue(out.contains("[died] #2 minecraft:drowned"));
        assertTrue(out.contains("masteryProgress=25.5"), "1.5 for the use, 4 for the hit, 20 for the kill");
        assertTrue(out.contains("enemiesDefeated=1"));
        assertTrue(out.contains("Entry[id=first_blood, progress=1, complete=false"));
        // The payload is matched only up to level 1 and xp 24.0; fields after that are ignored.
        assertTrue(out.contains("SyncSkillPayload[level=1, xp=24.0"), out);
    }
}

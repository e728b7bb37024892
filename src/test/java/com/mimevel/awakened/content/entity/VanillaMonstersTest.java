package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Hostile vanilla mobs are monsters: they go for Dev, and killing one earns kill mastery and counts for the enemy quests. */
class VanillaMonstersTest {

    @Test
    void killingAHostileVanillaMobEarnsKillMastery() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "spawn minecraft:husk 0.5 64 2.5",
                "give awakened:sun_axe", "tick 20", "attack 2", "tick 20", "attack 2", "tick 20", "attack 2");
        assertTrue(out.contains("[died] #2 minecraft:husk"), out);
        assertTrue(out.contains("enemiesDefeated=1"), "counted as a defeated enemy");
        assertTrue(out.contains("id=first_blood, progress=1,"), "the kill quest advances");
    }

    @Test
    void aWildHuskAttacksDev() throws Exception {
        String out = HostRun.run(false, "spawn minecraft:husk 0.5 64 8.5", "tick 100", "state");
        assertTrue(HostRun.devHurt(out), out);
    }
}

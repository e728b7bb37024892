package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Hostile mobs and bosses, spawned away from Dev, find Dev and fight with their own moves. */
class ThreatsTest {

    /** The Sentinel's slam shakes the screen; the Arch-Evoker calls up vexes (Dev respawning when it wins first). */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {"sentinel|awakened:screen_shake ScreenShakePayload", "archevoker|\\[added] #\\d+ minecraft:vex"})
    void aThreatLeftAloneUsesItsOwnMoveOnDev(String threat, String move) throws Exception {
        String out = fightWithRespawns("spawn awakened:" + threat + " 0.5 64 8.5", "tick 10", 90);
        assertTrue(out.matches("(?s).*" + move + ".*"), out);
    }

    /** A threat that melees Dev still fires its volley when the barrage is ready (Dev respawning when it wins first). */
    @ParameterizedTest
    @ValueSource(strings = {"enforcer", "overseer", "arbiter"})
    void aMeleeingThreatFiresItsBarrage(String threat) throws Exception {
        String out = fightWithRespawns("spawn awakened:" + threat + " 0.5 64 17.5", "tick 5", 60);
        assertTrue(out.contains("awakened:kinetic_charge"), out);
    }

    /** Spawns the threat, then runs that tick line the given number of times, each followed by a respawn. */
    private static String fightWithRespawns(String spawn, String tick, int rounds) throws Exception {
        String[] lines = new String[1 + 2 * rounds];
        lines[0] = spawn;
        for (int i = 1; i < lines.length; i += 2) {
            lines[i] = tick;
            lines[i + 1] = "respawn";
        }
        return HostRun.run(false, lines);
    }
}

package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each hostile mob and boss, spawned eight blocks from Dev, finds Dev and fights with its own moves. */
class ThreatsTest {

    @ParameterizedTest
    @ValueSource(strings = {"stalker", "enforcer", "overseer", "arbiter", "sentinel", "varkos", "leviathan", "archevoker"})
    void aThreatLeftAloneWoundsDev(String threat) throws Exception {
        String out = HostRun.run(false, "spawn awakened:" + threat + " 0.5 64 8.5", "tick 300", "state");
        assertTrue(HostRun.devHurt(out), out);
    }

    /** A threat that melees Dev still fires its volley when the barrage is ready (Dev respawning when it wins first). */
    @ParameterizedTest
    @ValueSource(strings = {"enforcer", "overseer", "arbiter"})
    void aMeleeingThreatFiresItsBarrage(String threat) throws Exception {
        String[] lines = new String[121];
        lines[0] = "spawn awakened:" + threat + " 0.5 64 17.5";
        for (int i = 1; i < lines.length; i += 2) {
            lines[i] = "tick 5";
            lines[i + 1] = "respawn";
        }
        String out = HostRun.run(false, lines);
        assertTrue(out.contains("awakened:kinetic_charge"), out);
    }
}

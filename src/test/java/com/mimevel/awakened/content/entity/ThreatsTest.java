package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each hostile mob and boss, spawned eight blocks from Dev, finds Dev and fights with its own moves. */
class ThreatsTest {

    @ParameterizedTest
    @ValueSource(strings = {"stalker", "enforcer", "overseer", "arbiter", "sentinel", "varkos", "leviathan", "archevoker"})
    void aThreatLeftAloneWoundsDev(String threat) throws Exception {
        String out = HostRun.run(false, "spawn awakened:" + threat + " 0.5 64 8.5", "tick 300", "state");
        Matcher m = Pattern.compile("\\[state] Dev at \\S+ \\S+ \\S+ health ([\\d.]+)/([\\d.]+)").matcher(out);
        assertTrue(m.find() && Double.parseDouble(m.group(1)) < Double.parseDouble(m.group(2)), out);
    }
}

/*
 * Runs each sneak variant through run, which gives Dev a power at mastery 20 and waits two ticks
 * before the test's own lines. Sneaking is switched on, and sometimes off, around the activation.
 * Results are read from actionbar text, animation names, payloads, menus or Dev's coordinates
 * taken by dev.
 */
package com.mimevel.awakened.core.power;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Abilities that do something else while Dev holds the shift key. */
class SneakCastsTest {

    /**
     * Each call is a fresh host run; the grant, the mastery and two ticks always come before the
     * test's lines.
     */
    private static String run(String power, String... lines) throws Exception {
        List<String> all = new ArrayList<>(List.of("/awakened power give Dev " + power, "/awakened mastery set Dev 20", "tick 2"));
        all.addAll(Arrays.asList(lines));
        return HostRun.run(false, all.toArray(String[]::new));
    }

    /** The coordinate (0 x, 1 y, 2 z) of Dev in the n-th state line. */
    private static double dev(String out, int n, int axis) {
        Matcher m = Pattern.compile("\\[state] Dev at \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\)").matcher(out);
        // Calls find n + 1 times so the match sits on the zero-based n-th state line; a missing
        // line fails the assertion. Group axis + 1 skips group 0, the whole match.
        for (int i = 0; i <= n; i++) assertTrue(m.find(), out);
        return Double.parseDouble(m.group(axis + 1));
    }

    @Test
    void timeDelayChargeLaysAChargeThatALaterUseDetonates() throws Exception {
        // The sneaking use lays the charge; sneak is switched off before the plain use twenty
        // ticks later detonates it.
        String out = run("kinetic_charger", "spawn minecraft:bogged 0.5 64 4.5", "send awakened:set_active_slot 4",
                "sneak on", "send awakened:activate_ability 4", "sneak off", "tick 20", "send awakened:activate_ability 4", "state");
        assertTrue(out.contains("animation=kinetic_set") && out.contains("animation=kinetic_detonate"), out);
        // 16.0 is the bogged's untouched health, so any other value means the detonation hurt it.
        assertTrue(out.matches("(?s).*#2 minecraft:bogged at \\S+ \\S+ \\S+ health (?!16\\.0\\b).*"), out);
    }

    @Test
    void timeShiftTurnsTheDayBackWhileSneaking() throws Exception {
        String out = run("chronokinetic", "sneak on", "send awakened:activate_ability 0", "tick 5",
                "send awakened:release_ability 0", "state");
        assertTrue(out.contains("[Dev actionbar] Time flows backwards..."), out);
        // A negative day time shows the clock was turned back past zero.
        assertTrue(out.contains("[state] day time -"), out);
    }

    @Test
    void rewindOnSelfGivesBackLostHealth() throws Exception {
        String out = run("chronokinetic", "send awakened:set_active_slot 3", "tick 10", "hurt 6", "tick 5",
                "sneak on", "send awakened:activate_ability 3", "state");
        assertTrue(out.contains("[Dev actionbar] Rewound (+6 health)."), out);
        // The 6 damage taken is rewound, so health returns to the full 20.
        assertTrue(out.contains("health 20.0/20.0"), out);
    }

    @Test
    void riftOpensTheStashWhileSneaking() throws Exception {
        String out = run("pocket", "sneak on", "send awakened:activate_ability 0");
        assertTrue(out.contains("[Dev opened] Pocket Stash (ChestMenu, 63 slots)"), out);
    }

    @Test
    void thunderfallIsCancelledBySneakingAndFloatsDown() throws Exception {
        String out = run("storm_caller", "send awakened:set_active_slot 3", "send awakened:activate_ability 3", "tick 6",
                "sneak on", "tick 2", "state");
        assertTrue(out.contains("[Dev actionbar] Thunderfall cancelled."), out);
        assertTrue(out.contains("effect minecraft:slow_falling"), out);
    }

    @Test
    void aCompressedMassLeapGoesFartherThanAPlainOne() throws Exception {
        // Both runs share this tail: hold 16 ticks, release, wait 40, then print Dev's state.
        String[] leap = {"tick 16", "send awakened:release_ability 1", "tick 40", "state"};
        // The compressed leap starts with a sneaking ability action 3 on slot 1 instead of a plain
        // activation.
        List<String> compressed = new ArrayList<>(List.of("send awakened:set_active_slot 1", "sneak on", "send awakened:ability_action 1 3"));
        compressed.addAll(Arrays.asList(leap));
        List<String> plain = new ArrayList<>(List.of("send awakened:set_active_slot 1", "send awakened:activate_ability 1"));
        plain.addAll(Arrays.asList(leap));
        double far = dev(run("scaler", compressed.toArray(String[]::new)), 0, 2);
        double near = dev(run("scaler", plain.toArray(String[]::new)), 0, 2);
        // Each run reads Dev's z from its first state line; the compressed leap must land over two
        // blocks farther.
        assertTrue(far > near + 2.0, far + " vs " + near);
    }

    @Test
    void upheaveLaunchesDevWhileSneakingAndVaultsForward() throws Exception {
        String out = run("geokinetic", "send awakened:set_active_slot 1", "sneak on", "send awakened:activate_ability 1",
                "tick 6", "state", "send awakened:ability_action 1 5", "tick 10", "state");
        // First state, six ticks after the sneaking use: Dev above y 70. Second, after action 5
        // and ten ticks: z past 5, so he vaulted forward.
        assertTrue(dev(out, 0, 1) > 70.0, out);
        assertTrue(dev(out, 1, 2) > 5.0, out);
    }

    @Test
    void aSteeredFaultLineFollowsTheLookAndDetonates() throws Exception {
        // Turning to yaw -90 mid-cast faces Dev toward +x, which is why the last spikes are
        // checked for an x above 3.
        String out = run("geokinetic", "send awakened:set_active_slot 2", "sneak on", "send awakened:activate_ability 2",
                "tick 2", "look -90 0", "tick 4", "send awakened:ability_action 2 6");
        assertTrue(out.contains("FaultSteerPayload[live=true]") && out.contains("FaultSteerPayload[live=false]"), out);
        // The greedy (?s).* pushes the match to the last stone construct added, so group 1 is the
        // x of the final spikes.
        Matcher crown = Pattern.compile("(?s).*\\[added] #\\d+ awakened:stone_construct at \\(([-\\d.]+),").matcher(out);
        assertTrue(crown.find() && Double.parseDouble(crown.group(1)) > 3.0, "the last spikes stand east of Dev: " + out);
    }
}

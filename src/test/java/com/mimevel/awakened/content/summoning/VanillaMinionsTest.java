/*
 * Each test builds its script from killAndRaise, in which a Summoner with an axe kills a vanilla
 * mob, banks its soul and raises it as entity #4. The test then appends steps that probe that
 * minion. Output after the summon is searched for darkness given, skulls fired, arrows shot or
 * damage dealt.
 */
package com.mimevel.awakened.content.summoning;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** A warden, a wither and a skeleton killed by a Summoner and raised as its minions: what their mixins change, how they fight. */
class VanillaMinionsTest {

    @Test
    void aMinionWardenCastsNoDarknessAndFightsAWildWarden() throws Exception {
        // The 48 hits cover the warden's kill; the minion is then #4, and the wild warden spawned
        // later is #5.
        List<String> lines = killAndRaise("minecraft:warden", 48, "spawn minecraft:warden 1 64 3");
        // The first 100 ticks let darkness from the killed warden run down before state is
        // printed. attack 5 then strikes the wild warden once.
        lines.addAll(List.of("tick 100", "state", "spawn minecraft:warden 6.5 64 6.5", "attack 5", "tick 100", "state"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("animation=summon") && out.contains("[added] #4 minecraft:warden"), "raised");
        Matcher darkness = Pattern.compile("\\[state]   effect minecraft:darkness amplifier 0 for (\\d+) ticks").matcher(out);
        // Finding no darkness line passes. If one is found, the first match must have fewer than
        // 20 ticks left, the tail of the earlier warden's darkness rather than a fresh dose from
        // the minion.
        assertTrue(!darkness.find() || Integer.parseInt(darkness.group(1)) < 20, "the wild warden's darkness ran out; the minion gave none");
        Matcher wild = Pattern.compile("\\[state]   #5 minecraft:warden at \\S+ \\S+ \\S+ health ([\\d.]+)").matcher(out);
        // Falling below 450 health is the test's sign that the minion added damage to Dev's single
        // hit.
        assertTrue(wild.find() && Double.parseDouble(wild.group(1)) < 450.0, "the minion joined Dev's single hit");
    }

    @Test
    void aMinionWitherHoldsItsIdleSkulls() throws Exception {
        List<String> lines = new ArrayList<>();
        // Walls and a roof keep the knocked-back, gravity-free wither in front of Dev, and a stone hut keeps its stray skulls
        // from knocking Dev about.
        for (int x = -4; x <= 5; x++) {
            // A back wall at z 4, spanning x -4 to 5 and y 64 to 68, stands behind the wither
            // spawned at z 2.5. A roof at y 68 covers z 1 to 3.
            for (int y = 64; y <= 68; y++) lines.add("setblock " + x + " " + y + " 4 minecraft:stone");
            for (int z = 1; z <= 3; z++) lines.add("setblock " + x + " 68 " + z + " minecraft:stone");
        }
        for (int y = 64; y <= 67; y++) {
            // Side walls at x -1 and x 2, from y 64 to 67, close the space between Dev and the
            // back wall.
            for (int z = 1; z <= 3; z++) lines.addAll(List.of("setblock -1 " + y + " " + z + " minecraft:stone", "setblock 2 " + y + " " + z + " minecraft:stone"));
        }
        // Seven blocks around Dev's spot at 0 64 0 form the hut: two high on three sides plus one
        // overhead at y 66. The open side faces the wither at +z.
        for (String block : List.of("-1 64 0", "-1 65 0", "1 64 0", "1 65 0", "0 64 -1", "0 65 -1", "0 66 0")) {
            lines.add("setblock " + block + " minecraft:stone");
        }
        // The arena is laid before killAndRaise because all 32 hits must land on the wither inside
        // it.
        lines.addAll(killAndRaise("minecraft:wither", 32, "spawn minecraft:wither 0.5 64 2.5"));
        // The 400 one-tick steps make up the idle span the final assertion refers to.
        for (int i = 0; i < 400; i++) lines.add("tick 1");
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("animation=summon"), "raised");
        String raised = out.substring(out.indexOf("animation=summon"));
        // Only output after the summon animation is searched, so skulls fired before the kill do
        // not count.
        assertTrue(!raised.contains("minecraft:wither_skull"), "no skull fired in 400 idle ticks");
    }

    @Test
    void aMinionSkeletonShootsTheMobThatHurtDev() throws Exception {
        // Four hits kill the skeleton. Forty ticks after the raise, a zombie is spawned at x 6.5
        // as #5.
        List<String> lines = killAndRaise("minecraft:skeleton", 4, "spawn minecraft:skeleton 0.5 64 2.5");
        lines.addAll(List.of("tick 40", "spawn minecraft:zombie 6.5 64 0.5", "tick 120", "state"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("[added] #4 minecraft:skeleton"), "raised");
        // Nothing but the minion's arrows hurts the zombie.
        assertTrue(out.contains("[died] #5 minecraft:zombie") || out.matches("(?s).*#5 minecraft:zombie at \\S+ \\S+ \\S+ health (?!20\\.0\\b).*"), out);
    }

    @Test
    void aPossessedSkeletonShootsAnArrow() throws Exception {
        List<String> lines = killAndRaise("minecraft:skeleton", 4, "spawn minecraft:skeleton 0.5 64 2.5");
        lines.addAll(List.of("tick 40", "/awakened mastery set Dev 10", "send awakened:set_active_slot 4", "send awakened:activate_ability 4",
                "tick 5", "send awakened:possess_action 0"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        assertTrue(out.contains("StartPossessPayload[entityId=4]"), "Dev pilots the minion");
        // Only output after the possess action is searched, so an arrow from before piloting
        // cannot pass.
        assertTrue(out.substring(out.indexOf("> send awakened:possess_action 0")).contains("minecraft:arrow"), out);
    }

    /** Dev, a Summoner with an axe, kills the mob with that many hits, takes its soul and raises it. */
    private static List<String> killAndRaise(String type, int hits, String spawn) {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev summoning", spawn, "give awakened:sun_axe"));
        // Each hit is paired with 17 ticks, so the hit count sets how long the kill takes: the
        // warden's 48 hits span 816 ticks.
        for (int i = 0; i < hits; i++) lines.addAll(List.of("attack 2", "tick 17"));
        // After 60 more ticks, soul_menu picks the killed type and activating slot 0 raises it.
        // Callers append their own steps after this.
        lines.addAll(List.of("tick 60", "send awakened:soul_menu 0 " + type + " 0", "send awakened:activate_ability 0"));
        return lines;
    }
}

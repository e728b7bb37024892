package com.mimevel.awakened.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ItemsTest {

    /** The tracker names the nearest threat's distance and heading, and then cools down for 30 ticks. */
    @Test
    void theTrackerPointsAtTheNearestThreat() throws Exception {
        String out = HostRun.run(false, "give awakened:tracker", "use", "spawn awakened:enforcer 20.5 64 0.5", "use",
                "tick 30", "use");
        assertTrue(out.contains("[Dev actionbar] No threats nearby."));
        assertTrue(out.matches("(?s).*> use\\n> tick 30\\n> use\\n\\[Dev actionbar] Enforcer: \\d+ blocks east.*"), out);
    }

    /** The Arch-Evoker staff casts a fang line along the look; a fang under a mob bites it. */
    @Test
    void theStaffCastsAFangLine() throws Exception {
        String out = HostRun.run(false, "spawn minecraft:bogged 0.5 64 5.1", "give awakened:archevoker_staff", "use",
                "tick 40", "state");
        assertTrue(out.contains("minecraft:evoker_fangs at (0.50, 65.62, 5.10)"));
        assertTrue(out.matches("(?s).*\\[state]   #2 minecraft:bogged at .* health 10\\.0.*"), out);
    }

    /** In a Shadow user's hand the blade fires a slash that costs stamina and hits what it meets. */
    @Test
    void theShadowBladeFiresASlash() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev shadow", "spawn minecraft:bogged 0.2 64 6",
                "give awakened:shadow_blade", "use", "tick 20", "state");
        assertTrue(out.contains("animation=shadow_slash") && out.contains("stamina=93.0"));
        assertTrue(out.contains("[added] #3 awakened:shadow_bolt"));
        assertTrue(out.matches("(?s).*\\[state]   #2 minecraft:bogged at .* health 12\\.0.*"), out);
    }

    /** The Iai blade coils while held; letting go dashes Dev along the look and cuts what lies on the line. */
    @Test
    void theIaiBladeDashesAndCutsOnRelease() throws Exception {
        String out = HostRun.run(false, "spawn minecraft:blaze 0.5 64 4.5", "give awakened:iai_blade", "use", "tick 30",
                "release", "tick 20", "state");
        assertTrue(out.contains("animation=iai_blade_coil") && out.contains("animation=iai_blade_cut"));
        assertTrue(out.matches("(?s).*\\[state] Dev at \\(0\\.50, 64\\.00, [5-9]\\.\\d\\d\\).*"), "Dev dashed ahead");
        assertTrue(out.matches("(?s).*\\[state]   #2 minecraft:blaze at .* health (?!20\\.0\\b).*"), out);
    }

    /** A fully charged warhammer slam hits everything around Dev; without the suit its reach is two blocks. */
    @Test
    void theWarhammerSlamsOnRelease() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev exosavant", "spawn minecraft:blaze 0.5 64 2",
                "spawn minecraft:blaze 3 64 0.5", "give awakened:exosavant_warhammer", "use", "tick 30", "release", "tick 20",
                "state");
        assertTrue(out.matches("(?s).*\\[state]   #2 minecraft:blaze at .* health 6\\.0.*"), "6 + 8 for the full charge");
        assertTrue(out.contains("[state]   #3 minecraft:blaze at (3.00, 64.00, 0.50) health 20.0"), out);
    }

    /** A reaper's scythe swing plays the reap and lands the scythe's own damage. */
    @Test
    void theReaperScytheReapsOnASwing() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev reaper", "spawn minecraft:bogged 0.5 64 3",
                "give awakened:reaper_scythe", "tick 30", "attack 2", "tick 20", "state");
        assertTrue(out.contains("animation=reaper_scythe_reap"));
        assertTrue(out.matches("(?s).*\\[state]   #2 minecraft:bogged at .* health 7\\.0.*"), out);
    }

    /** A quick swing hits its target alone; a fully charged one also sweeps (scythe) or cleaves (warhammer) the mob beside it. */
    @ParameterizedTest
    @ValueSource(strings = {"reaper_scythe", "exosavant_warhammer"})
    void onlyAFullyChargedSwingHitsTheArc(String weapon) throws Exception {
        String out = HostRun.run(false, "give awakened:" + weapon, "spawn minecraft:blaze 0.5 64 2",
                "spawn minecraft:blaze 2 64 2.5", "tick 12", "attack 2", "state", "tick 40", "attack 2", "state");
        String[] states = out.split("> tick 40");
        assertTrue(states[0].contains("#3 minecraft:blaze at (2.00, 64.00, 2.50) health 20.0"), out);
        assertTrue(states[1].matches("(?s).*#3 minecraft:blaze at .* health (?!20\\.0\\b).*"), out);
    }

    /** A reaper seals 500 souls into a soul vessel, which needs them first. */
    @Test
    void aSoulVesselSealsFiveHundredSouls() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev reaper", "give awakened:soul_vessel", "use",
                "send awakened:admin_action 16 x 600", "use");
        assertTrue(out.contains("[Dev actionbar] Not enough souls.\n"));
        assertTrue(out.contains("[Dev actionbar] Souls sealed into a Soul Core."), out);
    }

    /** A catalyst asks for 15 experience levels before it rerolls anything. */
    @Test
    void aCatalystNeedsExperienceLevels() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "give awakened:catalyst", "use");
        assertTrue(out.contains("You need 15 experience levels to use the Catalyst."));
        assertTrue(!out.contains("re-rolled"), out);
    }
}

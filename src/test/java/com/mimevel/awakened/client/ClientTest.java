package com.mimevel.awakened.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The client side joined to the host: key mappings, screens and HUD layers. */
class ClientTest {

    @Test
    void theOpenScreenKeyShowsTheCharacterScreensPowerTab() throws Exception {
        String out = withoutPlaces(HostRun.run(true, "/awakened power give Dev pyrokinetic", "key open_screen", "screen"));
        String screen = out.substring(out.indexOf("[screen] CharacterScreen"));
        assertTrue(screen.contains("\nPyrokinetic\n"));
        assertTrue(screen.contains("\nMastery 0\n"));
        assertTrue(screen.contains("\nStamina\n100/100\n"));
    }

    @Test
    void theStaminaHudDrawsOnceAPowerIsGiven() throws Exception {
        String out = HostRun.run(true, "tick 1", "/awakened power give Dev pyrokinetic", "tick 1");
        String before = out.substring(out.indexOf("> tick 1"), out.indexOf("> /awakened power give"));
        assertFalse(before.contains("[1/5]"), "no power, no bar");
        assertTrue(out.substring(out.lastIndexOf("> tick 1")).contains("[1/5] Ignite"));
    }

    @Test
    void theActivateKeySendsTheAbilityToTheServer() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev pyrokinetic", "/awakened mastery set Dev 15",
                "spawn awakened:enforcer 0.5 64 4.5", "key activate", "state");
        assertTrue(out.substring(out.indexOf("> key activate")).contains("stamina=91.0"));
        assertTrue(out.matches("(?s).*\\[state]   #\\d+ awakened:enforcer at .* health 8\\d\\.\\d+.*"));
    }

    @Test
    void aMenuOpenedByTheServerShowsItsRegisteredScreen() throws Exception {
        String out = withoutPlaces(HostRun.run(true, "give awakened:relic_belt", "use", "screen"));
        assertTrue(out.contains("[screen] RelicBeltScreen\nRelic Belt\n"));
    }

    /** Stepping into a charged tank opens the infusion screen the server asked for, with the tank's charge. */
    @Test
    void enteringAChargedTankShowsTheInfusionScreen() throws Exception {
        String out = withoutPlaces(HostRun.run(true, "give awakened:infusion_tank", "use 0 63 3", "give awakened:adamantium_ingot 4",
                "use 0 64 3", "use 0 64 3", "use 0 64 3", "use 0 64 3", "give minecraft:air", "use 0 64 3", "screen"));
        assertTrue(out.contains("[screen] InfusionScreen\nInfusion Tank\nCharge\n4 / 4\nTier 0 / 5"), out);
    }

    /** Suited in the Exosavant helmet, the visor HUD tags the enemy ahead and shows the health left after a hit and the helmet's armour. */
    @Test
    void theExosavantHudTagsEnemiesAndShowsHealthAndArmour() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev exosavant", "/awakened mastery set Dev 15",
                "give awakened:exosavant_helmet", "use", "spawn awakened:enforcer 0.5 64 8.5", "hurt 5", "tick 2");
        assertTrue(out.contains("\nENFORCER\n"), "the AR tag names the enforcer");
        assertTrue(out.contains("HP\n15/20\nARMOR\n3\n"), out);
    }

    /** The secondary key does what the held power makes of it: a screen (a wheel while the key is held), or a toggle sent to the server. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "summoning|[screen] SoulMenuScreen\\nSouls\\n0 / 100\\nNo souls captured yet.",
            "spider|[screen] RadialWheelScreen\\nSplat\\n1.5\\nRazor\\nLv 2",
            "exosavant|[screen] RadialWheelScreen\\nOpen Mask\\nNeeds helmet",
            "reaper|ReaperAuraPayload[entityId=1, tier=0, shownPct=0.0]",
            "geokinetic|[Dev actionbar] Seismic sense: on",
    })
    void theSecondaryKeyFollowsThePower(String power, String expected) throws Exception {
        String out = withoutPlaces(HostRun.run(true, "/awakened power give Dev " + power, "/awakened mastery set Dev 20", "tick 2",
                "key secondary_ability down", "tick 2", "screen", "key secondary_ability up"));
        assertTrue(out.contains(expected.replace("\\n", "\n")), out);
    }

    @Test
    void theAdminKeyOpensTheAdminPanelForAnOperator() throws Exception {
        String out = withoutPlaces(HostRun.run(true, "key open_admin", "screen"));
        assertTrue(out.contains("[screen] AdminScreen") && out.contains("Spawn Sentinel\nGrant relic"), out);
    }

    /** The screen's text without the place and size the screen line gives each text. */
    private static String withoutPlaces(String out) {
        return out.replaceAll(" \\[\\d+,\\d+ \\d+x\\d+]\n", "\n");
    }
}

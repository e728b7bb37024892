package com.mimevel.awakened.client.hud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The HUD layers that draw no text, read back through the hud line. */
class HudOverlayTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "key open_admin;mouse 160 118;press escape;tick 40;hud|awaken_screen_fx",
            "key open_admin;mouse 256 214;press escape;tick 3;hud|reaper_haunt_fx",
            "/awakened power give Dev chronokinetic;/awakened mastery set Dev 20;spawn awakened:enforcer 0.5 64 5.5;"
                    + "send awakened:set_active_slot 4;tick 2;key activate;tick 3;hud|time_stop_fx",
            "/awakened power give Dev shadow;/awakened mastery set Dev 20;tick 14000;send awakened:set_active_slot 2;key activate;"
                    + "tick 3;hud|shadow_meld_fx",
            "/awakened power give Dev spider;/awakened mastery set Dev 20;spawn awakened:enforcer 0.5 64 5.5;tick 3;hud;tick 3;hud;"
                    + "tick 3;hud;tick 3;hud;tick 3;hud;tick 3;hud;tick 3;hud;tick 3;hud;tick 3;hud;tick 3;hud|spider_sense_fx",
    })
    void anOverlayDrawsItsShapes(String lines, String layer) throws Exception {
        String out = HostRun.run(true, lines.split(";"));
        assertTrue(out.matches("(?s).*\\[hud] awakened:" + layer + ": [1-9]\\d* shapes\\n.*"), out);
    }

    /** Piloting a horse minion, the held jump key fills the jump bar. */
    @Test
    void thePossessedHorsesJumpBarFills() throws Exception {
        String out = HostRun.run(true, possessing("skeleton_horse 1.5", "key key.jump down", "tick 5", "hud"));
        assertTrue(out.contains("[hud] awakened:possess_jump_bar: 3 shapes"), out);
    }

    /** The client's render distance follows the server's view distance, so the tether warning shows before the possession breaks. */
    @Test
    void theTetherWarnsBeforeThePossessionBreaks() throws Exception {
        String out = HostRun.run(true, possessing("husk 2.5", "key key.forward 600", "tick 1", "hud", "key key.forward 100"));
        assertTrue(out.contains("[hud] awakened:possess_tether_fx: 3 shapes"), out);
        assertTrue(out.indexOf("possess_tether_fx") < out.indexOf("the possession broke"), out);
    }

    /** Kills a mob of that type (given with its x) against a wall for its soul, raises it as a minion and possesses it, then types the lines. */
    private static String[] possessing(String typeAndX, String... then) {
        String type = typeAndX.split(" ")[0];
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev summoning", "give minecraft:stone 2", "use 3 63 0",
                "use 3 64 0", "spawn minecraft:" + typeAndX + " 64 0.5", "give minecraft:stone_sword"));
        for (int i = 0; i < 10; i++) lines.addAll(List.of("tick 12", "attack 3"));
        lines.addAll(List.of("tick 60", "send awakened:soul_menu 0 minecraft:" + type + " 0", "send awakened:activate_ability 0", "tick 40",
                "/awakened mastery set Dev 10", "send awakened:set_active_slot 4", "send awakened:activate_ability 4", "tick 5"));
        lines.addAll(List.of(then));
        return lines.toArray(String[]::new);
    }
}

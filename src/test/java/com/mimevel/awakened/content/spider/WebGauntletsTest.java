/*
 * For each web type, asks the spider power to select it before and after wearing web gauntlets,
 * then fires web shot at a blaze. It checks the type was refused barehanded, accepted with
 * gauntlets, and left its own mark in the output.
 */
package com.mimevel.awakened.content.spider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Worn web gauntlets unlock the razor, impact and wall webs, each with its own effect where it lands (a wall stands four blocks high). */
class WebGauntletsTest {

    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "razor, '\\[died] #2 minecraft:blaze'",
            "impact, 'awakened:block_fx at \\(0\\.50, 64\\.90, 6\\.50\\)'",
            "wall, 'awakened:block_fx at \\([-\\d.]+, 67\\.06, [-\\d.]+\\)'",
    })
    void gauntletsUnlockAWebTypeThatWebShotFires(String type, String effect) throws Exception {
        // The type is requested twice. The first request, before the gauntlets are given and put
        // in their curio slot, must be refused with type_locked; the second must stick. The shot
        // is held ten ticks, released, and given 30 ticks to land.
        String out = HostRun.run(false, "/awakened power give Dev spider", "/awakened mastery set Dev 20",
                "send awakened:spider_select_type " + type, "give awakened:web_gauntlets", "curio gauntlets",
                "send awakened:spider_select_type " + type, "spawn minecraft:blaze 0.5 64 6.5", "send awakened:set_active_slot 1",
                "send awakened:activate_ability 1", "tick 10", "send awakened:release_ability 1", "tick 30");
        assertTrue(out.contains("reasonKey=awakened.spider.type_locked"), "bare hands: " + out);
        assertTrue(out.contains("SpiderTypePayload[typeKey=" + type + ", hasGauntlets=true]"), out);
        // Each row's pattern, such as the blaze's death line for razor, is wrapped in (?s).* so it
        // may match anywhere in the multi-line output.
        assertTrue(out.matches("(?s).*" + effect + ".*"), out);
    }
}

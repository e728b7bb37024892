package com.mimevel.awakened.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The attack and use keys as the game handles them: the mod's listeners may take the click before the vanilla attack. */
class InteractionKeyTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            // no listener takes it: the vanilla attack hits the enforcer under the crosshair
            "spawn awakened:enforcer 0.5 64 2.5;key key.attack;state|awakened:enforcer at \\(\\S+, \\S+, \\S+\\) health 89\\.\\d+",
            // telekinesis: while R holds the grip, the click flings the held enemy
            "/awakened power give Dev graviton;/awakened mastery set Dev 10;spawn awakened:enforcer 0.5 64 2.5;"
                    + "send awakened:set_active_slot 2;key activate down;tick 3;key key.attack|\\[Dev actionbar\\] Flung!",
            // rock throw: a click on a raised rock punches it at the enforcer
            "/awakened power give Dev geokinetic;/awakened mastery set Dev 10;spawn awakened:enforcer 0.5 64 8.5;tick 2;"
                    + "key activate;tick 20;key key.attack;tick 5;state|animation=rock_punch.*enforcer at \\S+ \\S+ \\S+ health 7\\d\\.",
            // scaler: a Brute seizing a chicken throws it on the click
            "/awakened power give Dev scaler;/awakened mastery set Dev 15;give minecraft:stone 2;use 0 63 5;use 0 64 5;"
                    + "give minecraft:air;tick 2;key activate;tick 30;spawn minecraft:chicken 0.5 66 5.5;send awakened:set_active_slot 4;"
                    + "tick 2;key activate;tick 5;key key.attack|seizing=true.*> key key.attack\\n.*animation=scaler_throw",
            // stone mech: the attack key swings the hammer, the use key throws a boulder
            "/awakened power give Dev geokinetic;/awakened mastery set Dev 10;send awakened:set_active_slot 4;tick 2;key activate;"
                    + "tick 40;spawn awakened:enforcer 0.5 64 4.5;key key.attack;tick 20;state;key key.use;tick 10"
                    + "|enforcer at \\S+ \\S+ \\S+ health 6\\d\\..*> key key.use\\n.*\\[added\\] #\\d+ awakened:hover_rock",
    })
    void theAttackAndUseKeysReachTheModsListeners(String lines, String expected) throws Exception {
        String out = HostRun.run(true, lines.split(";"));
        assertTrue(out.matches("(?s).*" + expected + ".*"), out);
    }

    /** A possessed minion strikes with the attack key: the piloted guardian's laser hits the mob ahead. */
    @Test
    void thePossessedMinionAttacksByKey() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev summoning", "give minecraft:stone 2", "use 3 63 0",
                "use 3 64 0", "spawn minecraft:guardian 2.5 64 0.5", "give minecraft:stone_sword"));
        for (int i = 0; i < 7; i++) lines.addAll(List.of("tick 12", "attack 3"));
        lines.addAll(List.of("tick 60", "send awakened:soul_menu 0 minecraft:guardian 0", "send awakened:activate_ability 0",
                "tick 40", "/awakened mastery set Dev 10", "spawn minecraft:bogged 0.5 64 12", "send awakened:set_active_slot 4",
                "send awakened:activate_ability 4", "tick 5", "state", "key key.attack", "tick 5", "state"));
        String out = HostRun.run(true, lines.toArray(String[]::new));
        assertTrue(out.matches("(?s).*> key key\\.attack.*\\[state]   #\\d+ minecraft:bogged at .* health 15\\.0.*"), out);
    }
}

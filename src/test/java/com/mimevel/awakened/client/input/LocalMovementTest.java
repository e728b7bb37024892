package com.mimevel.awakened.client.input;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The local player moves on the client and the server's Dev follows its movement packets. */
class LocalMovementTest {

    /** The spider's web moves run on the client (SpiderTravelMixin): they carry Dev, and the server sees him there. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            // a swing thrown after a jump swings Dev forward along the rope
            "/awakened power give Dev spider;tick 2;look 0 -30;key key.jump 2;key activate down;tick 10;state"
                    + "|\\[state] Dev at \\(0\\.50, 6\\d\\.\\d\\d, [4-9]\\.\\d\\d\\)",
            // a zip that meets no block pulls Dev up to a point in the air ahead
            "/awakened power give Dev spider;/awakened mastery set Dev 5;send awakened:set_active_slot 2;tick 2;look 0 -10;key activate;"
                    + "tick 13;state|\\[state] Dev at \\(0\\.50, 6[7-9]\\.\\d\\d, 1\\d\\.\\d\\d\\)",
    })
    void webMovesCarryDev(String lines, String expected) throws Exception {
        String out = HostRun.run(true, lines.split(";"));
        assertTrue(out.matches("(?s).*" + expected + ".*"), out);
    }

    /** A steerable fault line bends toward where Dev looks once the client's turn reaches the server. */
    @Test
    void theFaultLineIsSteeredFromTheClient() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev geokinetic", "/awakened mastery set Dev 5", "send awakened:set_active_slot 2",
                "tick 2", "sneak on", "key activate", "sneak off", "tick 4", "look -90 0", "tick 20", "state");
        assertTrue(out.matches("(?s).*\\[state]   #\\d+ awakened:stone_construct at \\(9\\.\\d\\d, 64\\.00, (9|10)\\.\\d\\d\\).*"), out);
    }

    /** Sprinting throws one block particle a tick; grown to twice his size by Amy's scale ray, Dev throws two (SprintParticleScaleMixin). */
    @Test
    void aGrownBodysSprintParticlesScaleWithIt() throws Exception {
        String out = HostRun.run(true, "key key.sprint down", "key key.forward 10", "frame", "join Amy", "/awakened power give Amy scaler",
                "/awakened mastery set Amy 15", "as Amy send awakened:set_active_slot 3", "tick 2", "as Amy send awakened:activate_ability 3",
                "tick 5", "frame", "key key.forward 10", "frame");
        Matcher m = Pattern.compile("particles added \\{minecraft:block=(\\d+)}").matcher(out);
        assertTrue(m.find() && m.group(1).equals("10"), out);
        assertTrue(out.substring(out.lastIndexOf("> frame")).contains("particles added {minecraft:block=20}"), out);
    }

    /** Walking into the rift gate carries Dev into the pocket; from there a return gate walks him back out. */
    @Test
    void devWalksThroughTheRiftGateAndBack() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev pocket", "send awakened:activate_ability 0", "tick 1", "key key.forward 15",
                "state", "tick 400", "send awakened:activate_ability 0", "tick 1", "key key.forward 15", "state");
        assertTrue(out.matches("(?s).*\\[state] Dev at \\(137216\\.50, 65\\.00, 85862\\d\\.\\d\\d\\).*"
                + "You return from the rift.*\\[state] Dev at \\(0\\.50, 64\\.00, [2-4]\\.\\d\\d\\).*"), out);
    }
}

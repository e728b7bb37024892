package com.mimevel.awakened.client.particle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The mod's particles, sent by the server or added on the client, built by their registered providers and ticked away. */
class ParticleTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            // the sun pillar's motes, sent by the server
            "/awakened power give Dev sun;/awakened mastery set Dev 20;send awakened:set_active_slot 2|awakened:sun_mote=\\d+\\}|SunMoteParticle=\\d+",
            // the cluster burst's nuke effects, one provider for several kinds
            "/awakened power give Dev nuclear;/awakened mastery set Dev 20;spawn awakened:enforcer 0.5 64 6.5"
                    + "|awakened:nuclear_ember=\\d+|NukeFxParticle=\\d+",
            // the rift's portal mist, added by the client's copy of the portal effect
            "/awakened power give Dev pocket;/awakened mastery set Dev 20;spawn awakened:enforcer 0.5 64 4.5"
                    + "|awakened:warp_mist=\\d+|WarpMistParticle=\\d+",
    })
    void theModsParticlesAreBuiltAndTicked(String setup, String added, String live) throws Exception {
        String out = HostRun.run(true, (setup + ";tick 2;key activate;tick 5;frame;tick 200;frame").split(";"));
        String first = out.substring(out.indexOf("> frame"), out.lastIndexOf("> frame"));
        assertTrue(first.matches("(?s).*\\[frame] particles added \\{.*" + added + ".*"), out);
        assertTrue(first.matches("(?s).*\\[frame] particles live \\{.*" + live + ".*"), out);
        String last = out.substring(out.lastIndexOf("> frame"));
        assertTrue(sum(last, "live") < sum(first, "live") + sum(last, "added"), "the first ones died away");
    }

    /** A body grown by the scale ray throws twice the dust when it lands from the same knock-back hop. */
    @Test
    void aGrownBodysLandingPoofScalesWithIt() throws Exception {
        String plain = HostRun.run(true, "spawn awakened:enforcer 0.5 64 2.5", "tick 2", "attack 3", "tick 20", "frame");
        String grown = HostRun.run(true, "/awakened power give Dev scaler", "/awakened mastery set Dev 15", "spawn awakened:enforcer 0.5 64 2.5",
                "send awakened:set_active_slot 3", "tick 2", "key activate", "tick 5", "frame", "attack 3", "tick 20", "frame");
        int before = blocks(plain);
        assertTrue(before > 0 && blocks(grown.substring(grown.lastIndexOf("> frame"))) == 2 * before, plain + grown);
    }

    private static int blocks(String out) {
        Matcher m = Pattern.compile("minecraft:block=(\\d+)").matcher(out);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The sum of the counts on the frame's "particles added" line (the mod's types) or its "particles live" line. */
    private static int sum(String frame, String which) {
        Matcher line = Pattern.compile("\\[frame] particles " + which + " \\{(.*)}").matcher(frame);
        if (!line.find()) return 0;
        int total = 0;
        for (Matcher m = Pattern.compile((which.equals("added") ? "awakened:\\w+" : "") + "=(\\d+)").matcher(line.group(1)); m.find(); ) {
            total += Integer.parseInt(m.group(1));
        }
        return total;
    }
}

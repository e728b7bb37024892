package com.mimevel.awakened.client.particle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

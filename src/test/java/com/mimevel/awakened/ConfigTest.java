package com.mimevel.awakened;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.HostRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings a server owner puts in config/awakened-common.toml, read when the mod loads. */
class ConfigTest {

    @TempDir
    Path runDir;

    private String runWith(String toml, String... lines) throws Exception {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/awakened-common.toml"), toml);
        return HostRun.run(runDir, false, lines);
    }

    /** Stamina max 150, no advert, and Recursive Drop's 23.2 doubled to 46.4 on the warden. */
    @Test
    void theFilesValuesReplaceTheDefaults() throws Exception {
        String out = runWith("stamina.max = 150.0\ncommunity.discordAdvert = false\n"
                        + "abilities.damageOverrides = [\"RecursiveDropAbility=2.0\"]\n",
                "/awakened power give Dev pocket", "/awakened mastery set Dev 15",
                "spawn minecraft:warden 0.5 64 5", "send awakened:activate_ability 2", "tick 80", "state");
        assertTrue(out.contains("powerId=pocket, awakened=true, stamina=150.0, staminaMax=150.0"), out);
        assertFalse(out.contains("Join the community on Discord"), "no login advert");
        assertTrue(out.contains("minecraft:warden at (0.50, 64.00, 5.00) health 453.6"), out);
    }

    /** A value below its range falls back to the default; the file is written again with it and every missing value. */
    @Test
    void anOutOfRangeValueIsCorrectedToItsDefault() throws Exception {
        String out = runWith("stamina.max = 0.0\n", "/awakened power give Dev pocket");
        assertTrue(out.contains("stamina.max = 0.0 is out of range or of the wrong type; corrected to its default 100.0"), out);
        assertTrue(out.contains("powerId=pocket, awakened=true, stamina=100.0, staminaMax=100.0"), out);
        String file = Files.readString(runDir.resolve("config/awakened-common.toml"));
        assertTrue(file.contains("#Maximum stamina.\n\tmax = 100.0") && file.contains("discordAdvert = true"), file);
    }
}

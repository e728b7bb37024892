package com.mimevel.awakened.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class ConfigScreenTest {

    /** The mods list's config button opens the screen the mod registered (ConfigurationScreen). */
    @Test
    void theConfigButtonOpensTheRegisteredScreen() throws Exception {
        String out = HostRun.run(true, "config", "screen");
        assertTrue(out.contains("[screen] ConfigurationScreen\n"), out);
    }
}

package com.mimevel.awakened.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class RealisticMovementTest {

    /** With realistic movement on, a footing ability works from the ground and is refused once the vault has Dev airborne. */
    @Test
    void aFootingAbilityIsRefusedInTheAir() throws Exception {
        String out = HostRun.run(false, "/awakened realisticmovement on", "/awakened power give Dev kinetic_charger",
                "/awakened mastery set Dev 5", "send awakened:set_active_slot 1", "tick 5", "send awakened:activate_ability 1",
                "tick 20", "send awakened:release_ability 1", "tick 8", "send awakened:activate_ability 1");
        int launch = out.indexOf("animation=kinetic_vault_launch");
        assertTrue(launch > 0, "the grounded vault launched");
        assertTrue(out.indexOf("reasonKey=awakened.feedback.no_footing", launch) > launch, out);
    }
}

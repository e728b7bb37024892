/*
 * Drives the teleporter power through scripted host runs and reads the printed state: the smoke
 * veil's effects on a nearby bogged, and what a hit does right after a blink.
 */
package com.mimevel.awakened.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class TeleporterSmokeVeilTest {

    @Test
    void smokeVeilBlindsAndSlowsTheMobsAround() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev teleporter", "/awakened mastery set Dev 20",
                "spawn minecraft:bogged 0.5 64 3.5", "send awakened:set_active_slot 2", "send awakened:activate_ability 2", "state");
        // Starts at the bogged's state line, which also pins it as entity #2, unmoved and at 16.0
        // health; if that exact line is absent, indexOf gives -1 and substring throws.
        String bogged = out.substring(out.indexOf("[state]   #2 minecraft:bogged at (0.50, 64.00, 3.50) health 16.0\n"));
        // Ends before entity #3's line, so the effect checks below see only the bogged's effects.
        bogged = bogged.substring(0, bogged.indexOf("[state]   #3"));
        assertTrue(bogged.contains("effect minecraft:blindness amplifier 0") && bogged.contains("effect minecraft:slowness amplifier 1"), out);
    }

    /** A blink grants i-frames: a hit no stronger than the last one, right after arriving, does nothing. */
    @Test
    void aBlinkLeavesDevUnhurtByTheNextHit() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev teleporter", "/awakened mastery set Dev 20",
                "hurt 3", "tick 15", "send awakened:activate_ability 0", "hurt 2", "state");
        // The 17.0 is 20 minus the first hurt of 3; the later hurt of 2 right after the blink
        // takes nothing.
        assertTrue(out.contains("[state] Dev at (0.50, 64.00, 19.70) health 17.0/20.0"), out);
    }
}

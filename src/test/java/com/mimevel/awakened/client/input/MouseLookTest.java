package com.mimevel.awakened.client.input;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The mouse turns the local player through Entity.turn, and its wheel scrolls in the world; what listens to them steers. */
class MouseLookTest {

    /** While possessing, PossessLookMixin hands the turn to the possession's aim: the minion walks west while Dev stays put. */
    @Test
    void theMouseSteersAPossessedMinion() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev summoning", "send awakened:activate_ability 0",
                "give minecraft:stone 2", "use 3 63 0", "use 3 64 0", "spawn minecraft:guardian 2.5 64 0.5",
                "give minecraft:stone_sword"));
        for (int i = 0; i < 7; i++) lines.addAll(List.of("tick 12", "attack 3"));
        lines.addAll(List.of("tick 60", "send awakened:soul_menu 0 minecraft:guardian 0", "send awakened:activate_ability 0",
                "tick 40", "/awakened mastery set Dev 10", "send awakened:set_active_slot 4", "send awakened:activate_ability 4",
                "tick 5", "look 90 0", "key key.forward 10", "state"));
        String out = HostRun.run(true, lines.toArray(String[]::new));
        assertTrue(out.contains("StartPossessPayload[entityId=7]"), out);
        assertTrue(out.matches("(?s).*\\[state] Dev at \\(0\\.50, 64\\.00, 0\\.50\\).*\\[state]   #7 minecraft:guardian at \\(-[3-9]\\.\\d\\d, 64\\.00, 3\\.\\d\\d\\).*"), out);
    }

    /** The glide preview pins Dev and turns the camera to third person: the mouse orbits the camera around the still body. */
    @Test
    void theMouseOrbitsTheGlidePreviewsCamera() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev spider", "key glide_preview", "look 90 0", "key key.forward 5", "frame", "state");
        assertTrue(out.contains("[frame] camera at (4.50, 65.62, 0.50) yaw 90.0"), out);
        assertTrue(out.contains("[state] Dev at (0.50, 64.00, 0.50)"), out);
    }

    /** While telekinesis grips a mob, the wheel pushes it out and pulls it in (TelekinesisInput); with no grip it moves the hotbar selection. */
    @Test
    void theWheelMovesTheGrippedMobOrTheHotbar() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev graviton", "/awakened mastery set Dev 10", "spawn awakened:enforcer 0.5 64 2.5",
                "send awakened:set_active_slot 2", "key activate down", "scroll 1", "tick 10", "state", "scroll -1", "scroll -1", "tick 10",
                "state", "key activate up", "give minecraft:stick", "scroll -1", "state", "scroll 1", "state");
        assertTrue(out.matches("(?s).*enforcer at \\(\\S+, \\S+, 4\\.\\d+\\).*> state\\n.*enforcer at \\(\\S+, \\S+, 2\\.\\d+\\).*"
                + "> scroll -1\\n.*holding nothing.*> scroll 1\\n.*holding 1 minecraft:stick.*"), out);
    }
}

package com.mimevel.awakened.client.render;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** A client frame as the game renders it, read back through the frame line. */
class FrameTest {

    private static final String[] TYPES = {"kinetic_charge", "ice_shard", "exo_missile", "exo_warhammer", "shadow_bolt",
            "shadow_shape", "suppressor", "stalker", "enforcer", "overseer", "arbiter", "leviathan", "sentinel", "varkos",
            "archevoker", "archevoker_clone", "evogator", "vexplode", "soul_bolt", "vfx", "block_fx", "stone_construct",
            "hover_rock", "stone_mech", "afterimage", "sun_orb", "grip_anchor"};

    /** Every entity in view goes through the renderer the mod registered for its type; Dev, seen from behind, through the player renderer and its layers. */
    @Test
    void everyEntityIsDrawnByItsRegisteredRenderer() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) lines.add("spawn awakened:" + TYPES[i] + " " + (i % 6 * 3 - 8) + ".5 64 " + (8 + i / 6 * 4) + ".5");
        lines.addAll(List.of("tick 1", "frame", "key key.togglePerspective", "frame"));
        String out = HostRun.run(true, lines.toArray(String[]::new));
        String frame = out.substring(out.indexOf("> frame"), out.lastIndexOf("> frame"));
        for (String type : TYPES) {
            assertTrue(frame.matches("(?s).*\\[frame] #\\d+ awakened:" + type + ": \\w+Renderer, \\d+ vertices.*"), type + "\n" + frame);
        }
        assertTrue(frame.contains("awakened:sun_orb: SunOrbRenderer, 1536 vertices"), frame);
        assertTrue(out.substring(out.lastIndexOf("> frame")).contains("[frame] Dev: PlayerRenderer"), out);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            // the scan pulse reveals the enforcer: it glows in the reveal's red (the two reveal mixins)
            "/awakened power give Dev exosavant;/awakened mastery set Dev 20;give awakened:exosavant_helmet;use;"
                    + "give awakened:exosavant_chestplate;use;give awakened:exosavant_leggings;use;give awakened:exosavant_boots;use;"
                    + "spawn awakened:enforcer 0.5 64 6.5;send awakened:set_active_slot 3;tick 2;key activate;tick 5;frame"
                    + "|awakened:enforcer: EnforcerRenderer, 0 vertices, glowing #FF0000",
            // melded in the dark, the in-wall and fire overlays are not drawn (PhaseScreenMixin)
            "/awakened power give Dev shadow;/awakened mastery set Dev 20;tick 14000;send awakened:set_active_slot 2;key activate;frame"
                    + "|MeldHidePayload\\[entityId=1, hidden=true].*\\[frame] screen effect not drawn",
            // raising rocks shakes the camera
            "/awakened power give Dev geokinetic;/awakened mastery set Dev 10;tick 2;key activate;frame"
                    + "|\\[frame] camera at \\S+ \\S+ \\S+ yaw -?0\\.[1-9] pitch -?0\\.[1-9] roll -?0\\.[1-9]",
            // clambering onto the sentinel hands the camera to it, seen from behind (up at its height)
            "/awakened power give Dev scaler;/awakened mastery set Dev 15;tick 2;key key.sneak down;key activate;key key.sneak up;"
                    + "tick 30;send awakened:set_active_slot 4;tick 2;spawn awakened:sentinel 0.5 64 4.5;key activate;tick 2;frame"
                    + "|forced_camera ForcedCameraPayload\\[ticks=\\d+, orbitEntityId=5].*\\[frame] camera at \\(\\S+, 7\\d\\.\\d\\d, \\S+\\)",
            // the scaler's braced leap keeps the field of view from narrowing with the slow
            "/awakened power give Dev scaler;/awakened mastery set Dev 15;send awakened:set_active_slot 1;tick 2;key activate down;"
                    + "tick 10;frame|> frame\\n\\[frame] camera at \\S+ \\S+ \\S+ yaw 0\\.0 pitch 0\\.0 roll 0\\.0, fov 70\\.0",
            // a sentinel in combat plays its battle music
            "spawn awakened:sentinel 0.5 64 12.5;tick 60;frame|\\[frame] music awakened:music\\.sentinel_battle",
            // near Varkos the note-block theme plays and the game's music stops
            "spawn awakened:varkos 0.5 64 30.5;tick 30;frame|\\[frame] music none\\n\\[frame] sounds \\{minecraft:block\\.note_block",
    })
    void theFramesListenersShapeWhatIsSeenAndHeard(String lines, String expected) throws Exception {
        String out = HostRun.run(true, lines.split(";"));
        assertTrue(out.matches("(?s).*" + expected + ".*"), out);
    }
}

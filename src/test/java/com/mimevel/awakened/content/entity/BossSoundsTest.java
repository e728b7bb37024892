package com.mimevel.awakened.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BossSoundsTest {

    /** Dev, melded into the night's shadows, beats a penned enforcer with the warhammer: each hit sounds its hurt sound, its death its death sound. */
    @Test
    void anEnforcerSoundsItsHurtAndDeathSounds() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/awakened neardeathawaken off", "/awakened power give Dev chronokinetic",
                "/awakened mastery set Dev 20", "send awakened:activate_ability 0", "tick 60", "send awakened:release_ability 0",
                "/awakened power give Dev shadow", "/awakened mastery set Dev 20", "send awakened:admin_action 4 x 0",
                "send awakened:set_active_slot 2", "send awakened:activate_ability 2", "give awakened:exosavant_warhammer"));
        // A pen of stone three blocks high, so the hits can't carry the enforcer out of earshot (16 blocks) before it dies.
        for (int y = 64; y <= 66; y++) {
            for (int[] xz : new int[][] {{-1, 2}, {0, 2}, {1, 2}, {-1, 3}, {1, 3}, {-1, 4}, {0, 4}, {1, 4}}) {
                lines.add("setblock " + xz[0] + " " + y + " " + xz[1] + " minecraft:stone");
            }
        }
        lines.add("spawn awakened:enforcer 0.5 64 3.5");
        for (int i = 0; i < 16; i++) lines.addAll(List.of("tick 34", "attack 2"));
        String out = HostRun.run(false, lines.toArray(String[]::new));
        String hurt = "sound=minecraft:block.netherite_block.hit", death = "sound=minecraft:entity.warden.death";
        assertTrue(out.contains("[died] #2 awakened:enforcer"), out);
        assertTrue(out.indexOf(hurt) > 0 && out.indexOf(death) > out.lastIndexOf(hurt), out);
        assertEquals(out.indexOf(death), out.lastIndexOf(death), out);
    }
}

/*
 * Gives two items in turn and prints each one's tooltip, then checks the exact run of tooltip
 * lines in the host output.
 */
package com.mimevel.awakened.content.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** A hovered stack's tooltip: its name, the lines its item adds, then its lore. */
class TooltipTest {

    @Test
    void theIaiBladeAddsItsLinesAndTheChallengePostShowsItsLore() throws Exception {
        String out = HostRun.run(false, "give awakened:iai_blade", "tooltip", "give awakened:challenge_post", "tooltip");
        // The trailing \n> pins the end of the Iai Blade tooltip at the next prompt, so an extra
        // line fails. The Challenge Post check stops after its lore line and lets more follow.
        assertTrue(out.contains("> tooltip\n[tooltip] Iai Blade\n[tooltip] A blade drawn in a single stroke.\n"
                + "[tooltip] Hold use to ready a draw, release to strike.\n>"), out);
        assertTrue(out.contains("> tooltip\n[tooltip] Challenge Post\n"
                + "[tooltip] Build its frame and offer echo shards to challenge Varkos.\n"), out);
    }
}

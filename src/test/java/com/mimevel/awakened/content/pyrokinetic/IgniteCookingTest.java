/*
 * Puts five raw beef in the off hand and fires the pyrokinetic's slot 0 ability with nothing in
 * the main hand. It checks all five come out cooked and no ignite_air reason was sent.
 */
package com.mimevel.awakened.content.pyrokinetic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class IgniteCookingTest {

    @Test
    void igniteCooksTheWholeOffHandStack() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "give minecraft:beef 5", "offhand",
                "send awakened:activate_ability 0", "state");
        assertTrue(out.contains("holding nothing, off hand 5 minecraft:cooked_beef"), out);
        assertTrue(!out.contains("reasonKey=awakened.pyrokinetic.ignite_air"), out);
    }
}

package com.mimevel.awakened.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Keys held for several client ticks, as a player holds them. */
class KeyHoldTest {

    /** Holding the reaper's secondary key past the tap threshold opens the aura slider instead of toggling the aura. */
    @Test
    void holdingTheReaperKeyOpensTheAuraSlider() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev reaper", "/awakened mastery set Dev 20", "tick 2",
                "key secondary_ability 8", "screen");
        String hold = out.substring(out.indexOf("> key secondary_ability 8"));
        assertTrue(hold.contains("[screen] ReaperAuraSliderScreen\nAura Visibility ["), out);
        assertFalse(hold.contains("ReaperToggle"), "a hold leaves the aura as it was");
    }

    /** The charged fireball, held longer on the activate key, flies faster once released. */
    @Test
    void aLongerHoldThrowsTheFireballFaster() throws Exception {
        assertTrue(fireballZ(40) > fireballZ(5) + 2.0);
    }

    private static double fireballZ(int holdTicks) throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev pyrokinetic", "/awakened mastery set Dev 20", "key cycle",
                "key activate " + holdTicks, "tick 3", "state");
        Matcher m = Pattern.compile("\\[state]   #\\d+ awakened:kinetic_charge at \\(\\S+, \\S+, ([\\d.]+)\\)").matcher(out);
        assertTrue(m.find(), out);
        return Double.parseDouble(m.group(1));
    }
}

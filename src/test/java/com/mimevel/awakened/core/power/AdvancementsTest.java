package com.mimevel.awakened.core.power;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

class AdvancementsTest {

    /** Awakening near death, the first ability used (a blink) and the first ability unlocked by mastery each complete one. */
    @Test
    void awakeningUsingAndUnlockingCompleteTheirAdvancements() throws Exception {
        String out = HostRun.run(false, "/awakened neardeathawaken on", "hurt 17", "/awakened power give Dev teleporter",
                "send awakened:activate_ability 0", "/awakened mastery add Dev 5000");
        int root = out.indexOf("[Dev advancement] awakened:awakened/root");
        int use = out.indexOf("[Dev advancement] awakened:awakened/use_ability");
        int unlock = out.indexOf("[Dev advancement] awakened:awakened/unlock_ability");
        assertTrue(root > out.indexOf("> hurt 17") && use > out.indexOf("> send") && unlock > out.indexOf("> /awakened mastery add"), out);
    }
}

package com.mimevel.awakened.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Mixins applied by the stand-in host, seen through what the mod does with them. */
class MixinTest {

    /**
     * Web Shot fires a bolt every 5 ticks while held and hits through Dmg.hurtRapid, which clears
     * the target's last-hurt amount through LivingHurtCooldownAccessor: the second bolt lands
     * inside the first one's hurt cooldown and still deals its full damage.
     */
    @Test
    void rapidHitsInsideTheHurtCooldownLandInFull() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev spider", "/awakened mastery set Dev 15",
                "spawn awakened:stalker 0.5 64 4.5", "send awakened:activate_ability 1", "tick 6",
                "send awakened:release_ability 1", "tick 6", "state");
        assertTrue(out.contains("[removed] #4 awakened:web_shot"), "two bolts were fired and landed");
        assertTrue(out.contains("[state]   #2 awakened:stalker") && out.contains("health 14.4"),
                "26 health less two hits of 5.8");
    }

    /**
     * A Gamma slam roots its holder (BodyPinState): PinnedBodyMixin makes the pinned player neither
     * pushable nor pushing, so a mob standing inside Dev moves neither of them. Without the slam the
     * same mob shoves Dev aside. Both mobs are AI-less, so nothing else moves them.
     */
    @Test
    void aPinnedPlayerIsNeitherPushedNorPushes() throws Exception {
        String pinned = HostRun.run(false, "/awakened power give Dev gamma", "/awakened mastery set Dev 15",
                "spawn minecraft:bogged 0.5 64 3.5", "send awakened:activate_ability 4",
                "spawn minecraft:axolotl 0.7 64 0.7", "tick 10", "state");
        assertTrue(pinned.contains("HeldRootPayload[rooted=true]"));
        assertTrue(pinned.contains("[state] Dev at (0.50, 64.00, 0.50)"));
        assertTrue(pinned.contains("[state]   #3 minecraft:axolotl at (0.70, 64.00, 0.70)"));
        String free = HostRun.run(false, "spawn minecraft:axolotl 0.7 64 0.7", "tick 10", "state");
        assertTrue(!free.contains("[state] Dev at (0.50, 64.00, 0.50)"), "an unpinned Dev is pushed");
    }

    /**
     * With the Exosavant helmet worn and Artillery Barrage selected, the HUD projects the fire
     * mission onto the screen with the FOV read through GameRendererFovAccessor.
     */
    @Test
    void theBarragePreviewProjectsThroughTheFovAccessor() throws Exception {
        String out = HostRun.run(true, "/awakened power give Dev exosavant", "/awakened mastery set Dev 15",
                "give awakened:exosavant_helmet", "use", "send awakened:set_active_slot 4", "tick 2");
        assertTrue(out.contains("FIRE MISSION: 40m"), out);
    }
}

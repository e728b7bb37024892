/*
 * Scripts runs in which Bob joins or Dev logs in again, and reads each player's messages and
 * payloads in the host output. It checks cross-player rules and what survives a login.
 */
package com.mimevel.awakened.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import org.junit.jupiter.api.Test;

/** Jobs that need a second player online, or Dev logging in again. */
class OtherPlayersTest {

    /** With unique powers on, a power Bob holds is struck from Dev's focused pick of two. */
    @Test
    void uniquePowersStrikeAPowerAnotherPlayerHolds() throws Exception {
        // The focused reroll offers storm_caller and sun. With unique powers on and Bob holding
        // storm_caller, sun is the only pick the spin payload may carry.
        String out = HostRun.run(false, "join Bob", "/awakened uniquepowers on", "/awakened power give Bob storm_caller", "xp 35",
                "give awakened:precise_catalyst", "use", "send awakened:focused_reroll false storm_caller,sun");
        assertTrue(out.contains("CatalystSpinPayload[powerId=sun,"), out);
    }

    /** Bob, grown to a brute, seizes Dev; Dev struggles until he breaks free. */
    @Test
    void struggleBreaksDevFreeFromAPlayerWhoHoldsHim() throws Exception {
        // Dev takes the teleporter power and fires slot 0 looking down. Bob becomes a scaler at
        // mastery 20, fires slot 0, and 30 ticks later fires slot 4 at pitch 40 to seize Dev.
        // Eight struggle presses, five ticks apart, follow.
        String out = HostRun.run(false, "join Bob", "/awakened power give Dev teleporter", "tick 2", "look 0 45",
                "send awakened:activate_ability 0", "/awakened power give Bob scaler", "/awakened mastery set Bob 20",
                "as Bob send awakened:activate_ability 0", "tick 30", "as Bob look 0 40", "as Bob send awakened:set_active_slot 4",
                "as Bob send awakened:activate_ability 4", "tick 5", "send awakened:struggle", "tick 5", "send awakened:struggle",
                "tick 5", "send awakened:struggle", "tick 5", "send awakened:struggle", "tick 5", "send awakened:struggle", "tick 5",
                "send awakened:struggle", "tick 5", "send awakened:struggle", "tick 5", "send awakened:struggle");
        assertTrue(out.contains("[Dev actionbar] You've been seized! Struggle to break free."), out);
        assertTrue(out.contains("[Dev actionbar] You broke free!") && out.contains("[Bob actionbar] Your captive escaped!"), out);
    }

    @Test
    void theDiscordAdvertWaitsOutItsCooldownOnTheNextLogin() throws Exception {
        String out = HostRun.run(false, "relog", "join Bob");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of adverts Dev got across both logins. Exactly one is expected, since the relog
        // falls within the cooldown.
        assertEquals(1, out.split("\\[Dev chat] \\[Awakened] Enjoying your powers\\?", -1).length - 1, out);
        assertTrue(out.contains("[Bob chat] [Awakened] Enjoying your powers?"), out);
    }

    /** Dev logs in again still wearing the Relic Belt, with its relics attuned. */
    @Test
    void relogKeepsTheWornBeltAndItsRelics() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev storm_caller", "give awakened:relic_belt", "use",
                "send awakened:admin_action 14 x 0", "send awakened:admin_action 14 x 1", "click 30", "click 0", "click 31", "click 1",
                "close", "relog", "state");
        // Only output from the relog on is read, so the belt and relic lines must be sent again
        // after logging back in.
        String back = out.substring(out.indexOf("> relog"));
        assertTrue(back.contains("SyncRelicPayload[belt=true, attuned=[iron_charm, swift_cells]") && back.contains("staminaMax=120.0"), back);
        // The 22.0 maximum shows the iron charm's extra health is back, and the curio line shows
        // the belt is still worn.
        assertTrue(back.contains("health 20.0/22.0") && back.contains("wears curio belt 0 1 awakened:relic_belt"), back);
    }
}

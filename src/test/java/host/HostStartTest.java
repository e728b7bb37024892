/*
 * Each test starts a fresh host process without a client, types console commands that give Dev the
 * pyrokinetic power and activate ability 0, and checks the printed log for the payloads, stamina
 * and target health that follow.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The mod started by the stand-in host: a power given, unlocked and used from the console. */
class HostStartTest {

    @Test
    void anAbilityActivatedFromTheConsoleSpendsStaminaAndHitsItsTarget() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "/awakened mastery set Dev 15",
                "spawn awakened:enforcer 0.5 64 4.5", "send awakened:activate_ability 0", "tick 20", "state");
        assertTrue(out.contains("[Dev chat] [Awakened] Enjoying your powers? Join the community on Discord."), "the login advert");
        assertTrue(out.contains("[added] #2 awakened:enforcer at (0.50, 64.00, 4.50) health 90.0"));
        assertTrue(out.contains("animation=ignite"));
        assertTrue(out.contains("powerId=pyrokinetic, awakened=true, stamina=91.0"));
        // Starting from the 90.0 logged at spawn, a state health of 80.x to 89.x means the ignite
        // hit took more than nothing and at most 10.
        assertTrue(out.matches("(?s).*\\[state]   #2 awakened:enforcer at .* health 8\\d\\.\\d+.*"));
    }

    @Test
    void anAbilityWithNothingAimedAtSaysSo() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev pyrokinetic", "send awakened:activate_ability 0");
        assertTrue(out.contains("AbilityFeedbackPayload[kind=4, reasonKey=awakened.pyrokinetic.ignite_air"));
    }
}

/*
 * Drives the hydrokinetic power through scripted host runs and checks the returned text with
 * substring and regex matches. Most tests build their script with withWaterBody, which grants the
 * power, sets mastery 15 and lays six water blocks before the test's own commands. Two tests place
 * their own water or bucket instead. The output is searched for state lines giving positions and
 * health, animation names, and resource fields.
 */
package com.mimevel.awakened.content.hydro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The Hydrokinetic drawing on water: its abilities beside a body of water, its vessels and its passive. */
class WaterJobsTest {

    /** Each ability fired beside six water sources at an enforcer 5 blocks ahead; what the state then shows of the two. */
    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "water_lance, 0, 64.00, 0.50, 64.00, 7\\d\\.\\d+",
            "geyser,      1, 64.00, 0.50, 8\\d\\.\\d+, 90.0",
            "wave_rider,  2, 64.99, 1[01]\\.\\d+, 6\\d\\.\\d+, 90.0",
            "tsunami,     4, 64.00, 0.50, 67.68, 75.\\d+"})
    void abilitiesDrawOnANearbyBodyOfWater(String ability, int slot, String devY, String devZ, String enforcerY, String enforcerHealth)
            throws Exception {
        // The ability is held for ten ticks, released, and given ten more ticks before state
        // prints Dev and the enforcer; the patterns below read those two lines.
        String out = HostRun.run(false, withWaterBody("spawn awakened:enforcer 0.5 64 5.5", "send awakened:activate_ability " + slot,
                "tick 10", "send awakened:release_ability " + slot, "tick 10", "state"));
        assertTrue(out.contains("animation=" + ability + "]"));
        // devY and devZ are spliced in as regex text, not literals. Wave_rider's 1[01]\.\d+
        // accepts any Z from 10.x to 11.x, while most rows name exact coordinates; X is always
        // left open as \S+.
        assertTrue(Pattern.compile("\\[state] Dev at \\(\\S+ " + devY + ", " + devZ + "\\)").matcher(out).find(), ability);
        // The enforcer is #2 in the state listing, after Dev. Its health column is also a regex:
        // 7\d\.\d+ for water_lance accepts 70.0 up to 79.x, while geyser and wave_rider expect
        // 90.0.
        assertTrue(Pattern.compile("\\[state]   #2 awakened:enforcer at \\(\\S+ " + enforcerY + ", \\S+\\) health " + enforcerHealth).matcher(out).find(), ability);
    }

    @Test
    void lookingDownTheGeyserLaunchesDevHimself() throws Exception {
        // Dev looks down at pitch 60 and makes slot 1 active before firing it. No mob is spawned,
        // so Dev's own height is what is checked.
        String out = HostRun.run(false, withWaterBody("look 0 60", "send awakened:set_active_slot 1", "send awakened:activate_ability 1",
                "tick 10", "state"));
        Matcher m = Pattern.compile("\\[state] Dev at \\(\\S+ ([\\d.]+),").matcher(out);
        // m.find() is evaluated first, so a missing state line fails the assertion instead of
        // throwing from group(1). Dev must end above y 70, more than six blocks over the y 64 he
        // stands on.
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 70.0, out);
    }

    @Test
    void theTideHookGrabsTheMobItIsAimedAt() throws Exception {
        // Slot 3 is fired with no release and no change of active slot.
        String out = HostRun.run(false, withWaterBody("spawn awakened:enforcer 0.5 64 5.5", "send awakened:activate_ability 3", "tick 10", "state"));
        Matcher m = Pattern.compile("\\[state]   #2 awakened:enforcer at \\(\\S+ ([\\d.]+),").matcher(out);
        // The enforcer was spawned standing at y 64, so any height above 64.3 shows it was lifted.
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 64.3, "the hooked enforcer is lifted off the ground");
    }

    @Test
    void aVesselFillsFromWaterPouredFromABucket() throws Exception {
        // The bucket is poured against the stone set at 0 65 3 before the flask is given. The
        // state line between the two uses is where the emptied bucket shows as held.
        String out = HostRun.run(false, "/awakened power give Dev hydrokinetic", "setblock 0 65 3 minecraft:stone",
                "give minecraft:water_bucket", "use", "state", "give awakened:water_flask", "use", "send awakened:activate_ability 0");
        assertTrue(out.contains("holding 1 minecraft:bucket"), "the bucket is emptied");
        assertTrue(out.contains("resourceFraction=1.0, resourceTier=1"), "the flask is full");
    }

    @Test
    void inWaterTheHydrokineticBreathesAndRefillsItsReservoir() throws Exception {
        // Water stacked at y 64 and 65 over Dev's own spot keeps him submerged for 400 ticks, more
        // than the 300 ticks of air a vanilla player holds. He carries the reservoir core the
        // whole time.
        String out = HostRun.run(false, "/awakened power give Dev hydrokinetic", "setblock 0 64 0 minecraft:water",
                "setblock 0 65 0 minecraft:water", "give awakened:reservoir_core", "tick 400", "state", "send awakened:activate_ability 0");
        assertTrue(out.contains("[state] Dev at (0.50, 64.00, 0.50) health 20.0/20.0"), "no drowning");
        assertFalse(out.contains("(drown)"));
        // Only a tier 5 resource line is matched, and any fraction above zero passes.
        Matcher m = Pattern.compile("resourceFraction=([\\d.]+), resourceTier=5").matcher(out);
        assertTrue(m.find() && Double.parseDouble(m.group(1)) > 0.0, "the water bar shows the refilled reservoir");
    }

    /**
     * Prepends the power grant, mastery 15 and a 3 by 2 patch of water to the caller's commands.
     * The water spans x 3 to 5 and z 0 to 1 at y 63, one below the y 64 where Dev and spawned mobs
     * stand.
     */
    private static String[] withWaterBody(String... then) {
        List<String> lines = new ArrayList<>(List.of("/awakened power give Dev hydrokinetic", "/awakened mastery set Dev 15"));
        for (int x = 3; x <= 5; x++) for (int z = 0; z <= 1; z++) lines.add("setblock " + x + " 63 " + z + " minecraft:water");
        lines.addAll(List.of(then));
        return lines.toArray(String[]::new);
    }
}

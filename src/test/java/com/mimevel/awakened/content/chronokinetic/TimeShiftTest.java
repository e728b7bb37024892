/*
 * Holds the chronokinetic time shift for five ticks, parses the dayTime of each time packet sent
 * to Dev, and checks the clock speeds up and ends where the state says.
 */
package com.mimevel.awakened.content.chronokinetic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TimeShiftTest {

    /** Held, time shift speeds the day up faster each tick and sends every player the new clock. */
    @Test
    void timeShiftHastensTheDayAndSendsTheClock() throws Exception {
        String out = HostRun.run(false, "/awakened power give Dev chronokinetic", "send awakened:activate_ability 0", "tick 5",
                "send awakened:release_ability 0", "state");
        Matcher sent = Pattern.compile("\\[to Dev] ClientboundSetTimePacket gameTime=\\d+ dayTime=(\\d+) doDaylightCycle=true").matcher(out);
        List<Long> clock = new ArrayList<>();
        while (sent.find()) clock.add(Long.parseLong(sent.group(1)));
        // One packet per held tick gives five values, and the fourth-to-fifth gap must exceed the
        // first-to-second gap.
        assertTrue(clock.size() == 5 && clock.get(4) - clock.get(3) > clock.get(1) - clock.get(0) && clock.get(0) > 5, out);
        // The state's day time must equal the last clock sent.
        assertTrue(out.contains("[state] day time " + clock.get(4)), out);
    }
}

package com.mimevel.awakened.client;

/**
 * A short window opened when Awakened deliberately produces a "no damage"
 * answer, so a health decrease arriving inside it can be treated as benign
 * (for example to skip a hurt flash). Single-consumer: the first check
 * inside an open window claims and closes it.
 */
public final class SolarHealthState {
    private static final long WINDOW_MS = 500L;

    /**
     * Volatile so a mark from one thread is seen by a check on another. 0 means closed, since the
     * current time is always past it.
     */
    private static volatile long benignUntil = 0L;

    private SolarHealthState() {}

    /** Opens the benign window for {@link #WINDOW_MS} from now. */
    public static void markBenign() {
        // A second mark restarts the window from now; it does not add to the time left.
        benignUntil = System.currentTimeMillis() + WINDOW_MS;
    }

    /**
     * Consumes the window: true exactly once while it is open, closing it,
     * then false until the next {@link #markBenign()}.
     */
    public static boolean consumeBenign() {
        if (System.currentTimeMillis() < benignUntil) {
            benignUntil = 0L;
            return true;
        }
        return false;
    }
}

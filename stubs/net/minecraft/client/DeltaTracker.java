// Stand-in for Minecraft's DeltaTracker: ticks elapsed and the partial tick between game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    /** Progress (0..1) from the last game tick to the next; with {@code runsNormally} false, frozen while paused. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) {
            this.value = value;
        }

        @Override public float getGameTimeDeltaTicks() { return value; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        @Override public float getRealtimeDeltaTicks() { return value; }
    }

    /** The game clock: advanced with wall-clock time, 50 ms per tick. */
    class Timer implements DeltaTracker {
        private final float msPerTick;
        private long lastMs;
        private float deltaTicks;
        private float realtimeDeltaTicks;
        private float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        public Timer(float ticksPerSecond, long timeMillis) {
            this.msPerTick = 1000.0F / ticksPerSecond;
            this.lastMs = timeMillis;
        }

        /** Moves the clock to {@code timeMillis}; returns how many whole game ticks are due. */
        public int advanceTime(long timeMillis, boolean runsNormally) {
            realtimeDeltaTicks = (timeMillis - lastMs) / msPerTick;
            lastMs = timeMillis;
            deltaTicks = runsNormally ? realtimeDeltaTicks : 0.0F;
            partialTick += deltaTicks;
            int ticks = (int) partialTick;
            partialTick -= ticks;
            return ticks;
        }

        public void updatePauseState(boolean pause) {
            if (pause && !paused) pausedPartialTick = partialTick;
            paused = pause;
        }

        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return !runsNormally && paused ? pausedPartialTick : partialTick;
        }

        @Override public float getRealtimeDeltaTicks() { return realtimeDeltaTicks; }
    }
}

// Stand-in for Minecraft's DeltaTracker: the partial tick between game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    /** Progress (0..1) from the last game tick to the next; with {@code runsNormally} false, frozen while paused. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) {
            this.value = value;
        }

        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
    }
}

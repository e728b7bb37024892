package com.mimevel.awakened.client.music;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/**
 * A fixed, immutable score of notes keyed by tick.
 *
 * <p>A pattern makes no sound itself: it hands each note to a {@link NoteSink}.
 *
 * <p>Immutable and keyed by position alone, so one instance may be shared:
 * each player keeps its own position and {@link #cursorFor cursor}.
 */
public final class NotePattern {

    /** Receives each sounding note. */
    public interface NoteSink {

        void note(Holder<SoundEvent> instrument, int semitone, float volume);

    }

    /**
     * Parallel arrays sorted by tick. The same index describes one note across all four arrays.
     */
    private final int[] ticks;
    private final Holder<SoundEvent>[] instruments;
    private final int[] notes;
    private final float[] volumes;
    private final int length;

    private NotePattern(int[] ticks, Holder<SoundEvent>[] instruments, int[] notes, float[] volumes, int length) {
        this.ticks = ticks;
        this.instruments = instruments;
        this.notes = notes;
        this.volumes = volumes;
        this.length = length;
    }

    /** Ticks one run lasts. */
    public int length() { return length; }

    /**
     * Plays every note at this tick, starting at {@code cursor}, and returns the
     * cursor for the next tick.
     *
     * <p>Steps are sorted stably on build, so notes that share a tick come out
     * in the order they were added.
     */
    public int emit(int tick, int cursor, float volGain, NoteSink sink) {
        // Plays only notes whose tick equals this tick exactly. The caller steps the tick by one
        // from the cursor's position, so no note's tick is passed over.
        while (cursor < ticks.length && ticks[cursor] == tick) {
            sink.note(instruments[cursor], notes[cursor], volumes[cursor] * volGain);
            cursor++;
        }
        return cursor;
    }

    /** The cursor for a position of {@code tick}, for jumping into the pattern mid-way. */
    public int cursorFor(int tick) {
        // The first note at or after the tick, found by a linear scan. A tick past the last note
        // gives ticks.length, which emits nothing.
        int cursor = 0;
        while (cursor < ticks.length && ticks[cursor] < tick) cursor++;
        return cursor;
    }

    /** A score laid out in ticks; see {@link Builder}. */
    public static Builder builder(int length) {
        return new Builder(length);
    }

    public static final class Builder {

        /**
         * The run length is kept apart from the notes. Nothing here ties it to the latest step
         * tick.
         */
        private final int length;

        private record Step(int tick, Holder<SoundEvent> instrument, int note, float volume) {}

        private final List<Step> steps = new ArrayList<>();

        private Builder(int length) {
            this.length = length;
        }

        public Builder add(int tick, Holder<SoundEvent> instrument, int note, float volume) {
            steps.add(new Step(tick, instrument, note, volume));
            return this;
        }

        public NotePattern build() {
            // List.sort is stable, which keeps notes that share a tick in insertion order.
            steps.sort(Comparator.comparingInt(Step::tick));
            int n = steps.size();
            int[] ticks = new int[n];
            // Generic arrays cannot be created directly, so this is an unchecked raw array.
            Holder<SoundEvent>[] instruments = new Holder[n];
            int[] notes = new int[n];
            float[] volumes = new float[n];
            for (int i = 0; i < n; i++) {
                Step s = steps.get(i);
                ticks[i] = s.tick;
                instruments[i] = s.instrument;
                notes[i] = s.note;
                volumes[i] = s.volume;
            }
            return new NotePattern(ticks, instruments, notes, volumes, length);
        }

    }

}

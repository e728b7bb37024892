package com.mimevel.awakened.client.music;

/**
 * Note-block pitch: semitone 0..24 spans two octaves around the instrument's own pitch, with
 * semitone 12 playing it unchanged (pitch 1.0), 0 an octave down (0.5) and 24 an octave up (2.0).
 */
public final class Notes {

    private Notes() {}

    /** The sound pitch that plays {@code semitone} on a note-block instrument. */
    public static float pitch(int semitone) {
        return (float) Math.pow(2.0, (semitone - 12) / 12.0);
    }
}

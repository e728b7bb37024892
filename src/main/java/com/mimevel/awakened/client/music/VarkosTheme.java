package com.mimevel.awakened.client.music;

import com.mimevel.awakened.content.entity.duelist.VarkosEntity;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

/**
 * Varkos's battle theme.
 *
 * <p>Three precomputed arrangements of one loop, picked by the boss's
 * escalation; the loop falls silent during an iai until the strike lands, and
 * a short outro plays once the boss dies or is gone.
 *
 * <p>Every sound is a vanilla note-block sound.
 */
public final class VarkosTheme extends BossTrack {

    // --- Instruments -----------------------------------------------------------

    private static final Holder<SoundEvent> LEAD = SoundEvents.NOTE_BLOCK_BIT;
    private static final Holder<SoundEvent> SPARK = SoundEvents.NOTE_BLOCK_PLING;
    private static final Holder<SoundEvent> BASS = SoundEvents.NOTE_BLOCK_BASS;
    private static final Holder<SoundEvent> SNARE = SoundEvents.NOTE_BLOCK_SNARE;
    private static final Holder<SoundEvent> HAT = SoundEvents.NOTE_BLOCK_HAT;
    private static final Holder<SoundEvent> BASEDRUM = SoundEvents.NOTE_BLOCK_BASEDRUM;
    private static final Holder<SoundEvent> BELL = SoundEvents.NOTE_BLOCK_BELL;
    private static final Holder<SoundEvent> CHIME = SoundEvents.NOTE_BLOCK_CHIME;

    // --- Grid ------------------------------------------------------------------

    /** Ticks per beat; four beats make a bar. */
    private static final int BEAT = 8;
    /**
     * A bar is 32 ticks, so the 24 bars make the 768-tick loop.
     */
    private static final int BAR = 4 * BEAT;
    private static final int BARS = 24;
    private static final int LOOP_LEN = BARS * BAR; // 768 ticks, 38.4 s per pass

    // --- Pitches as note-block semitones ---------------------------------------

    private static final int B1 = 5;
    /**
     * The names repeat numbers across octaves (B1 and B3 are both 5, E2 and E4 are both 10). A
     * note-block semitone spans only 0..24, so the register comes from the instrument.
     */
    private static final int C2 = 6;
    private static final int D2 = 8;
    private static final int E2 = 10;
    private static final int A2 = 15;
    private static final int B2 = 17;
    private static final int A3 = 3;
    private static final int B3 = 5;
    private static final int D4 = 8;
    private static final int DS4 = 9;
    private static final int E4 = 10;
    private static final int FS4 = 12;
    private static final int G4 = 13;
    private static final int GS4 = 14;
    private static final int A4 = 15;
    private static final int B4 = 17;
    private static final int C5 = 18;
    private static final int D5 = 20;
    private static final int DS5 = 21;
    private static final int E5 = 22;

    // --- Engine ---------------------------------------------------------------

    private static final double RANGE = 48.0;

    /**
     * Applied to every note before the distance duck. For example, a 0.8 riff note plays at 1.0
     * when the player is close.
     */
    private static final float GAIN = 1.25f;

    /** The riff: tick offsets within a bar, semitone steps above the bar's root, and volumes. */
    private static final int[] RIFF_TICKS = {0, 4, 6, 8, 16, 20, 24, 28};
    /**
     * Added to the bar's root. The highest is E4 + 10 = 20, or 22 with the tier 3 lift, which
     * stays within 24.
     */
    private static final int[] RIFF_STEPS = {0, 0, 3, 10, 8, 7, 5, 3};
    private static final float[] RIFF_VOLS = {0.75f, 0.6f, 0.6f, 0.8f, 0.7f, 0.6f, 0.65f, 0.6f};

    /**
     * Sixteen bars, for bars 0–15 only. Bars 16–23 hold the B section instead.
     */
    private static final int[] RIFF_ROOTS = {
            E4, E4, E4, E4,
            A3, A3, B3, B3,
            A3, A3, A3, A3,
            D4, D4, E4, E4
    };

    /**
     * One root per bar. The array must hold BARS (24) entries, because buildPhase indexes it by
     * bar.
     */
    private static final int[] BASS_ROOTS = {
            E2, E2, E2, E2,
            A2, A2, B2, B2,
            A2, A2, A2, A2,
            D2, D2, E2, E2,
            C2, D2, E2, E2,
            C2, D2, B1, B1
    };

    /** The B section lead, one bar per row as (tick, note) pairs. */
    private static final int[][] B_LEAD = {
            {0, G4, 4, B4, 8, C5, 20, D5, 28, C5},
            {0, B4, 8, A4, 16, FS4, 24, A4},
            {0, E5, 16, D5, 24, B4},
            {0, C5, 8, B4, 16, A4, 24, G4},
            {0, G4, 4, B4, 8, C5, 20, D5, 28, E5},
            {0, D5, 8, A4, 16, B4, 24, C5},
            {0, B4, 8, FS4, 16, DS4, 24, FS4},
            {0, B4, 16, E4, 18, FS4, 20, G4, 22, A4, 24, B4, 26, C5, 28, D5, 30, DS5},
    };

    /**
     * One echo note per B_LEAD row, at tick 2 of that bar.
     */
    private static final int[] B_ECHO = {E4, G4, C5, A4, E4, B4, FS4, FS4};

    // --- Precomputed patterns, shared by every instance --------------------------

    private static final NotePattern[] PHASES = {buildPhase(1), buildPhase(2), buildPhase(3)};
    /**
     * Built once at class load. The patterns are immutable, so every instance shares them.
     */
    private static final NotePattern OUTRO = buildOutro();

    // --- State ------------------------------------------------------------------

    private int phase = 1;
    /**
     * Always PHASES[phase - 1]. switchPhase and resetTrack keep the two in step.
     */
    private NotePattern loop = PHASES[0];
    /**
     * Runs from 0 to 767 and wraps, whether the loop is heard or silent.
     */
    private int loopPos;
    private int loopCursor;

    /** True while an iai (action 4) is in progress. */
    private boolean iaiHolding;

    private boolean iaiStruck;

    /**
     * Set when an iai opens: the loop resumes on a beat rather than mid-beat,
     * keeping silent time until then.
     */
    private boolean resumeOnBeat;

    private boolean introSynced;

    /**
     * A value of -1 means the outro has not started. Once it starts, holdsWithoutBoss keeps the
     * track alive.
     */
    private int outroPos = -1;
    private int outroCursor;
    private boolean finished;

    public VarkosTheme() {
        super(RANGE, GAIN);
    }

    @Override
    protected boolean matches(LivingEntity entity) {
        return entity instanceof VarkosEntity;
    }

    @Override
    protected boolean finished() {
        return finished;
    }

    @Override
    protected boolean holdsWithoutBoss() {
        // Once the outro has started it plays to its end, even with the boss gone.
        return outroPos >= 0 && !finished;
    }

    @Override
    protected void resetTrack() {
        phase = 1;
        loop = PHASES[0];
        loopPos = 0;
        loopCursor = 0;
        iaiHolding = false;
        iaiStruck = false;
        resumeOnBeat = false;
        introSynced = false;
        outroPos = -1;
        outroCursor = 0;
        finished = false;
    }

    @Override
    protected void play(@Nullable LivingEntity boss) {
        VarkosEntity varkos = boss instanceof VarkosEntity v ? v : null;

        // A dead or missing boss gets the outro instead of the loop.
        if (varkos == null || varkos.isDeadOrDying() || varkos.deathTime > 0) {
            tickOutro();
            return;
        }

        // The boss's escalation picks the arrangement.
        int escalation = Math.max(1, Math.min(3, varkos.getEscalation()));
        if (escalation != phase) switchPhase(escalation);

        byte action = varkos.getAction();

        // The loop waits while action 16 is in its first 35 %.
        if (!introSynced) {
            // The early return does not advance loopPos, so the loop starts from tick 0 once the
            // wait ends. introSynced is reset only by resetTrack.
            if (action == 16 && varkos.getActionProgress() < 0.35f) return;
            introSynced = true;
        }

        if (action == 4) {
            // An iai cuts what is ringing and keeps the loop silent until the strike.
            if (!iaiHolding) {
                iaiHolding = true;
                iaiStruck = false;
                resumeOnBeat = true;
                // Clears the remembered sounds so the hush before the strike is real silence.
                cutAll();
            }
            // For example, windup 12 and recover 8 strike at progress 0.6.
            if (!iaiStruck && varkos.getActionProgress() >= windupFraction(varkos)) iaiStrike();
            if (!iaiStruck) {
                // Time still passes, so the loop re-enters where it would have been.
                advanceLoopSilently();
                return;
            }
        } else if (iaiHolding) {
            // An iai that ended before its strike still gets the strike sound.
            iaiHolding = false;
            if (!iaiStruck) iaiStrike();
        }

        if (resumeOnBeat) {
            // The loop resumes only on a multiple of 8 ticks. For example, it stays silent from
            // tick 13 until tick 16.
            if (loopPos % BEAT != 0) {
                advanceLoopSilently();
                return;
            }
            resumeOnBeat = false;
            // A silent advance does not move the cursor, so it is re-derived from the position
            // before emitting.
            loopCursor = loop.cursorFor(loopPos);
        }

        tickLoop();
    }

    private void tickLoop() {
        loopCursor = loop.emit(loopPos, loopCursor, 1f, this);
        // The cursor resets together with the position, because tick 0 holds the first notes.
        if (++loopPos >= LOOP_LEN) {
            loopPos = 0;
            loopCursor = 0;
        }
    }

    /** Keeps the loop's place without playing anything. */
    private void advanceLoopSilently() {
        if (++loopPos >= LOOP_LEN) loopPos = 0;
    }

    private void tickOutro() {
        if (finished) return;
        if (outroPos < 0) {
            outroPos = 0;
            outroCursor = 0;
        }

        outroCursor = OUTRO.emit(outroPos, outroCursor, 1f, this);

        // The outro ends after 140 ticks. finished then stops the loop from being played again
        // until resetTrack.
        if (++outroPos >= OUTRO.length()) finished = true;
    }

    private void iaiStrike() {
        // Sent through note(), so the strike is ducked with distance and remembered for cutAll.
        note(SPARK, E5, 1f);
        note(BELL, E5, 0.5f);
        iaiStruck = true;
    }

    private void switchPhase(int escalation) {
        phase = escalation;
        loop = PHASES[escalation - 1];
        // Keep the current position; only the arrangement changes.
        loopCursor = loop.cursorFor(loopPos);
    }

    /** The progress at which the iai strikes, or 2 (never) without windup and recover. */
    private static float windupFraction(VarkosEntity varkos) {
        int windup = varkos.getMoveWindup();
        int recover = varkos.getMoveRecover();
        return windup + recover > 0 ? (float) windup / (windup + recover) : 2f;
    }

    // --- The arrangements -------------------------------------------------------

    private static NotePattern buildPhase(int tier) {
        // Tier 3 lifts the whole loop by two semitones.
        int lift = tier >= 3 ? 2 : 0;

        NotePattern.Builder b = NotePattern.builder(LOOP_LEN);
        for (int bar = 0; bar < BARS; bar++) {
            int t = bar * BAR;
            // True for bars 7, 15 and 23, the last bar of each eight-bar phrase.
            boolean seam = (bar % 8) == 7;

            // Tier 3 swaps the walking bass for an offbeat pump.
            if (tier >= 3) bassPumpBar(b, t, BASS_ROOTS[bar] + lift);
            else bassBar(b, t, BASS_ROOTS[bar] + lift);

            kitBar(b, t, tier, seam);

            if (bar < 16) riffBar(b, t, RIFF_ROOTS[bar] + lift, tier, seam);
        }
        // The B section starts at bar 16, which is tick 512, and its eight rows fill bars 16–23.
        bSection(b, 16 * BAR, tier, lift);
        return b.build();
    }

    // --- Bars ----------------------------------------------------------------------

    private static void riffBar(NotePattern.Builder b, int t, int root, int tier, boolean seam) {
        boolean doubled = tier >= 3;

        for (int i = 0; i < RIFF_TICKS.length; i++) {
            lead(b, t + RIFF_TICKS[i], root + RIFF_STEPS[i], RIFF_VOLS[i], doubled);
        }

        // From tier 2, a pling echo under the riff.
        if (tier >= 2) {
            // For example, root E4 (10) gives octave 22 and fifth 17.
            b.add(t + 10, SPARK, octave(root), 0.4f);
            // Seam bars leave tick 26 clear, where the tier 2 kit puts a kick and fill.
            if (!seam) b.add(t + 26, SPARK, fifth(root), 0.4f);
        }
    }

    private static void bSection(NotePattern.Builder b, int start, int tier, int lift) {
        boolean doubled = tier >= 3;

        for (int i = 0; i < B_LEAD.length; i++) {
            int t = start + i * BAR;

            int[] notes = B_LEAD[i];
            for (int j = 0; j < notes.length; j += 2) {
                lead(b, t + notes[j], notes[j + 1] + lift, 0.7f, doubled);
            }

            if (tier >= 2) b.add(t + 2, SPARK, B_ECHO[i] + lift, 0.45f);
        }
    }

    /** The lead voice, doubled an octave away when asked, except on the offbeat eighths. */
    private static void lead(NotePattern.Builder b, int t, int note, float vol, boolean doubled) {
        b.add(t, LEAD, note, vol);
        // A tick 4 past the beat is an offbeat eighth. The double goes down an octave from 12
        // upward and up an octave below 12, so it stays within 0..24.
        if (doubled && t % BEAT != 4) {
            b.add(t, LEAD, note >= 12 ? note - 12 : note + 12, 0.4f);
        }
    }

    // --- Registers ------------------------------------------------------------------

    /** Walking bass in eighths, root-heavy. */
    private static void bassBar(NotePattern.Builder b, int t, int root) {
        b.add(t, BASS, root, 0.8f);
        b.add(t + 4, BASS, root, 0.55f);
        b.add(t + 8, BASS, fifth(root), 0.7f);
        b.add(t + 12, BASS, root, 0.55f);
        b.add(t + 16, BASS, root, 0.75f);
        b.add(t + 20, BASS, fifth(root), 0.55f);
        b.add(t + 24, BASS, root, 0.7f);
        b.add(t + 28, BASS, octave(root), 0.6f);
    }

    /** Tier 3's pump: bass on the offbeats only. */
    private static void bassPumpBar(NotePattern.Builder b, int t, int root) {
        b.add(t + 4, BASS, root, 0.7f);
        b.add(t + 12, BASS, fifth(root), 0.65f);
        b.add(t + 20, BASS, root, 0.7f);
        b.add(t + 28, BASS, octave(root), 0.65f);
    }

    /**
     * The drums: tier 3 plays a kick on every beat with a snare between; lower
     * tiers play kicks on beats 1 and 3 and snares on 2 and 4. Hats double from
     * tier 2, and tier 2 adds a snare fill on seam bars.
     */
    private static void kitBar(NotePattern.Builder b, int t, int tier, boolean seam) {
        if (tier >= 3) {
            for (int beat = 0; beat < 4; beat++) {
                // The kick lands on every beat and the snare 4 ticks after it. Only the downbeat
                // is louder.
                b.add(t + beat * BEAT, BASEDRUM, C2, beat == 0 ? 0.85f : 0.7f);
                b.add(t + beat * BEAT + 4, SNARE, FS4, 0.5f);
            }
        } else {
            b.add(t, BASEDRUM, C2, 0.85f);
            b.add(t + 16, BASEDRUM, C2, 0.75f);
            b.add(t + 8, SNARE, FS4, 0.5f);
            b.add(t + 24, SNARE, FS4, 0.55f);
            if (tier >= 2) b.add(t + 26, BASEDRUM, C2, 0.55f);
        }

        if (tier >= 2) {
            // Tier 2 and up play 8 hats per bar, on ticks 2, 6, …, 30. Lower tiers play 4, on
            // ticks 4, 12, 20 and 28.
            for (int s = 2; s < BAR; s += 4) b.add(t + s, HAT, C5, 0.2f);
        } else {
            for (int s = 4; s < BAR; s += 8) b.add(t + s, HAT, C5, 0.18f);
        }

        if (seam && tier == 2) {
            b.add(t + 28, SNARE, FS4, 0.55f);
            b.add(t + 30, SNARE, FS4, 0.65f);
        }
    }

    /** The fifth above, or the fourth below when the fifth would leave the note-block range. */
    private static int fifth(int root) {
        // For example, root 18 gives 25, which is out of range, so the result is 13.
        return root + 7 <= 24 ? root + 7 : root - 5;
    }

    private static int octave(int root) {
        // When the octave leaves the range it falls back to fifth(). For example, root 15 gives
        // 27, so the result is 22.
        return root + 12 <= 24 ? root + 12 : fifth(root);
    }

    // --- The outro ------------------------------------------------------------------

    /**
     * The riff on the E root at half speed with fading volume, closed by a
     * bass, pling and chime together on tick 100.
     */
    private static NotePattern buildOutro() {
        // The length is 140 ticks, which leaves 40 ticks after the closing chord before the track
        // counts as finished.
        NotePattern.Builder b = NotePattern.builder(140);
        for (int i = 0; i < RIFF_TICKS.length; i++) {
            // The riff ticks are doubled and offset by 10, giving 10, 18, 22, 26, 42, 50, 58 and
            // 66. The volume falls from 0.70 to 0.49.
            b.add(10 + 2 * RIFF_TICKS[i], LEAD, 10 + RIFF_STEPS[i], 0.7f - 0.03f * i);
        }
        b.add(100, BASS, 10, 0.7f);

        b.add(100, SPARK, 14, 0.9f);
        b.add(100, CHIME, 14, 0.5f);
        return b.build();
    }

}

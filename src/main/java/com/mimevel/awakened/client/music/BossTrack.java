package com.mimevel.awakened.client.music;

import com.mimevel.awakened.client.ClientConfig;

import java.util.ArrayDeque;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * One themed boss track played with note-block sounds.
 *
 * <p>A subclass answers two questions: <em>is this the boss?</em>
 * ({@link #matches}) and <em>what plays this tick?</em> ({@link #play}). This
 * class finds the nearest matching boss in range, ducks the volume with
 * distance and plays every note at the player's position.
 *
 * <p>Tracks are clocked in client ticks.
 */
public abstract class BossTrack implements NotePattern.NoteSink {

    /** Within this distance the theme plays at full volume. */
    private static final double FULL_RANGE = 16.0;

    /** The volume reached at the edge of the range. */
    private static final float MIN_DUCK = 0.4f;

    /*
     * The boss is searched for only every few ticks, and kept between scans
     * while it stays in range.
     */
    private static final int RESCAN_TICKS = 10;

    /** How many recently played sounds are remembered for {@link #cutAll}. */
    private static final int MAX_RINGING = 24;

    /**
     * Squared so that range checks compare against distanceToSqr without taking a square root.
     */
    private final double rangeSq;
    private final float gain;

    /** The boss this theme is following, or null when none is in range. */
    @Nullable
    private LivingEntity boss;

    /** Set once a boss has been found; cleared when the track is deactivated. */
    private boolean active;

    /**
     * Starts at 0, so the first tick without a boss scans at once (--0 gives -1). It counts down
     * only while no boss is held.
     */
    private int rescanIn;

    /** The distance duck, recomputed every tick a boss is in range. */
    private float volumeScale = 1f;

    /** Sounds recently played by this theme, oldest first. */
    private final ArrayDeque<SoundInstance> ringing = new ArrayDeque<>();

    protected BossTrack(double range) {
        this(range, 1f);
    }

    /**
     * @param gain multiplier applied to every note's volume.
     */
    protected BossTrack(double range, float gain) {
        this.rangeSq = range * range;
        this.gain = gain;
    }

    /** True for the boss this theme answers to. */
    protected abstract boolean matches(LivingEntity entity);

    /**
     * Plays the theme for the boss's state this tick.
     *
     * @param boss null when the boss is gone but {@link #holdsWithoutBoss} holds the track.
     */
    protected abstract void play(@Nullable LivingEntity boss);

    /** True once this theme has played itself out. */
    protected abstract boolean finished();

    /** Whether the track keeps playing after its boss is gone. */
    protected boolean holdsWithoutBoss() { return false; }

    /** Rewinds the track to its start. */
    protected abstract void resetTrack();

    /** True while the track is active and not finished. */
    final boolean playing() {
        // Read by BossNoteSequencer to decide whether the vanilla music is suppressed.
        return active && !finished();
    }

    final void clientTick(Minecraft mc) {
        if (mc.level == null || mc.player == null
                || !ClientConfig.BOSS_NOTE_MUSIC.get() || mc.player.isDeadOrDying()) {
            deactivate();
            return;
        }

        // A removed boss, a boss in another level or a boss out of range is dropped. The rescan
        // below can then run on this same tick.
        if (boss != null && (boss.isRemoved() || boss.level() != mc.level
                || boss.distanceToSqr(mc.player) > rangeSq)) {
            boss = null;
        }
        if (boss == null && --rescanIn <= 0) {
            rescanIn = RESCAN_TICKS;
            boss = scan(mc);
        }

        if (boss == null) {
            // Without a boss the track only goes on if it asks to be held.
            if (active && holdsWithoutBoss()) {
                play(null);
            } else {
                deactivate();
            }
            return;
        }

        active = true;
        // Set before play, so notes emitted this tick already use the current distance.
        volumeScale = duck(Math.sqrt(boss.distanceToSqr(mc.player)));

        // A finished theme stays active and silent while the boss is in range. It rewinds only
        // through deactivate, so it does not replay until the boss is lost.
        if (!finished()) play(boss);
    }

    /** Stops following the boss and rewinds the track; sounds already playing are left to ring out. */
    private void deactivate() {
        if (active) {
            active = false;
            resetTrack();
        }
        boss = null;
        // Only forgotten, never stopped, so a later cutAll cannot reach these sounds.
        ringing.clear();
    }

    @Nullable
    private LivingEntity scan(Minecraft mc) {
        LivingEntity best = null;
        // Starting from rangeSq keeps only bosses within range. Because of `<=`, a tie goes to the
        // entity seen later.
        double bestSq = rangeSq;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof LivingEntity living && !living.isRemoved() && matches(living)) {
                double sq = living.distanceToSqr(mc.player);
                if (sq <= bestSq) {
                    best = living;
                    bestSq = sq;
                }
            }
        }
        return best;
    }

    /** Full volume up to {@link #FULL_RANGE}, falling linearly to {@link #MIN_DUCK} at the range edge. */
    private float duck(double distance) {
        double range = Math.sqrt(rangeSq);
        if (distance <= FULL_RANGE) return 1f;
        // Math.max keeps the divisor at least 1 when the range is no wider than FULL_RANGE. With
        // range 48 and distance 32, t = 16 / 32 = 0.5 and the volume is 1 − 0.6 × 0.5 = 0.7.
        float t = (float) ((distance - FULL_RANGE) / Math.max(1.0, range - FULL_RANGE));
        return 1f - (1f - MIN_DUCK) * Math.min(1f, t);
    }

    @Override
    public final void note(Holder<SoundEvent> instrument, int semitone, float volume) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Played at the player's own position, so the only distance falloff is volumeScale. The
        // RECORDS source puts the sounds under that volume slider.
        SimpleSoundInstance sound = new SimpleSoundInstance(
                instrument.value(), SoundSource.RECORDS,
                volume * gain * volumeScale, Notes.pitch(semitone),
                SoundInstance.createUnseededRandom(),
                mc.player.getX(), mc.player.getY(), mc.player.getZ());

        mc.getSoundManager().play(sound);

        // Past 24 the oldest entry is dropped, and that sound can no longer be cut.
        ringing.addLast(sound);
        while (ringing.size() > MAX_RINGING) ringing.removeFirst();
    }

    /** Stops every remembered sound that may still be ringing. */
    protected final void cutAll() {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        for (SoundInstance sound : ringing) {
            sounds.stop(sound);
        }
        ringing.clear();
    }

}

// Stand-in for Minecraft's SoundManager: plays nothing, but keeps which sounds are playing so isActive and stop work.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** How long, in ticks, a non-looping, non-tickable sound counts as playing (no audio data to measure). */
    public static final int ONE_SHOT_TICKS = 40;

    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        playing.put(sound, sound.getDelay() + ONE_SHOT_TICKS);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    /** Sounds currently counted as playing, oldest first. */
    public List<SoundInstance> getPlaying() {
        return new ArrayList<>(playing.keySet());
    }

    /** One client tick: tickable sounds tick and drop once stopped; one-shot sounds run out. */
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : getPlaying()) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else if (!sound.isLooping()) {
                int left = playing.get(sound) - 1;
                if (left <= 0) playing.remove(sound);
                else playing.put(sound, left);
            }
        }
    }
}

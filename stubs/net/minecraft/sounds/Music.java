// Stand-in for Minecraft's Music: a music track choice with its delays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Music {
    private final Holder<SoundEvent> event;
    private final boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
        this.replaceCurrentMusic = replaceCurrentMusic;
    }

    public Holder<SoundEvent> getEvent() { return event; }
    public boolean replaceCurrentMusic() { return replaceCurrentMusic; }
}

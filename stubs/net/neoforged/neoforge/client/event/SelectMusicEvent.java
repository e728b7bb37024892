// Stand-in for NeoForge's SelectMusicEvent: the background music the client is about to choose, which listeners may replace.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;

public class SelectMusicEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    @Nullable private Music music;

    public SelectMusicEvent(@Nullable Music originalMusic, @Nullable SoundInstance playingMusic) {
        this.music = originalMusic;
    }

    @Nullable public Music getMusic() { return music; }

    /** Sets the music (null for none) and cancels the event, so later listeners leave it alone. */
    public void overrideMusic(@Nullable Music music) {
        this.music = music;
        setCanceled(true);
    }
}

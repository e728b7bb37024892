package com.mimevel.awakened.client.music;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

/**
 * Client-side seam: forwards the client tick to every boss track, and silences
 * the vanilla music while any of them is playing.
 */
public final class BossNoteSequencer {

    /**
     * Filled only by register. Each track keeps its own state, so calling register twice would add
     * a second theme and a second pair of listeners.
     */
    private static final List<BossTrack> TRACKS = new ArrayList<>();

    private BossNoteSequencer() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(BossNoteSequencer::onClientTick);
        gameBus.addListener(BossNoteSequencer::onSelectMusic);

        // The track list is only read from the listeners, after registration, so the order here
        // does not matter.
        TRACKS.add(new VarkosTheme());
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Tracks do not advance while the game is paused.
        if (mc.isPaused()) return;
        for (BossTrack track : TRACKS) {
            track.clientTick(mc);
        }
    }

    /**
     * Suppresses the vanilla music while any track is playing.
     *
     * <p>{@link SelectMusicEvent#overrideMusic override} with {@code null}
     * selects no music; when no track is playing the event is left alone.
     */
    private static void onSelectMusic(SelectMusicEvent event) {
        for (BossTrack track : TRACKS) {
            // One playing track is enough to silence the vanilla music. A track that has finished
            // stops counting, so the vanilla music can return.
            if (track.playing()) {
                event.overrideMusic(null);
                return;
            }
        }
    }

}

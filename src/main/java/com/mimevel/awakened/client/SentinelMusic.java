package com.mimevel.awakened.client;

import com.mimevel.awakened.content.AwakenedSounds;
import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

/**
 * Presentation-only client music: plays a dedicated battle loop while a
 * living {@link SentinelEntity} that is in combat is within
 * {@link #RANGE_SQ} (squared distance) of the local player. Otherwise the
 * selected music is left untouched.
 */
public final class SentinelMusic {

    /** Squared combat-range radius (48 blocks). */
    private static final double RANGE_SQ = 48.0 * 48.0;

    private static Music battleMusic;

    private SentinelMusic() {}

    /**
     * Built on first use and then reused, so every override hands back the same Music instance.
     */
    private static Music battleMusic() {
        if (battleMusic == null) {
            // The zeros are the minimum and maximum delay, and true lets this track replace
            // whatever music is already playing.
            battleMusic = new Music(AwakenedSounds.SENTINEL_BATTLE, 0, 0, true);
        }
        return battleMusic;
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SentinelMusic::onSelectMusic);
    }

    private static void onSelectMusic(SelectMusicEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, the selected music is left as it is.
        if (mc.player == null || mc.level == null) return;
        // The first qualifying sentinel wins, and only entities the client currently holds for
        // rendering are considered.
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof SentinelEntity sentinel)) continue;
            if (!sentinel.isAlive() || !sentinel.isInCombat()) continue;
            if (sentinel.distanceToSqr(mc.player) > RANGE_SQ) continue;
            event.overrideMusic(battleMusic());
            return;
        }
    }
}

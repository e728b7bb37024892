package com.mimevel.awakened.client;

import com.mimevel.awakened.Awakened;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Client-side record of which cast animation plays on which entity. The server sends play and
 * stop packets keyed by entity id; each entity holds at most one animation, and a new play
 * replaces the previous one. Renderers ask {@link #isTriggered} to sync their effects with it.
 *
 * <p>Not synchronized: every call comes from the client thread (packet handlers enqueue their
 * work onto it).
 */
public final class AwakenedAnimations {

    /** The animation playing on each entity, by entity id. */
    private static final Map<Integer, ResourceLocation> PLAYING = new HashMap<>();

    private static boolean registered;
    private static boolean loggedLoaded;

    private AwakenedAnimations() {
    }

    /**
     * Called once while the client mod is constructed. Starts from an empty table; a second call
     * changes nothing.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        PLAYING.clear();
    }

    /** Starts {@code animId} on the entity, replacing whatever it was playing. */
    public static void play(int entityId, ResourceLocation animId) {
        if (animId == null) return;
        PLAYING.put(entityId, animId);
    }

    /** Stops the entity's animation; an entity with none is left as is. */
    public static void stop(int entityId) {
        PLAYING.remove(entityId);
    }

    /** True while {@code animId} is the animation playing on the entity. */
    public static boolean isTriggered(int entityId, ResourceLocation animId) {
        ResourceLocation playing = PLAYING.get(entityId);
        return playing != null && playing.equals(animId);
    }

    /**
     * Logs, on the first call only, that the animation table is in place and how many entities
     * are animating. Later calls return at once.
     */
    public static void logLoadedOnce() {
        if (loggedLoaded) return;
        loggedLoaded = true;
        Awakened.LOGGER.info("Awakened animations loaded (registered: {}, playing: {}).", registered, PLAYING.size());
    }
}

package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.data.PowerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * ADAPTIVE TARGETING — gaze tagging: hold the crosshair on a taggable target
 * for a second to TAG it (see {@link ExoTags}).
 */
public final class ExoAnalysis {
    /** Mastery level required for gaze tagging. */
    public static final int UNLOCK = 10;

    private static final int GAZE_TICKS = 20;          // 1s on a target to tag it
    private static final double GAZE_RANGE = 32.0;     // crosshair range

    private ExoAnalysis() {}

    /**
     * Static maps keyed by player UUID; entries leave only through reset or clear.
     */
    private static final Map<UUID, UUID> GAZE_TARGET = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> GAZE_HELD = new ConcurrentHashMap<>();

    public static boolean unlocked(PowerData data) { return data.masteryLevel() >= UNLOCK; }

    /** Tick the gaze-to-tag loop: hold the reticle on a target a second to tag it. */
    public static void tick(ServerPlayer player, PowerData data) {
        // Any loss of eligibility drops progress, so a dwell never resumes partway.
        if (!player.isAlive() || !ExoSuit.isSuited(player) || !unlocked(data)) {
            reset(player);
            return;
        }
        LivingEntity aim = AimUtil.aimedLivingEntity(player, GAZE_RANGE, e -> ExoTags.taggable(e, player));
        if (aim == null) { reset(player); return; }
        UUID id = player.getUUID();
        // A new target restarts the count at 1, so the 20 ticks must be continuous on one target.
        if (!aim.getUUID().equals(GAZE_TARGET.get(id))) {
            GAZE_TARGET.put(id, aim.getUUID());
            GAZE_HELD.put(id, 1);
            return;
        }
        // Held is capped at GAZE_TICKS, so after the first tag the target is tagged again every
        // tick the gaze stays on it.
        int held = Math.min(GAZE_TICKS, GAZE_HELD.getOrDefault(id, 0) + 1);
        GAZE_HELD.put(id, held);
        if (held >= GAZE_TICKS) ExoTags.tag(player, aim);
    }

    /** True while the player is on the crosshair dwell toward a tag. */
    public static boolean analyzing(ServerPlayer player) {
        int held = GAZE_HELD.getOrDefault(player.getUUID(), 0);
        // False before any dwell and once the tag threshold is reached.
        return held > 0 && held < GAZE_TICKS;
    }

    private static void reset(ServerPlayer player) {
        GAZE_TARGET.remove(player.getUUID());
        GAZE_HELD.remove(player.getUUID());
    }

    public static void clear(ServerPlayer player) { reset(player); }
}

package com.mimevel.awakened.content.exosavant;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * <b>Scan window</b> — per-player set of {@link ExoTags#taggable} creatures revealed by a scan,
 * each kept for a limited time and within range.
 */
public final class ScanReveal {

    private ScanReveal() {}

    /** ~9s of reveal per scanned creature. */
    private static final int REVEAL_LIFETIME_TICKS = 180;
    /** Shared expiring-target set (see {@link ExpiringTargetSet}). */
    private static final ExpiringTargetSet REVEALED = new ExpiringTargetSet(56.0);

    /** Record a just-scanned creature. */
    public static void reveal(ServerPlayer player, LivingEntity who) {
        // Repeats the taggable check so every caller, not only the scan, is held to the same rule.
        // A player can never reveal itself.
        if (player == null || who == null || who == player || !ExoTags.taggable(who, player)) {
            return;
        }
        // Each reveal lasts 180 ticks from when it is added.
        REVEALED.add(player, who, REVEAL_LIFETIME_TICKS);
    }

    /** Currently revealed creatures still live for this player. */
    public static List<LivingEntity> revealed(ServerPlayer player) {
        return REVEALED.live(player);
    }

    /** Per-tick: drop expired or out-of-range reveals. */
    public static void tick(ServerPlayer player) {
        REVEALED.prune(player);
    }

    /** Forget all reveals for this player. */
    public static void clear(ServerPlayer player) {
        REVEALED.clear(player);
    }
}

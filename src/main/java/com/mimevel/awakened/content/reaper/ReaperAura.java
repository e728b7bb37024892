package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.ReaperAuraPayload;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Reaper's soul aura. Two stored values: <b>shown</b> (how much of the aura is
 * currently visible, 0..1) and <b>pref</b> (the last non-zero shown value, restored by
 * the toggle).
 *
 * <p>Toggle: visible -> hidden, hidden -> pref.
 * <p>Drain: while the aura is not fully shown, hiding it costs sustained stamina in
 * proportion to the hidden part; when stamina runs out the aura snaps back to fully shown.
 * <p>The aura's tier and shown value are broadcast to the player and everyone tracking them.
 */
public final class ReaperAura {

    private ReaperAura() {}

    private static final String K_SHOWN = "reaper_aura_shown";
    private static final String K_PREF = "reaper_aura_pref";
    private static final float MIN_SHOWN = 0f, MAX_SHOWN = 1f;
    /** Ticks between periodic aura broadcasts. */
    private static final int BROADCAST_INTERVAL = 8;
    /** Stamina drained per second with the aura fully hidden, before soul scaling. */
    private static final float DRAIN_PER_SEC = 0.2f;
    /** Ticks between power-data syncs while draining. */
    private static final int DRAIN_SYNC_TICKS = 3;

    /** Players whose own view of their aura is hidden. */
    private static final Set<UUID> SELF_HIDDEN = ConcurrentHashMap.newKeySet();

    public static void setSelfHidden(ServerPlayer player, boolean hide) {
        // Only affects the flag passed to ReaperFx.aura; the stored shown value and broadcasts are
        // unchanged.
        if (hide) SELF_HIDDEN.add(player.getUUID()); else SELF_HIDDEN.remove(player.getUUID());
    }

    /** Shown: defaults to full. */
    public static float shown(PowerData data) {
        // A missing var reads as fully shown, and the clamp keeps any stored value within 0..1.
        return Mth.clamp(data.var(K_SHOWN, MAX_SHOWN), MIN_SHOWN, MAX_SHOWN);
    }

    /** Pref: defaults to full. */
    private static float pref(PowerData data) {
        return Mth.clamp(data.var(K_PREF, MAX_SHOWN), MIN_SHOWN, MAX_SHOWN);
    }

    /** Toggle intent: {@code shown ↔ empty}, restoring pref when turning back on. */
    public static void toggle(ServerPlayer player) {
        if (player == null || !"reaper".equals(PowerService.data(player).powerId())) return;
        PowerData data = PowerService.data(player);
        // Values at or below 0.001 count as hidden, so toggling brings back pref, which defaults
        // to 1.
        float next = shown(data) > 0.001f ? MIN_SHOWN : pref(data);
        data.setVar(K_SHOWN, next);
        PowerService.sync(player);
        broadcast(player);
    }

    /** Set the shown amount; a non-zero value is also remembered as pref. */
    public static void setShown(ServerPlayer player, float pct) {
        if (player == null || !"reaper".equals(PowerService.data(player).powerId())) return;
        PowerData data = PowerService.data(player);
        // Input is clamped to 0..1. Pref only remembers values above 0.001, so a toggle never
        // restores an invisible aura.
        float clamped = Mth.clamp(pct, 0f, 1f);
        data.setVar(K_SHOWN, clamped);
        if (clamped > 0.001f) data.setVar(K_PREF, clamped);
        PowerService.sync(player);
        broadcast(player);
    }

    private static void broadcast(ServerPlayer player) {
        long souls = ReaperAttachments.souls(player).souls();
        int tier = ReaperScaling.milestoneIndex(souls);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            new ReaperAuraPayload(player.getId(), tier, shown(PowerService.data(player))));
    }

    /** Per player tick: drain stamina while the aura is partly hidden, render it, and broadcast periodically. */
    public static void tick(ServerPlayer player, PowerData data) {
        long souls = ReaperAttachments.souls(player).souls();
        float shown = shown(data);
        // A fully shown aura costs nothing. Example: shown 0.5 with a stamina multiplier of 1
        // drains 0.2 × 0.5 / 20 = 0.005 per tick, or 0.1 per second.
        if (shown < 0.999f) {
            long gameTime = player.serverLevel().getGameTime();
            float perTick = DRAIN_PER_SEC * (1f - shown) * ReaperScaling.staminaMult(souls) / 20f;
            float remaining = StaminaSystem.drainSustained(data, gameTime, perTick);
            // Pref is left untouched here, so a later toggle hides the aura again rather than
            // keeping it shown.
            if (remaining <= 0f) {
                // Out of stamina: the aura can no longer be held back.
                data.setVar(K_SHOWN, MAX_SHOWN);
                shown = MAX_SHOWN;
                PowerService.sync(player);
                broadcast(player);
            } else if (player.tickCount % DRAIN_SYNC_TICKS == 0) {
                PowerService.sync(player);
            }
        }
        int tier = ReaperScaling.milestoneIndex(souls);
        // Uses the local shown value, which is already 1 after a snap-back, so the effect matches
        // the state just broadcast.
        ReaperFx.aura(player.serverLevel(), player, tier, shown, SELF_HIDDEN.contains(player.getUUID()));
        // Toggle and setShown broadcast at once; this periodic send lets new trackers catch up
        // within 8 ticks.
        if (player.tickCount % BROADCAST_INTERVAL == 0) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ReaperAuraPayload(player.getId(), tier, shown));
        }
    }
}

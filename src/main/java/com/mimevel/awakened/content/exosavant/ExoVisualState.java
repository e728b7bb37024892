package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mimevel.awakened.core.data.PowerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The "share my build + state with the world" layer: an attachment written <b>server-side only</b> by
 * {@link ExosavantPower#passiveTick} so viewers see which plates/the helmet/Flight Chip you wear, plus a
 * handful of readable fields (fly/boost/tag/analysis/jet). Compare-then-set, so an unchanged state writes nothing.
 * The tag and reveal id lists are {@linkplain #MAX_HUD_TAGS bounded}.
 */
public final class ExoVisualState {
    /** Most ids advertised per list. */
    private static final int MAX_HUD_TAGS = 16;

    private ExoVisualState() {}

    public static ExoVisual get(Player player) {
        return player.getData(AwakenedAttachments.EXO_VISUAL);
    }

    /** Server-side; writes the attachment only when the snapshot changed. */
    public static void sync(ServerPlayer player, PowerData data) {
        if (player == null) {
            return;
        }
        ExoVisual desired = snapshot(player, data);
        if (!get(player).equals(desired)) {
            player.setData(AwakenedAttachments.EXO_VISUAL, desired);
        }
    }

    /** Server-side: resets the attachment to the stowed state. */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!get(player).equals(ExoVisual.STOWED)) {
            player.setData(AwakenedAttachments.EXO_VISUAL, ExoVisual.STOWED);
        }
    }

    private static ExoVisual snapshot(ServerPlayer player, PowerData data) {
        // Not suited: broadcast only the kit flags (chip and Failsafe state).
        if (!ExoSuit.isSuited(player)) {
            boolean chip = ExoLoadout.chipInstalled(player);
            // Out of the suit, the Failsafe can only be armed with a chip. A player with neither
            // broadcasts the shared STOWED value.
            boolean fsArmed = Failsafe.unlocked(data) && Failsafe.enabled(data) && chip;
            if (!fsArmed && !chip) {
                return ExoVisual.STOWED;
            }
            boolean fsReady = fsArmed && Failsafe.ready(player, data);
            // Everything here is off, zero or empty except the two Failsafe flags and the chip
            // flag.
            return new ExoVisual(false, false, false, false, fsArmed, fsReady, false, chip,
                    0, false, false, false, 0, 0, 0, List.of(), List.of());
        }
        boolean flying = ExoFlight.isFlying(data);
        // The flags nest: jet implies flying, and afterburner implies jet.
        boolean jet = flying && ExoFlight.isJet(data);
        boolean afterburner = jet && ExoFlight.isAfterburner(data);
        // Armed needs the unlock, the player's toggle and an installed chip.
        boolean fsArmed = Failsafe.unlocked(data) && Failsafe.enabled(data) && ExoLoadout.chipInstalled(player);
        boolean fsReady = fsArmed && Failsafe.ready(player, data);
        boolean analyzing = ExoAnalysis.analyzing(player);
        boolean chipInstalled = ExoLoadout.chipInstalled(player);
        int builtMask = ExoLoadout.equippedMask(player);
        // Speed times 20, clamped to a byte range. For example 0.5 becomes 10, and anything above
        // 12.75 saturates at 255.
        int flightSpeed = Mth.clamp(Math.round(ExoFlight.flownSpeed(data) * 20f), 0, 255);
        // The recharge fraction is scaled to 0..255, so 0.5 rounds to 128.
        int boostCd = Mth.clamp(Math.round(ExoFlight.boostRechargeRemaining(data) * 255f), 0, 255);
        // In a jet the brake level uses only 0..254, which leaves 255 free to mean sputtering
        // outside a jet. For example 0.5 maps to 127.
        int brakeLevel = jet ? Mth.clamp(Math.round(ExoFlight.brakeLevel(data) * 254f), 0, 254)
                : (ExoFlight.isSputtering(data) ? 255 : 0);
        boolean barrageActive = ExoDeploy.barraging(player);
        boolean handCannonDeploy = ExoDeploy.handCannonDeploying(player);
        // The visor reads as open only when the helmet bit is built.
        boolean visorOpen = ExoVisor.isOpen(player) && (builtMask & ExoPiece.HELMET.bit()) != 0;

        return new ExoVisual(true, flying, jet, afterburner, fsArmed, fsReady, analyzing, chipInstalled, builtMask,
                barrageActive, handCannonDeploy, visorOpen, flightSpeed, boostCd, brakeLevel,
                taggedIds(player), revealedIds(player));
    }

    /** The tagged entities as sorted ids, so an unchanged set compares equal. */
    private static List<Integer> taggedIds(ServerPlayer player) {
        return toIds(ExoTags.tagged(player));
    }

    private static List<Integer> revealedIds(ServerPlayer player) {
        return toIds(ScanReveal.revealed(player));
    }

    private static List<Integer> toIds(List<LivingEntity> foes) {
        // Returns the shared empty immutable list instead of allocating one every tick.
        if (foes.isEmpty()) {
            return List.of();
        }
        List<Integer> ids = new ArrayList<>(Math.min(foes.size(), MAX_HUD_TAGS));
        for (LivingEntity foe : foes) {
            ids.add(foe.getId());
        }
        // Sorted in natural order before the cut, so the kept entries are the lowest ids. The
        // advertised subset and its order stay the same across ticks while the set is unchanged.
        ids.sort(null);
        // Copies the sublist so the stored value holds no view onto the full list.
        return ids.size() > MAX_HUD_TAGS ? new ArrayList<>(ids.subList(0, MAX_HUD_TAGS)) : ids;
    }
}

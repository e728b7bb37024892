package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.AbilityFeedback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The FACEPLATE — an open/closed toggle you control. Only available with the suit on and the helmet
 * worn (gear-truth {@code (equippedMask & HELMET) != 0}); without the helmet you get a voiced refusal.
 */
public final class ExoVisor {
    private ExoVisor() {}

    /**
     * Per-player state is held only in memory; a missing entry reads as closed.
     */
    private static final Map<UUID, Boolean> OPEN = new ConcurrentHashMap<>();

    /** Flips the faceplate open/closed. */
    public static void toggle(ServerPlayer sp) {
        if (sp == null) return;
        PowerData d = PowerService.data(sp);
        if (!"exosavant".equals(d.powerId())) return;
        // Without a suit the call does nothing and gives no feedback. The helmet check below is
        // the case that gets a refusal.
        if (!ExoSuit.isSuited(sp)) return;                       // no suit on — nothing to open
        if ((ExoLoadout.equippedMask(sp) & ExoPiece.HELMET.bit()) == 0) {
            AbilityFeedback.fail(sp, "awakened.exosavant.not_built", ExoPiece.HELMET.displayName());
            return;
        }
        // Flipped from the current state, so the first toggle opens the faceplate.
        boolean nowOpen = !isOpen(sp);
        OPEN.put(sp.getUUID(), nowOpen);
        sp.serverLevel().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                nowOpen ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    /** Is the faceplate OPEN? Server truth. */
    public static boolean isOpen(ServerPlayer sp) {
        return Boolean.TRUE.equals(OPEN.get(sp.getUUID()));
    }

    public static void clear(ServerPlayer sp) {
        OPEN.remove(sp.getUUID());
    }
}

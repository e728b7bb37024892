package com.mimevel.awakened.content.reaper;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Reaper gameplay hooks on the game bus.
 *
 * <p>A Death Marked target takes {@link #MARK_DAMAGE_MULT} times incoming damage, and a
 * respawning player is given respawn immunity via {@link ReaperSouls#armRespawnImmunity}.
 */
public final class ReaperEvents {

    /** Incoming damage multiplier on a marked target. */
    private static final float MARK_DAMAGE_MULT = 1.25f;

    private ReaperEvents() {}

    /** Register the incoming-damage and respawn listeners. */
    public static void register(IEventBus gameBus) {
        // Both listeners go on the game bus passed in, not the mod bus.
        gameBus.addListener(ReaperEvents::onIncoming);
        gameBus.addListener(ReaperEvents::onRespawn);
    }

    /** Death Mark damage bonus on the marked entity. */
    private static void onIncoming(LivingIncomingDamageEvent e) {
        if (DeathMarkControl.isMarked(e.getEntity())) {
            // Applies to every incoming hit on a marked entity from any source, haunt pulses
            // included: 8 becomes 10. An expired mark keeps boosting until
            // DeathMarkControl.tickAll prunes it.
            e.setAmount(e.getAmount() * MARK_DAMAGE_MULT);
        }
    }

    /** Arm respawn immunity for a respawning player. */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            // Only ServerPlayer instances have immunity armed.
            ReaperSouls.armRespawnImmunity(player);
        }
    }

}

package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;

/**
 * Possession: take control of one of the player's minions — the aimed one, or else the
 * nearest. The piloting itself is handled by {@link PossessControl}.
 */
public final class PossessAbility extends Ability {

    /** How far the player can reach out to claim one of their minions. */
    private static final double AIM_RANGE = 48.0;

    public PossessAbility() { super("possess", 25, 10); }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one body can be piloted at a time.
        if (PossessControl.isPiloting(player)) {
            return fail(player, "awakened.fail.busy");
        }
        Mob minion = MinionSupport.aimedMinion(player, AIM_RANGE);
        // The fallback only finds minions within the 96-block query box.
        if (minion == null) minion = MinionSupport.nearestMinion(player);
        if (minion == null) return fail(player, "awakened.summon.no_minions");

        if (player.serverLevel() instanceof ServerLevel level) {
            Fx.burst(level, ParticleTypes.SCULK_SOUL, player.position().add(0, 1, 0), 14, 0.3, 0.02);
            Fx.sound(level, player.position(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.PLAYERS, 0.7F, 0.9F);
        }
        // Effects play at the player's position before control passes to the minion.
        PossessControl.begin(player, minion);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        PossessControl.tick(player);
    }

    @Override
    public boolean isActive(ServerPlayer player) {
        return PossessControl.isPiloting(player);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // The body is vacated before the base class clears the rest of the player's state.
        PossessControl.end(player, true); // vacate the possessed body
        super.clearPlayer(player);
    }
}

package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Orders every minion of the caster. Aiming at a living thing that is not one of
 * the caster's own minions sends them all to attack it; otherwise they hold the
 * ground spot the caster is looking at.
 */
public final class CommandAbility extends Ability {

    /**
     * Longest reach, in blocks, both for picking a foe and for finding the ground spot to hold.
     */
    private static final double AIM_RANGE = 40.0;
    private static final double FOE_CONE_DEG = 12.0;

    public CommandAbility() {
        super("command", 6, 3);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        List<Mob> minions = MinionSupport.minionsOf(player);
        // With no minions the ability fails before any aiming, orders or effects.
        if (minions.isEmpty()) return fail(player, "awakened.summon.no_minions");

        ServerLevel level = player.serverLevel();
        // Skips the caster and the caster's own minions, so aiming past a minion still finds a
        // foe. Minions of other owners can still be picked.
        LivingEntity foe = AimUtil.aimedLivingCone(player, AIM_RANGE, FOE_CONE_DEG,
                e -> e != player && !(e instanceof Mob mob
                        && SummonAttachments.minion(mob).isOwnedBy(player.getUUID())));

        if (foe != null) {
            for (Mob m : minions) {
                // Each minion leaves any hold and takes the foe; the hold branch does the reverse.
                MinionSupport.setHolding(m, false);
                m.setTarget(foe);
            }
            SummonOrders.attack(player, foe);
            // Marker at half the foe's box height, about its middle.
            marker(level, foe.position().add(0, foe.getBbHeight() * 0.5, 0), true);
            Fx.sound(level, player.position(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.4f, 1.6f);
        } else {
            Vec3 spot = MinionSupport.groundSpot(player, AIM_RANGE);
            for (Mob m : minions) {
                // The old target is cleared so the minion goes to the spot rather than keep
                // fighting.
                m.setTarget(null);
                MinionSupport.setHolding(m, spot);
            }
            SummonOrders.hold(player, spot);
            // Raised 0.1 so the disk sits just above the ground.
            marker(level, spot.add(0, 0.1, 0), false);
            Fx.sound(level, player.position(), SoundEvents.NOTE_BLOCK_BASEDRUM.value(), SoundSource.PLAYERS, 0.6f, 0.6f);
        }
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        SummonOrders.clear(player); // drop any standing orders as well
        super.clearPlayer(player);
    }

    /** Particle burst on an attacked foe; a particle disk on a held spot. */
    private void marker(ServerLevel level, Vec3 at, boolean attack) {
        if (attack) {
            Fx.burst(level, ParticleTypes.SCULK_SOUL, at, 16, 0.3, 0.02);
            Fx.burst(level, ParticleTypes.SOUL_FIRE_FLAME, at, 8, 0.25, 0.02);
        } else {
            Fx.disk(level, ParticleTypes.SCULK_SOUL, at, 1.4);
        }
    }
}

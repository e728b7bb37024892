/*
 * Pulls every living item entity within a kinetically amplified radius toward the player for 12
 * server ticks. activate fixes the radius once and refuses to start when nothing is in range;
 * serverTick then queries items again each tick, so items entering the sphere later are pulled
 * too, and removes the entry when the countdown ends.
 */
package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Magnet Pull</b> — drag every loose item toward you across a wide radius over a
 * brief span. Radius is amplified through the kinetic bank.
 */
public final class MagnetPullAbility extends Ability {

    private static final int UNLOCK = 5;
    private static final float COST = 9.0F;
    private static final double BASE_RADIUS = 9.0;
    private static final int PULL_TICKS = 12;
    private static final double MAX_PULL_SPEED = 0.85;
    private static final double PULL_ACCEL = 0.09;
    private static final Vec3 RING_U = new Vec3(1, 0, 0), RING_V = new Vec3(0, 0, 1);

    private final Map<UUID, double[]> pulling = activeState(); // ticks, radius, phase

    public MagnetPullAbility() {
        super("magnet_pull", COST, UNLOCK);
    }

    @Override public boolean activate(ServerPlayer player) {
        if (pulling.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        double radius = KineticBank.amplify(player, BASE_RADIUS);
        if (itemsInRange(player, radius).isEmpty()) return fail(player, "awakened.kinetic_charger.no_items");

        // The radius is stored with the countdown so later ticks use the value from activation.
        pulling.put(player.getUUID(), new double[] {PULL_TICKS, radius, 0.0});
        PowerService.playAnimation(player, "magnet_pull");
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.CONDUIT_ACTIVATE,
                SoundSource.PLAYERS, 0.7F, 1.6F);
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 0.6F, 1.5F);
        return true;
    }

    @Override public void serverTick(ServerPlayer player) {
        double[] pull = pulling.get(player.getUUID()); if (pull == null) return;
        ServerLevel level = player.serverLevel();
        double radius = pull[1];
        Vec3 center = player.position().add(0, player.getBbHeight() * 0.5, 0);

        for (ItemEntity item : itemsInRange(player, radius)) {
            Vec3 toPlayer = center.subtract(item.position());
            double dist = toPlayer.length();
            // An item already at the center is skipped to avoid dividing by zero when normalizing.
            if (dist < 0.001) continue;
            Vec3 dir = toPlayer.scale(1 / dist);
            // Speed is 0.15 plus 0.09 per block, capped at 0.85 from about 7.8 blocks out; an item
            // 2 blocks away moves at 0.33.
            double speed = Math.min(MAX_PULL_SPEED, 0.15 + dist * PULL_ACCEL);   // closer → slower
            item.setDeltaMovement(dir.scale(speed));
            // Clearing the pickup delay lets the player collect the item as soon as it arrives.
            item.setNoPickUpDelay();
            if (player.tickCount % 2 == 0) Fx.burst(level, KineticChargerPower.KINETIC_DUST, item.position(), 1, 0.05, 0);
        }

        pull[2] += 0.4;
        // The ring shrinks with the countdown: with radius 9 it starts at 0.6 + 4.5 = 5.1 and ends
        // near 1.0.
        double ringRadius = 0.6 + radius * 0.5 * (pull[0] / PULL_TICKS);
        Fx.ring(level, KineticChargerPower.KINETIC_DUST, center, RING_U, RING_V, ringRadius, 24, pull[2]);

        // Decrementing after use gives exactly 12 pulling ticks.
        if (--pull[0] <= 0) pulling.remove(player.getUUID());
    }

    private static List<ItemEntity> itemsInRange(ServerPlayer player, double radius) {
        Vec3 c = player.position();
        // The box query is narrowed to a sphere measured from the player's position, not from the
        // mid-height center that items are pulled toward.
        return player.serverLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(c, c).inflate(radius),
                e -> e.isAlive() && e.distanceToSqr(player) <= radius * radius);
    }
}

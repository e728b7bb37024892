/*
 * Launches an aimed living entity, or the player when looking steeply down, upward on a jet of
 * water drawn through Hydro. activate resolves the rider, pays the water, sets the launch velocity
 * and stores an Erupt record under the caster's UUID. Each serverTick then reads that record,
 * keeps lifting the rider for the first few ticks, redraws the column up to the rider's current
 * height, and drops the record once it ages out or the rider dies. A new activation overwrites the
 * player's existing record.
 */
package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Geyser Eruption</b> — 8 stamina. If an entity is in front, launches it
 * airborne (scaled by mastery); looking down, launches the player. Costs 2
 * water from the resolved source. The launch keeps pushing for a few ticks,
 * and the eruption FX follows the rider's real height.
 */
public final class GeyserAbility extends Ability {

    private static final float COST = 8f;
    private static final int UNLOCK = 3;
    private static final float WATER = 2f;
    private static final double AIM_RANGE = 8;
    private static final float LOOK_DOWN_PITCH = 45f;
    private static final double LAUNCH_TARGET = 1.35;
    private static final double LAUNCH_SELF = 1.25;
    private static final double RIDE_VY = 0.80;
    private static final int PUSH_TICKS = 5;
    private static final int ERUPT_TICKS = 16;

    private final Map<UUID, Erupt> erupts = playerState();

    public GeyserAbility() {
        super("geyser", COST, UNLOCK);
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        LivingEntity target = AimUtil.aimedLivingEntity(player, AIM_RANGE);
        // Positive pitch means looking down, so 45 or more is a steep downward look; an aimed
        // entity still wins over self-launch.
        boolean lookingDown = player.getXRot() >= LOOK_DOWN_PITCH;
        if (target == null && !lookingDown) {
            HydroFeedback.aim(player);
            return false;
        }

        Vec3 base = (target != null) ? target.position() : player.position();
        // The water is aimed one block above the base. A failed draw returns before any velocity
        // or state changes.
        Hydro.Draw draw = Hydro.draw(player, WATER, base.add(0, 1.0, 0));
        if (!draw.ok()) {
            if (draw.source() == Hydro.Source.NETHER) {
                HydroFeedback.nether(player);
            } else {
                HydroFeedback.dry(player);
            }
            return false;
        }

        // The mastery factor is clamped to 1.0–2.5; for example, a scaled value of 3.0 gives 2.5,
        // so the target launch speed becomes 1.35 × 2.5 = 3.375.
        double power = Math.min(2.5, Math.max(1.0, MasteryScaling.scaled(1f, player)));
        if (target != null) {
            Vec3 v = target.getDeltaMovement();
            // Horizontal speed is cut to 20% so the launch goes nearly straight up. hurtMarked
            // makes the server send the new velocity to clients.
            target.setDeltaMovement(v.x * 0.2, LAUNCH_TARGET * power, v.z * 0.2);
            target.hurtMarked = true;
            erupts.put(player.getUUID(), new Erupt(target, base, power));
            Fx.sound(level, base, SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 1f, 0.7f);
        } else {
            // Self launch.
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(v.x * 0.3, LAUNCH_SELF * power, v.z * 0.3);
            player.hurtMarked = true;
            // Clears any fall distance gathered before the launch, so it does not carry into the
            // landing.
            player.resetFallDistance();
            erupts.put(player.getUUID(), new Erupt(null, base, power));
            Fx.sound(level, base, SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 1f, 0.9f);
        }
        Fx.sound(level, base, SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.4f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Erupt e = erupts.get(player.getUUID());
        if (e == null) return;
        // A null target marks a self-launch, so the caster is the rider.
        LivingEntity rider = e.target != null ? e.target : player;
        if (rider == null || !rider.isAlive()) {
            erupts.remove(player.getUUID());
            return;
        }
        if (e.age < PUSH_TICKS) {
            Vec3 v = rider.getDeltaMovement();
            // Math.max only raises the vertical speed, never lowers it; at power 1.0 the rider
            // keeps at least 0.8 per tick while age is 0 to 4.
            rider.setDeltaMovement(v.x * 0.6, Math.max(v.y, RIDE_VY * e.power), v.z * 0.6);
            rider.hurtMarked = true;
            if (e.target == null) {
                rider.resetFallDistance();
            }
        }
        // The column reaches the middle of the rider's bounding box, so it tracks the actual rise.
        erupt(player.serverLevel(), e.base, rider.getY() + rider.getBbHeight() * 0.5, e.age);
        // Age goes up after drawing, so the column shows for ages 0 through 16, which is 17 ticks.
        if (++e.age > ERUPT_TICKS) {
            erupts.remove(player.getUUID());
        }
    }

    private static void erupt(ServerLevel level, Vec3 base, double topY, int age) {
        // The column is at least 1.5 tall. A rider whose middle is 4 above the base gives 4.5.
        double height = Math.max(1.5, topY - base.y + 0.5);
        for (double y = 0; y <= height; y += 0.3) {
            Vec3 p = base.add(0, y, 0);
            // Each 0.3 step adds 0.045 per block of height to the spread, so the jet widens toward
            // the top.
            double spread = 0.12 + y * 0.045;
            Fx.burst(level, ParticleTypes.BUBBLE_COLUMN_UP, p, 2, spread, 0);
            Hydro.water(level, p, 2, spread);
        }
        Vec3 crown = base.add(0, height, 0);
        Fx.burst(level, ParticleTypes.SPLASH, crown, 8, 0.3, 0.15);
        Fx.burst(level, ParticleTypes.CLOUD, crown.add(0, 0.3, 0), 4, 0.25, 0.02);
        Fx.burst(level, ParticleTypes.SPLASH, base, 6, 0.4, 0.06);
    }

    /**
     * Per-caster eruption state: a null target means self-launch, base is the fixed column foot,
     * and age counts ticks.
     */
    private static final class Erupt {
        private final LivingEntity target;
        private final Vec3 base;
        private final double power;
        private int age;

        private Erupt(LivingEntity target, Vec3 base, double power) {
            this.target = target;
            this.base = base;
            this.power = power;
        }
    }
}

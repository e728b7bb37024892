package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Wave Rider — surf on a manifested wave. While active, the rider glides above the terrain in the look
 * direction, climbs bumps ahead of them, and leaves a wave crest behind. Each tick drains stamina and water;
 * running out of either ends the ride.
 *
 * <p>Movement is driven directly: each tick the player's horizontal velocity is set to the flattened look
 * direction and the ground is probed under them and a step ahead; they're lifted toward a fixed height above
 * the higher of the two. Vertical speed is capped so terrain changes don't throw the player around. Riding is
 * faster over water (or in rain) than over land.
 *
 * <p>Re-pressing the ability or crouching dismounts (the wave collapses into a splash). Entering the nether
 * also ends the ride.
 */
public final class WaveRiderAbility extends Ability {

    private static final int UNLOCK = 5;

    private static final float STAMINA_PER_TICK = 0.30F;
    private static final float WATER_PER_TICK = 0.05F;

    /** Horizontal ride speed (blocks/tick) when skimming water vs. over land. */
    private static final double SPEED_LAND = 0.55;
    private static final double SPEED_WATER = 0.90;
    /** How far above the ground the rider floats. */
    private static final double RIDE_HEIGHT = 1.0;
    /** Vertical gain + the cap on up/down speed, so terrain changes don't throw the player around. */
    private static final double LIFT_GAIN = 0.4;
    private static final double MAX_LIFT = 0.6;
    private static final double MAX_DROP = 0.6;

    /** Per rider: tick count. */
    private final Map<UUID, int[]> riders = activeState();

    public WaveRiderAbility() {
        super("wave_rider", 5f, UNLOCK);
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        // Zero because stamina is charged per tick in serverTick; starting the ride costs nothing
        // up front.
        return 0;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Checked before the water source, so re-pressing always dismounts, even when dry or in
        // the nether.
        if (riders.containsKey(player.getUUID())) {
            stop(player);                                // re-press to dismount
            return true;
        }
        Hydro.Source src = Hydro.resolve(player);
        if (src == Hydro.Source.NETHER) {
            Hydro.evaporate(player.serverLevel(), player.position());
            HydroFeedback.nether(player);
            return false;
        }
        if (!src.usable()) {
            HydroFeedback.dry(player);
            return false;
        }
        // Single-slot array holding the tick counter, starting at 0; it is bumped in place each
        // tick.
        riders.put(player.getUUID(), new int[] {0});
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.8F, 1.2F);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        int[] state = riders.get(player.getUUID());
        if (state == null) {
            return;
        }
        // The nether check repeats every tick because activate only checks the dimension once, at
        // the start.
        if (!player.isAlive() || player.isShiftKeyDown() || player.serverLevel().dimension() == Level.NETHER) {
            stop(player);                                // dismount / arrived in the nether
            return;
        }

        // Stamina is spent before water, so a tired stop never draws water that tick.
        if (!Hydro.spendStamina(player, STAMINA_PER_TICK)) {
            HydroFeedback.tired(player);
            stop(player);
            return;
        }
        if (!Hydro.drawTick(player, WATER_PER_TICK).ok()) {
            HydroFeedback.dry(player);
            stop(player);
            return;
        }

        ServerLevel level = player.serverLevel();

        // Ride in the look direction (flattened — you surf the wave, not glide).
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // When looking almost straight up or down, the horizontal part is near zero (under 0.01
        // long) and can't be normalized. In that case the ride falls back to +Z.
        flat = flat.lengthSqr() > 1.0E-4 ? flat.normalize() : new Vec3(0, 0, 1);

        // Ground under the rider, and just ahead — ride above the higher of the two.
        double surfaceHere = surface(level, player.getX(), player.getZ());
        double surfaceY = Math.max(surfaceHere,
                surface(level, player.getX() + flat.x * 2.0, player.getZ() + flat.z * 2.0));
        double targetY = surfaceY + RIDE_HEIGHT;
        double dy = targetY - player.getY();
        // Proportional lift, clamped. For example, 3 blocks below target gives 3 × 0.4 = 1.2,
        // capped to 0.6. 1 block above gives -0.4.
        double vy = Math.max(-MAX_DROP, Math.min(MAX_LIFT, dy * LIFT_GAIN));

        boolean onWater = player.isInWater() || level.getFluidState(player.blockPosition().below()).is(FluidTags.WATER)
                || level.getFluidState(player.blockPosition().atY((int) surfaceHere - 1)).is(FluidTags.WATER)
                || level.isRainingAt(player.blockPosition());
        double speed = onWater ? SPEED_WATER : SPEED_LAND;

        // Replace horizontal motion with the wave's push, set vertical to the lift.
        player.setDeltaMovement(flat.x * speed, vy, flat.z * speed);
        // Forces the server-set velocity to be sent to the client. Without it the client would
        // keep its own motion.
        player.hurtMarked = true;
        // Cleared every tick so a dismount mid-air doesn't deal fall damage for the whole ride.
        player.resetFallDistance();

        renderWave(level, player.position(), surfaceY, state[0]);
        state[0]++;
        // Syncs every 5th tick rather than every tick.
        if (state[0] % 5 == 0) {
            PowerService.sync(player);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {}        // riding until a re-press / crouch / running out

    private void stop(ServerPlayer player) {
        // A no-op when not riding, so repeated stops never splash or sync twice.
        if (riders.remove(player.getUUID()) == null) {
            return;
        }
        Hydro.water(player.serverLevel(), player.position(), 14, 0.4);  // the wave collapses into a splash
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.6F, 0.9F);
        PowerService.sync(player);
    }

    /** The motion-blocking surface height at an (x, z) column. */
    private static double surface(ServerLevel level, double x, double z) {
        // Math.floor rather than a plain cast, so negative coordinates land in the right column
        // (-0.5 → -1, not 0).
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
    }

    /** Render the wave: a swirling crest ring around the rider + a skirt dropping to the surface. */
    private static void renderWave(ServerLevel level, Vec3 feet, double surfaceY, int tick) {
        // crest ring around the rider
        for (int i = 0; i < 8; i++) {
            // 8 points spaced π/4 apart make a full circle; the ring rotates 0.35 rad per tick.
            double a = tick * 0.35 + i * (Math.PI / 4);
            Vec3 p = feet.add(Math.cos(a) * 0.7, -0.1, Math.sin(a) * 0.7);
            Hydro.water(level, p, 1, 0.04);
        }
        // skirt hanging from the crest down to the surface
        double column = Math.max(0.5, feet.y - surfaceY);
        for (double h = 0.2; h < column; h += 0.4) {
            Hydro.water(level, feet.add(0, -h, 0), 1, 0.12);
        }
        Fx.burst(level, ParticleTypes.SPLASH, feet.add(0, -0.1, 0), 2, 0.3, 0.03);
    }
}

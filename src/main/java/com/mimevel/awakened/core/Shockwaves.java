package com.mimevel.awakened.core;

import com.mimevel.awakened.content.vfx.Vfx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Timed, animated shockwaves. A {@link #start start}ed wave travels outward from its center over
 * {@code travelTicks}, and as it goes it:
 *
 * <ul>
 *   <li>paints a ring of <b>crumbled ground</b> particles along the moving front;</li>
 *   <li>optionally pops <b>debris</b> blocks out of that ring as it sweeps past;</li>
 *   <li>plays rolling <b>impact</b> sounds and camera shake that thin out with the front.</li>
 * </ul>
 *
 * <p>One coordinator ticks every live wave on the server tick.
 */
@EventBusSubscriber(modid = "awakened")
public final class Shockwaves {

    /** Hard cap on debris pops per wave. */
    private static final int MAX_POPS = 30;

    /**
     * This list is not synchronized, so start and the tick handler must both run on the server
     * thread.
     */
    private static final List<Wave> ACTIVE = new ArrayList<>();

    private Shockwaves() {}

    /**
     * Starts a shockwave at {@code center} in the default colour. {@code debrisBlocks} enables the
     * debris pops along the front.
     */
    static void start(ServerLevel level, Vec3 center, double startRadius,
                      double endRadius, int travelTicks, boolean debrisBlocks) {
        start(level, center, startRadius, endRadius, travelTicks, debrisBlocks, 0xFFB020);
    }

    /**
     * Like {@link #start(ServerLevel, Vec3, double, double, int, boolean)} but paints the front
     * ring in {@code color} (0xRRGGBB).
     */
    static void start(ServerLevel level, Vec3 center, double startRadius,
                      double endRadius, int travelTicks, boolean debrisBlocks, int color) {
        Wave wave = new Wave(level, center, startRadius, endRadius, travelTicks, debrisBlocks, color);
        ACTIVE.add(wave);
        // The ring expands over the wave's full travel time.
        Vfx.ring(level, center.add(0, 0.15, 0), endRadius, color, wave.travelTicks);
        Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F, 0.5F);
    }

    /** Wave data, advanced one tick at a time by the coordinator. */
    private static final class Wave {
        final ServerLevel level;
        final Vec3 center;
        final double startR, endR;
        final int travelTicks;
        final boolean debris;
        final int color;
        int age;
        int popsSpawned;

        Wave(ServerLevel level, Vec3 center, double startR, double endR, int travelTicks, boolean debris, int color) {
            this.level = level;
            this.center = center;
            this.startR = startR;
            this.endR = endR;
            // Clamped to at least 1 so the radius interpolation in tick never divides by zero.
            this.travelTicks = Math.max(1, travelTicks);
            this.debris = debris;
            this.color = color;
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Waves don't survive a server stop. The level check below covers anything left over when
        // a new server instance starts.
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Wave> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Wave wave = it.next();
            // Drop waves whose level belongs to a different server instance.
            if (wave.level.getServer() != event.getServer()) {
                it.remove();
                continue;
            }
            tick(wave);
            // Age runs from 0 to travelTicks inclusive, so a 10-tick wave is ticked 11 times and
            // its last tick sits exactly at endR.
            if (++wave.age > wave.travelTicks) {
                it.remove();
            }
        }
    }

    private static void tick(Wave wave) {
        ServerLevel level = wave.level;
        Vec3 c = wave.center;
        // Linear from startR to endR: startR 2, endR 12 and travelTicks 10 give r = 7 at age 5.
        double r = wave.startR + (wave.endR - wave.startR) * wave.age / wave.travelTicks;

        // Crumbled-ground front: block particles from the floor along the current ring edge.
        if (wave.age % 2 == 0) {
            // Clamped to 10–16 points: r = 2 gives 10, r = 5 gives 12, and r = 8 or more gives 16.
            int points = (int) Math.max(10, Math.min(16, r * 2.5));
            for (int i = 0; i < points; i++) {
                double a = Math.PI * 2 * i / points;
                double x = c.x + Math.cos(a) * r;
                double z = c.z + Math.sin(a) * r;
                Fx.Floor floor = Fx.floorState(level, x, c.y, z);
                // Spots with no floor under the ring are skipped, so the ring has gaps over open
                // ground.
                if (floor != null) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor.state()),
                            x, floor.topY() + 0.1, z, 3, 0.1, 0.3, 0.1, 0.18);
                }
            }
        }

        // Every 3rd tick: debris pops along the ring (if enabled), impact sounds and shake.
        if (wave.age % 3 == 0) {
            if (wave.debris && wave.popsSpawned < MAX_POPS) {
                // Up to 6 tries per pulse. Tries that find no floor don't count toward MAX_POPS.
                for (int i = 0; i < 6 && wave.popsSpawned < MAX_POPS; i++) {
                    double a = level.random.nextDouble() * Math.PI * 2;
                    double x = c.x + Math.cos(a) * r;
                    double z = c.z + Math.sin(a) * r;
                    Fx.Floor floor = Fx.floorState(level, x, c.y, z);
                    if (floor != null) {
                        Vfx.block(level, new Vec3(x, floor.topY() + 0.25, z),
                                floor.state().getBlock(), 0.55, 0.55, 0.55, 12,
                                level.random.nextFloat() * 360.0F);
                        wave.popsSpawned++;
                    }
                }
            }
            // Volume fades as the front approaches its end radius.
            float vol = 0.6F + 0.8F * (float) (1.0 - r / wave.endR);
            double a = level.random.nextDouble() * Math.PI * 2;
            for (int i = 0; i < 2; i++) {
                // Two sounds play at opposite points of the ring, a and a + π.
                Vec3 p = c.add(Math.cos(a + i * Math.PI) * r, 0, Math.sin(a + i * Math.PI) * r);
                Fx.sound(level, p, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, vol, 0.5F);
            }
            // The shake radius reaches 6 blocks past the current front.
            Fx.shake(level, c, r + 6, 0.12F, 0, 8);
        }
    }
}

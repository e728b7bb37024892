/*
 * Keeps a static list of radiation clouds. add registers a cloud with an expiry in its level's
 * game time. tickAll acts at most once per server tick: it drops expired clouds, emits haze, and
 * on every 15th server tick hurts, poisons and weakens living entities inside each remaining
 * cloud, except its creator. Expiry is measured in game time, while the haze and pulse cadence
 * follows the server's tick count.
 */
package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.core.Dmg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Registry of active fallout clouds — radiation zones that spawn haze
 * particles and periodically damage, poison and weaken living entities inside
 * them (except the player who created them) until they expire.
 *
 * <p>Pulses run on the server tick count (every 15 ticks); {@link #lastTick}
 * guards against processing twice within one tick.
 */
public final class Fallout {
    private static final int PULSE_INTERVAL = 15;
    private static final int POISON_TICKS = 60;
    private static final List<Cloud> CLOUDS = new ArrayList<>();
    /**
     * Starts at -1 so the first call always proceeds, and a second call with the same server tick
     * count returns immediately.
     */
    private static int lastTick = -1;

    private Fallout() {
    }

    public static void add(ServerPlayer source, ServerLevel level, Vec3 center, double radius, int durationTicks, float damagePerPulse) {
        Cloud cloud = new Cloud();
        cloud.level = level;
        cloud.center = center;
        cloud.radius = radius;
        // For example, game time 1000 with 100 ticks gives expiry 1100, and the cloud is removed
        // on the first tick at or past that. During that span it gets six or seven pulses,
        // depending on how it lines up with the 15-tick cadence.
        cloud.expiry = level.getGameTime() + durationTicks;
        cloud.damagePerPulse = damagePerPulse;
        // Only the UUID is kept, so damage credit is looked up again at each pulse and the
        // creator's exclusion is a plain UUID match.
        cloud.source = source.getUUID();
        CLOUDS.add(cloud);
    }

    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        if (now == lastTick) return;
        lastTick = now;

        Iterator<Cloud> it = CLOUDS.iterator();
        while (it.hasNext()) {
            Cloud cloud = it.next();
            if (cloud.level.getGameTime() >= cloud.expiry) {
                // Removing through the iterator lets an expired cloud be dropped in the middle of
                // the loop.
                it.remove();
                continue;
            }

            renderHaze(cloud, now);

            if (now % PULSE_INTERVAL == 0) {
                pulse(cloud);
            }
        }
    }

    /** Server-side haze: fallout wisps every other tick and occasional smoke around the cloud. */
    private static void renderHaze(Cloud cloud, int now) {
        Vec3 base = cloud.center.add(0, 0.3, 0);
        if (now % 2 == 0) {
            NuclearFx.scatter(cloud.level, AwakenedParticles.FALLOUT, base, cloud.radius * 0.5, 2, cloud.radius * 0.75);
        }
        if (now % 10 == 0) {
            NuclearFx.scatter(cloud.level, AwakenedParticles.SMOKE, base, cloud.radius * 0.4, 1, cloud.radius * 0.5);
        }
    }

    private static void pulse(Cloud cloud) {
        // The box reaches the radius sideways but only 2 blocks up and down, and the distance
        // filter then keeps entities whose position lies within the radius of the centre.
        AABB box = new AABB(cloud.center, cloud.center).inflate(cloud.radius, 2, cloud.radius);
        for (LivingEntity entity : cloud.level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && e.distanceToSqr(cloud.center) <= cloud.radius * cloud.radius)) {
            if (entity.getUUID().equals(cloud.source)) continue; // never boomerang your own cloud
            Dmg.hurt(entity, cloud.level, magicFrom(cloud.level, cloud.source), cloud.damagePerPulse);
            // Amplifier 1 is Poison II and amplifier 0 is Weakness I, each lasting 60 ticks; since
            // they are reapplied every 15-tick pulse, they keep going while an entity stays
            // inside.
            entity.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 1));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, POISON_TICKS, 0));
        }
    }

    private static DamageSource magicFrom(ServerLevel level, UUID source) {
        ServerPlayer src = source == null ? null : level.getServer().getPlayerList().getPlayer(source);
        // If the creator is not online, the hit uses the level's plain magic source with no
        // attacker.
        return src != null ? Dmg.by(src, DamageTypes.MAGIC) : level.damageSources().magic();
    }

    private static final class Cloud {
        private ServerLevel level;
        private Vec3 center;
        private double radius;
        private long expiry;
        private float damagePerPulse;
        private UUID source;
    }
}

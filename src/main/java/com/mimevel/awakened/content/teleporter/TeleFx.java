package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * The teleporter's theme visuals, built from the shared {@link Vfx} effects
 * and vanilla particles/sounds. One void-indigo colour threads through them:
 *
 * <ul>
 *   <li><b>Afterimages</b> — a ghost of the player left at the starting spot.</li>
 *   <li><b>Rift</b> — a ring plus particle bursts at a point.</li>
 *   <li><b>Portals</b> — the shared {@link Vfx#portal} gateway rings.</li>
 * </ul>
 */
public final class TeleFx {
    private TeleFx() {}

    /** Void indigo used for rings, beams and portals. */
    static final int VOID = 0xB07AFF;

    /** How long the after-image lingers (server ticks). */
    private static final int GHOST_TICKS = 14;

    /** Afterimage: an entity placed at the caster's feet, holding the caster's
     *  body yaw. */
    static void ghost(ServerLevel level, ServerPlayer player) {
        // Position and configure are set before addFreshEntity, because writeSpawnData sends those
        // values when the entity is added.
        AfterimageEntity ghost = new AfterimageEntity(AwakenedEntities.AFTERIMAGE.get(), level);
        Vec3 pos = player.position();
        ghost.setPos(pos.x, pos.y, pos.z);
        // Body yaw, not look yaw.
        ghost.configure(player.getUUID(), player.yBodyRot, GHOST_TICKS);
        level.addFreshEntity(ghost);
        // Burst at the caster's mid-body height.
        Fx.burst(level, ParticleTypes.PORTAL, pos.add(0, player.getBbHeight() * 0.5, 0), 26, 0.5, 0.3);
    }

    /** Rift: ring + sparks where reality tore. */
    static void rift(ServerLevel level, Vec3 pos) {
        Vfx.ring(level, pos, 0.8, VOID, 8);
        Fx.burst(level, ParticleTypes.PORTAL, pos, 24, 0.4, 0.35);
        Fx.burst(level, ParticleTypes.WITCH, pos, 8, 0.3, 0.1);
    }

    /** Oriented portal gateway plus the Enderman teleport sound. */
    public static void gate(ServerLevel level, Vec3 center, double radius, int lifetime, float yawDeg) {
        Vfx.portal(level, center, radius, VOID, lifetime, yawDeg);
        // gate and gateFlat share this sound, so changing it affects both.
        gateDressing(level, center, radius);
    }

    /** {@link #gate} with the flat portal variant. */
    public static void gateFlat(ServerLevel level, Vec3 center, double radius, int lifetime) {
        Vfx.portalFlat(level, center, radius, VOID, lifetime);
        gateDressing(level, center, radius);
    }

    private static void gateDressing(ServerLevel level, Vec3 center, double radius) {
        // Pitch 0.55 gives the gate a deeper sound than puff's 1.3.
        Fx.sound(level, center, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 0.55f);
    }

    /** Blink phase trail: a beam between two points, skipped when they coincide. */
    static void trail(ServerLevel level, Vec3 from, Vec3 to) {
        // A squared distance below 0.0001 means the points are under 0.01 blocks apart, so nothing
        // is drawn.
        if (from.distanceToSqr(to) < 0.0001) {
            return;
        }
        Vfx.beam(level, from, to, 0.1, VOID, 5);
        // Centred halfway along the beam. The spread value is 0.2 times the length, for example
        // 2.0 for a 10-block blink.
        Fx.burst(level, ParticleTypes.PORTAL, from.lerp(to, 0.5), 16,
                from.distanceTo(to) * 0.2, 0.1);
    }

}

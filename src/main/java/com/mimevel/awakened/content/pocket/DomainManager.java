package com.mimevel.awakened.content.pocket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Active domes, keyed by caster. Each dome is a sphere in one dimension.
 */
public final class DomainManager {

    /** An active dome. */
    public record Dome(UUID caster, ResourceKey<Level> dim, Vec3 center, double radius) { }

    /**
     * One dome per caster: set replaces that caster's previous dome. The concurrent map lets the
     * lookups below iterate while domes are added or removed.
     */
    private static final Map<UUID, Dome> DOMES = new ConcurrentHashMap<>();

    private DomainManager() { }

    public static void set(UUID caster, Dome dome) {
        DOMES.put(caster, dome);
    }

    public static void clear(UUID caster) {
        DOMES.remove(caster);
    }

    /**
     * Whether {@code player} stands inside a dome cast by someone else in the player's dimension.
     */
    public static boolean isSealedByForeignDome(ServerPlayer player) {
        // Fast path for the common case of no active domes.
        if (DOMES.isEmpty()) return false;
        UUID id = player.getUUID();
        ResourceKey<Level> dim = player.serverLevel().dimension();
        Vec3 pos = player.position();
        for (Dome d : DOMES.values()) {
            // A caster is never sealed by their own dome, and domes in other dimensions are
            // ignored.
            if (d.caster().equals(id) || !dim.equals(d.dim())) continue;
            // Squared distances avoid a square root. A player exactly on the shell counts as
            // inside.
            if (pos.distanceToSqr(d.center()) <= d.radius() * d.radius()) return true;
        }
        return false;
    }

    /**
     * Whether a move from {@code from} to {@code to} crosses some dome's boundary — one endpoint
     * inside that dome, the other outside.
     */
    public static boolean crossesDomeShell(ServerPlayer player, Vec3 from, Vec3 to) {
        if (DOMES.isEmpty()) return false;
        ResourceKey<Level> dim = player.serverLevel().dimension();
        for (Dome d : DOMES.values()) {
            if (!dim.equals(d.dim())) continue;
            double rSq = d.radius() * d.radius();
            boolean fromInside = from.distanceToSqr(d.center()) <= rSq;
            boolean toInside = to.distanceToSqr(d.center()) <= rSq;
            // Unlike isSealedByForeignDome, the mover's own dome counts here. A move that stays
            // wholly inside or wholly outside does not cross.
            if (fromInside != toInside) return true;
        }
        return false;
    }
}

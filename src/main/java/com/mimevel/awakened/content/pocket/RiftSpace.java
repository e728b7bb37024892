package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Access to the <b>awakened:pocket</b> "Rift Space" dimension and the teleports to and from it.
 * <p>
 * The dimension may be missing at runtime: {@link #riftLevel} returns null then, and the
 * teleports into it report failure instead of throwing.
 */
public final class RiftSpace {

    /** The Rift Space dimension id. */
    public static final ResourceKey<Level> DIMENSION =
            ResourceKey.create(Registries.DIMENSION, AwId.of("pocket"));

    /** The default spawn platform position inside Rift Space. */
    public static final BlockPos ENTRY = new BlockPos(0, 65, 0);

    /** Radius of the square platform {@link #ensurePlatform} lays (4 → 9×9). */
    private static final int PLATFORM_RADIUS = 4;

    /** Spacing between neighbouring per-player landing cells. */
    private static final int CELL_SPACING = 512;
    /** Landing cells along each axis. */
    private static final int CELLS_PER_AXIS = 2048;

    /** Keys in the player's {@link PowerData} for where they were before entering Rift Space. */
    private static final String RET_DIM = "pocketReturnDim";
    private static final String RET_X = "pocketReturnX";
    private static final String RET_Y = "pocketReturnY";
    private static final String RET_Z = "pocketReturnZ";
    private static final String RET_YAW = "pocketReturnYaw";
    private static final String RET_PITCH = "pocketReturnPitch";

    private RiftSpace() {
    }

    /** The Rift Space level, or null if there is no server or it doesn't have the dimension. */
    public static ServerLevel riftLevel(final MinecraftServer server) {
        if (server == null) return null;
        return server.getLevel(DIMENSION);
    }

    /** Whether {@code entity} is currently in Rift Space. */
    public static boolean isInRift(final Entity entity) {
        return entity.level().dimension().equals(DIMENSION);
    }

    /**
     * The per-player landing cell for {@code owner}: the UUID hash picks a cell on a
     * {@link #CELLS_PER_AXIS}² grid spaced {@link #CELL_SPACING} blocks apart.
     */
    public static BlockPos entryFor(final java.util.UUID owner) {
        // Both cell coordinates come from one hash. Owners whose hashes agree in the low 22 bits
        // share a cell.
        final int h = owner.hashCode();
        // Low 11 bits pick gx (2048 = 2^11). The largest cell coordinate is 2047 × 512 = 1,048,064
        // blocks.
        final int gx = Math.floorMod(h, CELLS_PER_AXIS);
        // The unsigned shift keeps the value non-negative, so gz comes from hash bits 11 to 21,
        // independent of gx.
        final int gz = Math.floorMod(h >>> 11, CELLS_PER_AXIS);
        return new BlockPos(gx * CELL_SPACING, ENTRY.getY(), gz * CELL_SPACING);
    }

    /**
     * Records the player's return point, then teleports them into Rift Space onto their own
     * landing cell, building its platform if needed. Returns false if Rift Space isn't available.
     */
    public static boolean enter(final ServerPlayer player) {
        final ServerLevel rift = riftLevel(player.serverLevel().getServer());
        if (rift == null) return false;

        // Must run before the teleport, while the player is still in the source dimension;
        // afterwards it would record the Rift position.
        recordReturn(player);
        final BlockPos home = entryFor(player.getUUID());
        // Lay the floor before arriving so the player doesn't land on air.
        ensurePlatform(rift, home);
        // Block center at the platform's top face: x+0.5, y, z+0.5.
        final Vec3 dest = Vec3.atBottomCenterOf(home);

        final boolean ok = teleport(player, rift, dest, player.getYRot(), player.getXRot());
        if (ok) arrivalFx(rift, dest);
        return ok;
    }

    /**
     * Returns a player to the point recorded by {@link #enter}, or to the overworld's shared
     * spawn if nothing usable was recorded.
     */
    public static boolean returnHome(final ServerPlayer player) {
        final MinecraftServer server = player.serverLevel().getServer();
        if (server == null) return false;

        // With nothing recorded, the current rotation is kept.
        final Landing landing = recordedLanding(server, PowerService.data(player), player.getYRot(), player.getXRot());
        final Vec3 from = player.position();
        // Plays at the departure point before the move. On failure a smaller burst marks where the
        // player stayed.
        Fx.burst(player.serverLevel(), ParticleTypes.PORTAL, player.getEyePosition(), 40, 0.6D, 0.4D);
        final boolean ok = teleport(player, landing.level(), landing.pos(), landing.yaw(), landing.pitch());
        if (ok) {
            arrivalFx(landing.level(), landing.pos());
        } else {
            Fx.burst(player.serverLevel(), ParticleTypes.PORTAL, from, 10, 0.4D, 0.2D);
        }
        return ok;
    }

    /**
     * Sends {@code foe} to {@code owner}'s recorded return point (or the overworld's shared spawn
     * if none), offset a little so it doesn't land on the owner.
     *
     * @param foe the entity being evicted
     * @param owner the player whose return point is used
     * @param dramatic whether to play the arrival effects at the landing spot
     * @return true iff the foe was actually teleported
     */
    public static boolean evict(final LivingEntity foe, final ServerPlayer owner, final boolean dramatic) {
        final MinecraftServer server = owner.level().getServer();
        if (server == null) return false;

        // The foe lands by the owner's return point but keeps its own rotation when none is
        // stored.
        final Landing landing = recordedLanding(server, PowerService.data(owner), foe.getYRot(), foe.getXRot());
        // Offset 2.5 on both x and z, about 3.5 blocks diagonally from the owner's return point.
        final Vec3 spot = landing.pos().add(2.5D, 0.0D, 2.5D);
        final boolean ok = teleportEntity(foe, landing.level(), spot, landing.yaw(), landing.pitch()) != null;
        if (ok && dramatic) {
            arrivalFx(landing.level(), spot);
        }
        return ok;
    }

    /** Resolves the recorded return point, or the overworld's shared spawn if none is usable. */
    private static Landing recordedLanding(final MinecraftServer server, final PowerData data, final float defYaw, final float defPitch) {
        final float yaw = data.var(RET_YAW, defYaw);
        final float pitch = data.var(RET_PITCH, defPitch);
        final String dimId = data.strVar(RET_DIM, "");
        // An empty id means nothing was recorded, and a dimension the server no longer has also
        // falls back to spawn. The 0/64/0 defaults apply only when a dimension was stored without
        // coordinates.
        if (!dimId.isEmpty()) {
            final ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimId));
            final ServerLevel dest = server.getLevel(dimension);
            if (dest != null) {
                return new Landing(dest, new Vec3(data.var(RET_X, 0.0F), data.var(RET_Y, 64.0F), data.var(RET_Z, 0.0F)), yaw, pitch);
            }
        }
        final ServerLevel overworld = server.overworld();
        return new Landing(overworld, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), yaw, pitch);
    }

    /** A teleport destination: which level, where, and the rotation to arrive facing. */
    private record Landing(ServerLevel level, Vec3 pos, float yaw, float pitch) {}

    /**
     * Sends {@code target} into Rift Space at a random spot near {@code owner}'s landing cell,
     * building the platform if needed. {@code dramatic} adds the departure and arrival effects.
     *
     * @return true iff the teleport happened; false also when Rift Space isn't available
     */
    public static boolean sendEntity(final LivingEntity target, final java.util.UUID owner, final net.minecraft.server.MinecraftServer server, final boolean dramatic) {
        final ServerLevel rift = riftLevel(server);
        if (rift == null) return false;

        final BlockPos home = entryFor(owner);
        ensurePlatform(rift, home);
        final Vec3 dest = scatteredSpot(rift, home);

        // Only valid server-side; the cast needs the target to be on a server level.
        if (dramatic) Fx.burst((ServerLevel) target.level(), ParticleTypes.PORTAL, target.getEyePosition(), 40, 0.6D, 0.4D);
        final boolean ok = teleport(target, rift, dest, target.getYRot(), target.getXRot());
        if (ok && dramatic) arrivalFx(rift, dest);
        return ok;
    }

    /** Stores the player's current dimension, position and rotation in their {@link PowerData}. */
    private static void recordReturn(final ServerPlayer player) {
        final PowerData data = PowerService.data(player);
        data.setStrVar(RET_DIM, player.serverLevel().dimension().location().toString());
        // Stored as float. Near x = 1,000,000 the float step is 0.0625, so the return point can
        // shift by up to half of that.
        data.setVar(RET_X, (float) player.getX());
        data.setVar(RET_Y, (float) player.getY());
        data.setVar(RET_Z, (float) player.getZ());
        data.setVar(RET_YAW, player.getYRot());
        data.setVar(RET_PITCH, player.getXRot());
    }

    /**
     * Lays an obsidian platform of radius {@link #PLATFORM_RADIUS} one block below {@code center},
     * with sea lanterns at the corners. Does nothing if the block under {@code center} is not air,
     * so repeated calls don't rebuild it.
     */
    public static void ensurePlatform(final ServerLevel level, final BlockPos center) {
        final BlockPos floor = center.below();
        // Only the one block under the center is checked. If it is anything but air, nothing is
        // laid, even if the rest of the platform is gone.
        if (!level.getBlockState(floor).isAir()) return; //already laid

        final BlockState core = Blocks.OBSIDIAN.defaultBlockState();
        final BlockState edge = Blocks.OBSIDIAN.defaultBlockState();
        final BlockState lamp = Blocks.SEA_LANTERN.defaultBlockState();
        final int y = floor.getY();
        for (int dx = -PLATFORM_RADIUS; dx <= PLATFORM_RADIUS; dx++)
            for (int dz = -PLATFORM_RADIUS; dz <= PLATFORM_RADIUS; dz++) {
                final BlockPos p = new BlockPos(center.getX() + dx, y, center.getZ() + dz);
                // The 9×9 square has 81 blocks; the rim is the outer ring and the four corners get
                // lanterns.
                final boolean rim = Math.abs(dx) == PLATFORM_RADIUS || Math.abs(dz) == PLATFORM_RADIUS;
                final boolean corner = Math.abs(dx) == PLATFORM_RADIUS && Math.abs(dz) == PLATFORM_RADIUS;
                level.setBlockAndUpdate(p, corner ? lamp : rim ? edge : core);
            }
    }

    /** Convenience overload for the platform at {@link #ENTRY}. */
    public static void ensurePlatform(final ServerLevel level) {
        ensurePlatform(level, ENTRY);
    }

    /** A random spot 2 to 3.5 blocks from the center of {@code center}, so arrivals don't overlap. */
    private static Vec3 scatteredSpot(final ServerLevel rift, final BlockPos center) {
        // The platform reaches 4.5 blocks from the block center, so radii of 2 to 3.5 always land
        // on it.
        final double angle = rift.random.nextDouble() * Math.PI * 2.0D;
        final double radius = 2.0D + rift.random.nextDouble() * 1.5D;
        return new Vec3(center.getX() + 0.5D + Math.cos(angle) * radius, center.getY(), center.getZ() + 0.5D + Math.sin(angle) * radius);
    }

    /** Teleports {@code entity} to {@code pos} in {@code level}; true iff it succeeded. */
    static boolean teleport(final Entity entity, final ServerLevel level, final Vec3 pos, final float yaw, final float pitch) {
        return teleportEntity(entity, level, pos, yaw, pitch) != null;
    }

    /**
     * Moves {@code entity} to {@code pos} in {@code level} via {@code changeDimension} and returns
     * the entity on the destination level, or null if the move failed.
     */
    static Entity teleportEntity(final Entity entity, final ServerLevel level, final Vec3 pos, final float yaw, final float pitch) {
        // Arrives with zero velocity. changeDimension returns null when the move fails, which
        // teleport turns into false.
        return entity.changeDimension(new DimensionTransition(level, pos, Vec3.ZERO, yaw, pitch, DimensionTransition.DO_NOTHING));
    }

    /** Portal particles and the teleport sound at an arrival point. */
    static void arrivalFx(final ServerLevel level, final Vec3 pos) {
        // Particles one block up, around the body; the sound plays at the feet.
        Fx.burst(level, ParticleTypes.PORTAL, pos.add(0, 1, 0), 60, 0.7D, 0.5D);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, pos.add(0, 1, 0), 30, 0.5D, 0.3D);
        Fx.sound(level, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5F, 0.9F);
    }
}

// Stand-in for Minecraft's ServerLevel: a server-side Level that ticks its entities, keeps saved data, "sends" particles and sends sounds to the players near.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawnPos = new BlockPos(0, FLOOR_TOP, 0);
    private float sharedSpawnAngle;
    /** Which players see each entity, as the entity tracker keeps it. */
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    /** The parts of the multipart entities in this level, by id. */
    private final Map<Integer, PartEntity<?>> parts = new HashMap<>();
    private int rainTime;
    private int clearWeatherTime;
    /** The entities as this level's chunks last saved them (each with its type id), players left out. */
    private final List<CompoundTag> savedEntities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, net.minecraft.world.level.dimension.DimensionType type, boolean solidFloor) {
        super(dimension, type, solidFloor, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    // ---- entities ----

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it; a multipart entity's parts are tracked by id, as NeoForge does. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getId()) != null || getEntity(entity.getUUID()) != null) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!super.addFreshEntity(entity)) return false;
        if (entity.isMultipartEntity()) for (PartEntity<?> part : entity.getParts()) parts.put(part.getId(), part);
        track(entity);
        return true;
    }

    /** The entity tracker: players within the entity type's tracking range (capped by the view distance) start or stop seeing it. */
    private void track(Entity entity) {
        Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
        double range = Math.min(entity.getType().clientTrackingRange(), server.getPlayerList().getViewDistance()) * 16.0;
        List<ServerPlayer> present = entity.isRemoved() || entity.level() != this ? List.of() : players();
        for (ServerPlayer player : present) {
            if (player == entity) continue;
            double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
            boolean inRange = dx * dx + dz * dz <= range * range;
            if (inRange && seen.add(player)) entity.startSeenByPlayer(player);
            else if (!inRange && seen.remove(player)) entity.stopSeenByPlayer(player);
        }
        for (ServerPlayer player : List.copyOf(seen)) {
            if (!present.contains(player)) {
                seen.remove(player);
                entity.stopSeenByPlayer(player);
            }
        }
    }

    /** The entity with this id, or else the part of a multipart entity with it (what a click on an entity names). */
    public Entity getEntityOrPart(int id) {
        Entity entity = getEntity(id);
        if (entity != null) return entity;
        PartEntity<?> part = parts.get(id);
        return part != null && getEntity(part.getParent().getId()) == part.getParent() ? part : null;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    // ---- sounds: a sound packet to each player in range ----

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, Holder.direct(sound), source, volume, pitch);
    }

    /** Sent to every player of this level but {@code except} within 16 blocks (times the volume when louder than 1). */
    @Override
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        ClientboundSoundPacket packet = new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch, getRandom().nextLong());
        for (ServerPlayer p : players()) {
            if (p != except && p.connection != null && p.distanceToSqr(x, y, z) < range * range) p.connection.send(packet);
        }
    }

    // ---- particles: nothing is drawn; the answer is who would have been sent them ----

    /** Returns how many players are within 32 blocks of the spot (those the particles would go to). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players()) {
            if (sendParticles(p, particle, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        }
        return sent;
    }

    /** True if the player is close enough to see them (32 blocks, or 512 with longDistance). */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y,
                                                             double z, int count, double dx, double dy, double dz, double speed) {
        if (player.level() != this) return false;
        double range = longDistance ? 512.0 : 32.0;
        if (player.distanceToSqr(x, y, z) >= range * range) return false;
        if (player.connection != null) player.connection.send(new ClientboundLevelParticlesPacket(particle, longDistance, x, y, z,
                (float) dx, (float) dy, (float) dz, (float) speed, count));
        return true;
    }

    /** A changed block is sent to the players in this level (flag 2), as the game's block update packet does. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        if ((flags & 2) != 0) {
            ClientboundBlockUpdatePacket packet = new ClientboundBlockUpdatePacket(pos, getBlockState(pos));
            for (ServerPlayer player : players()) if (player.connection != null) player.connection.send(packet);
        }
        return true;
    }

    // ---- saving ----

    /** Saves the level, as the server does when it stops: every entity that should be saved (players and passengers are not) into NBT, then the saved data. */
    public void save() {
        savedEntities.clear();
        for (Entity entity : getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            if (!(entity instanceof Player) && entity.shouldBeSaved() && entity.save(tag)) savedEntities.add(tag);
        }
        dataStorage.save();
    }

    /** This level of a server started again on the same world reads back what the previous one saved: its clock, its blocks, its entities (each created again from its type id and data, as a loaded chunk's are) and its saved data. */
    public void readSavedFrom(ServerLevel previous) {
        gameTime = previous.gameTime;
        dayTime = previous.dayTime;
        previous.forEachBlockSet(this::loadBlock);
        dataStorage.readSavedFrom(previous.dataStorage);
        for (CompoundTag tag : previous.savedEntities) {
            Entity entity = EntityType.loadEntityRecursive(tag.copy(), this, e -> e);
            if (entity != null) addFreshEntityWithPassengers(entity);
        }
    }

    // ---- ticking ----

    /** One game tick: time and weather move on, block entities tick, then every entity (not riding) ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        tickWeather();
        tickBlockEntities();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this || entity.isPassenger()) continue;
            tickEntity(entity);
        }
        pruneEntities();
        for (Entity entity : List.copyOf(seenBy.keySet())) {
            if (!entity.isRemoved() && entity.level() == this) continue;
            track(entity);
            seenBy.remove(entity);
        }
        for (Entity entity : getAllEntities()) {
            track(entity);
            sendMotion(entity);
        }
    }

    /** As the entity tracker does: an entity whose motion was marked (knockback, a launch) has it sent to its watchers, and a player to its own client. */
    private void sendMotion(Entity entity) {
        if (!entity.hurtMarked) return;
        entity.hurtMarked = false;
        ClientboundSetEntityMotionPacket packet = new ClientboundSetEntityMotionPacket(entity);
        if (entity instanceof ServerPlayer self && self.connection != null) self.connection.send(packet);
        for (ServerPlayer player : seenBy.getOrDefault(entity, Set.of())) {
            if (player.connection != null) player.connection.send(packet);
        }
    }

    @Override
    protected void pruneEntities() {
        super.pruneEntities();
        parts.values().removeIf(part -> getEntity(part.getParent().getId()) != part.getParent());
    }

    private void tickEntity(Entity entity) {
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
        }
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            if (!passenger.isRemoved() && passenger.getVehicle() == entity) passenger.rideTick();
        }
    }

    private void tickWeather() {
        if (raining) {
            if (rainTime > 0 && --rainTime == 0) {
                raining = false;
                thundering = false;
            }
        } else if (clearWeatherTime > 0) {
            clearWeatherTime--;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntitySnapshot()) {
            BlockEntity be = e.getValue();
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(e.getKey());
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, e.getKey(), state, be);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}

// Stand-in for Minecraft's Level: a map of block states (air, stone under y = 64), the entities in it, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    /** Solid stone fills every position below this height unless something else was put there. */
    public static final int FLOOR_TOP = 64;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean solidFloor;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, dimension == NETHER ? DimensionType.NETHER : dimension == END ? DimensionType.END : DimensionType.OVERWORLD, true, isClientSide);
    }

    /** A level of this type; without a solid floor it is air throughout until blocks are put in it (a void world). */
    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean solidFloor, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.dimensionType = dimensionType;
        this.solidFloor = solidFloor;
        DamageTypes.bootstrap(RegistryAccess.dataRegistry(Registries.DAMAGE_TYPE));
        this.damageSources = new DamageSources(registryAccess());
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        // Always Normal here, where the game reads the difficulty from the level's data.
        return Difficulty.NORMAL;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is always 0 here; the game passes the chunk's, which raises local
        // difficulty.
        return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, getMoonBrightness());
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public boolean isDay() {
        // Decided by the clock alone, even where time is fixed; the game's isDay is false where
        // time is fixed and otherwise needs a sky darkness under 4, which weather can raise.
        long t = Math.floorMod(dayTime, 24000L);
        return t < 12300L || t > 23850L;
    }

    public int getMoonPhase() {
        return (int) (Math.floorDiv(dayTime, 24000L) % 8L + 8L) % 8;
    }

    public float getMoonBrightness() {
        return Math.abs(getMoonPhase() - 4) / 4.0f;
    }

    public boolean isRaining() {
        // Plain flags here; the game compares gradual rain and thunder levels with thresholds and
        // reports thunder only in dimensions with sky light and no ceiling.
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    /** Rain falls on a position the sky can see, in a dimension with weather. */
    public boolean isRainingAt(BlockPos pos) {
        // No biome check here; the game also needs the biome's precipitation there to be rain, so
        // snowy or dry biomes give false.
        return isRaining() && dimensionType.hasSkyLight() && canSeeSky(pos);
    }

    // ---- blocks ----

    public boolean isInWorldBounds(BlockPos pos) {
        // Exactly -30,000,000 counts as outside here; the game accepts -30,000,000 up to, but not
        // including, 30,000,000.
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    @Override
    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Plain air outside the build height, where the game returns void air.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return solidFloor && pos.getY() < FLOOR_TOP ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Whether the stand-in world stands on its stone floor (a void level has none). */
    public boolean hasSolidFloor() { return solidFloor; }

    /** Flag bits as in the game (1 = update neighbours, 2 = send to clients, ...); every change is applied at once here; only the server's blocks hear of being placed and removed. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is never read: no neighbour updates run and nothing reaches clients, and onRemove
        // and onPlace always get false for isMoving, even with bit 64.
        if (!isInWorldBounds(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        blocks.put(key, state);
        long column = BlockPos.asLong(key.getX(), 0, key.getZ());
        columnTops.merge(column, key.getY(), Math::max);
        if (old.getBlock() != state.getBlock()) {
            if (!isClientSide) old.onRemove(this, key, state, false);
            BlockEntity oldEntity = blockEntities.remove(key);
            if (oldEntity != null) oldEntity.setRemoved();
            addBlockEntity(key, state);
            if (!isClientSide) state.onPlace(this, key, old, false);
        } else {
            BlockEntity be = blockEntities.get(key);
            if (be != null) be.setBlockState(state);
        }
        return true;
    }

    /** Every block put in this level (not the floor it starts with), as the game's chunk packets carry them to a client. */
    public void forEachBlockSet(java.util.function.BiConsumer<BlockPos, BlockState> action) {
        Map.copyOf(blocks).forEach(action);
    }

    /** A block read back from a saved chunk: put in place with a fresh block entity, no block hearing of it, as loading a chunk does. */
    protected void loadBlock(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        blocks.put(key, state);
        columnTops.merge(BlockPos.asLong(key.getX(), 0, key.getZ()), key.getY(), Math::max);
        addBlockEntity(key, state);
    }

    /** A fresh block entity for the block put there, when its block has one. */
    private void addBlockEntity(BlockPos key, BlockState state) {
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(key, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, here and in destroyBlock; the game puts back the position's fluid block, so
        // a waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), isMoving ? 67 : 3);
    }

    /** Breaks the block (to air); with dropBlock its item falls as an item entity. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !isClientSide) {
            // Drops one of the block's own item, with no loot table or tool, where the game drops
            // its loot through Block.dropResources.
            ItemStack stack = new ItemStack(state.getBlock());
            if (!stack.isEmpty()) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        }
        // Data is 0 here; the game sends the broken state's id for clients' particles.
        levelEvent(2001, pos, 0);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The block entities present now, as (position, block entity) pairs safe to iterate while blocks change. */
    protected List<Map.Entry<BlockPos, BlockEntity>> blockEntitySnapshot() {
        return new ArrayList<>(Map.copyOf(blockEntities).entrySet());
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** The y just above the highest block that counts for this heightmap at (x, z). */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(solidFloor ? FLOOR_TOP - 1 : getMinBuildHeight(), columnTops.getOrDefault(BlockPos.asLong(x, 0, z), Integer.MIN_VALUE));
        top = Math.min(top, getMaxBuildHeight() - 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y >= getMinBuildHeight(); y--) {
            cursor.set(x, y, z);
            if (type.isOpaque().test(getBlockState(cursor))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** Sky light is 15 where the sky is visible (in a dimension with a sky), block light is what the block itself gives off. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // No light spreads here: a covered position has sky light 0 and a torch lights only its
        // own cell, where the game's light engine spreads both.
        if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        return getBlockState(pos).getLightEmission();
    }

    public int getSkyDarken() {
        if (!dimensionType.hasSkyLight()) return 0;
        // Jumps between 0 and 11 on isDay; the game's value moves gradually with the sun's angle.
        int darken = isDay() ? 0 : 11;
        if (isThundering()) darken = Math.max(darken, 5);
        else if (isRaining()) darken = Math.max(darken, 3);
        return darken;
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = getBrightness(LightLayer.SKY, pos) - getSkyDarken();
        return Math.max(Math.max(sky, 0), getBrightness(LightLayer.BLOCK, pos));
    }

    /** Walks the blocks the ray passes through, in order, and stops at the first one the context stops at. */
    @Override
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, y, z);
        BlockState start = getBlockState(cursor);
        if (context.stopsAt(this, cursor, start)) {
            return new BlockHitResult(from, Direction.getNearest(-delta.x, -delta.y, -delta.z), cursor.immutable(), true);
        }
        if (delta.lengthSqr() < 1.0e-14) return missAt(from, to);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - (from.x - x) : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - (from.y - y) : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - (from.z - z) : from.z - z);
        while (true) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) return missAt(from, to);
            cursor.set(x, y, z);
            // Stopping blocks count as full cubes, so a slab is hit on its cell's face; the game's
            // clip tests each block's actual shape.
            if (context.stopsAt(this, cursor, getBlockState(cursor))) {
                return new BlockHitResult(from.add(delta.scale(t)), face, cursor.immutable(), false);
            }
        }
    }

    private static BlockHitResult missAt(Vec3 from, Vec3 to) {
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    /** True when no block that stops movement overlaps the box. */
    @Override
    public boolean noCollision(Entity entity, AABB box) {
        // Whole cells of motion-blocking blocks only; the game tests real collision shapes and
        // collidable entities such as boats.
        return noBlockCollision(entity, box) && worldBorder.isWithinBounds(box);
    }

    public boolean noBlockCollision(Entity entity, AABB box) {
        int x0 = Mth.floor(box.minX), y0 = Mth.floor(box.minY), z0 = Mth.floor(box.minZ);
        int x1 = Mth.ceil(box.maxX) - 1, y1 = Mth.ceil(box.maxY) - 1, z1 = Mth.ceil(box.maxZ) - 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    if (getBlockState(cursor.set(x, y, z)).blocksMotion()) return false;
                }
        return true;
    }

    // ---- entities ----

    /** Adds the entity to this level; false if it (or another with its UUID) is already here, or it was removed. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (getEntity(entity.getId()) != null || getEntity(entity.getUUID()) != null) return false;
        if (entity.level() != this) entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** The entity with this id while it is in this level. */
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e != null && isPresent(e) ? e : null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entitiesById.values()) if (isPresent(e) && e.getUUID().equals(uuid)) return e;
        return null;
    }

    private boolean isPresent(Entity e) {
        return !e.isRemoved() && e.level() == this;
    }

    /** Every entity currently in this level, in the order they were added. */
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (isPresent(e)) out.add(e);
        return out;
    }

    /** Drops entities that were removed or moved to another level. */
    protected void pruneEntities() {
        entitiesById.values().removeIf(e -> !isPresent(e));
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = test.tryCast(e);
            if (t != null && e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, null);
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player p : players()) {
            // A negative distance is squared like any other here, where the game's check takes it
            // as no limit.
            if (p.isAlive() && !p.isSpectator() && p.distanceToSqr(x, y, z) < distance * distance) return true;
        }
        return false;
    }

    /** An entity status byte for clients; with no clients attached nothing happens. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- effects: nothing is drawn or played ----

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }
}

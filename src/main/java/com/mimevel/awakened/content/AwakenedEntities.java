/*
 * Declares the mod's entity types in one deferred register under the "awakened" namespace, then
 * register hooks that register and two mod-bus listeners onto the bus. One listener attaches
 * attribute sets to the living types; the other installs spawn placement rules for five monster
 * types. The placement predicates chain: bossSurfaceAnyLight first runs surfaceAnyLight, then
 * scans a large box for any boss already present. None of the suppliers below yields a type until
 * the entity-type registry has fired.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.earth.HoverRockEntity;
import com.mimevel.awakened.content.earth.StoneConstructEntity;
import com.mimevel.awakened.content.earth.StoneMechEntity;
import com.mimevel.awakened.content.entity.ArbiterEntity;
import com.mimevel.awakened.content.entity.EnforcerEntity;
import com.mimevel.awakened.content.entity.LeviathanEntity;
import com.mimevel.awakened.content.entity.OverseerEntity;
import com.mimevel.awakened.content.entity.StalkerEntity;
import com.mimevel.awakened.content.entity.SuppressorEntity;
import com.mimevel.awakened.content.entity.archevoker.ArchEvokerCloneEntity;
import com.mimevel.awakened.content.entity.archevoker.ArchEvokerEntity;
import com.mimevel.awakened.content.entity.archevoker.EvogatorEntity;
import com.mimevel.awakened.content.entity.archevoker.VexplodeEntity;
import com.mimevel.awakened.content.entity.duelist.VarkosEntity;
import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;
import com.mimevel.awakened.content.exosavant.WarhammerThrowEntity;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.content.reaper.SoulBoltEntity;
import com.mimevel.awakened.content.scaler.GripAnchorEntity;
import com.mimevel.awakened.content.shadow.ShadowBolt;
import com.mimevel.awakened.content.shadow.ShadowShapeEntity;
import com.mimevel.awakened.content.summoning.SoulOrbEntity;
import com.mimevel.awakened.content.sun.SunOrbEntity;
import com.mimevel.awakened.content.teleporter.AfterimageEntity;
import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mimevel.awakened.content.vfx.VfxEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity type and attribute registrations.
 */
public final class AwakenedEntities {

    /**
     * Each entry's builder lambda runs only when the entity-type registry fires. Sizes are width
     * then height in blocks, and clientTrackingRange is counted in chunks, so 16 means 256 blocks.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "awakened");

    /**
     * KINETIC_CHARGE, ICE_SHARD, EXO_MISSILE and WEB_SHOT all construct KineticProjectile with
     * identical 0.25-block boxes, 4-chunk range and 10-tick updates; the only thing separating
     * them at construction is the EntityType handed to KineticProjectile::new.
     */
    public static final Supplier<EntityType<KineticProjectile>> KINETIC_CHARGE =
            ENTITIES.register("kinetic_charge", () -> EntityType.Builder
                    .<KineticProjectile>of(KineticProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("kinetic_charge"));

    public static final Supplier<EntityType<KineticProjectile>> ICE_SHARD =
            ENTITIES.register("ice_shard", () -> EntityType.Builder
                    .<KineticProjectile>of(KineticProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("ice_shard"));

    public static final Supplier<EntityType<KineticProjectile>> EXO_MISSILE =
            ENTITIES.register("exo_missile", () -> EntityType.Builder
                    .<KineticProjectile>of(KineticProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("exo_missile"));

    public static final Supplier<EntityType<KineticProjectile>> WEB_SHOT =
            ENTITIES.register("web_shot", () -> EntityType.Builder
                    .<KineticProjectile>of(KineticProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("web_shot"));

    /**
     * Syncs every 2 ticks and tracks from 8 chunks, both tighter than the 10-tick, 4-chunk
     * projectiles above.
     */
    public static final Supplier<EntityType<WarhammerThrowEntity>> EXO_WARHAMMER =
            ENTITIES.register("exo_warhammer", () -> EntityType.Builder
                    .<WarhammerThrowEntity>of(WarhammerThrowEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("exo_warhammer"));

    public static final Supplier<EntityType<ShadowBolt>> SHADOW_BOLT =
            ENTITIES.register("shadow_bolt", () -> EntityType.Builder
                    .<ShadowBolt>of(ShadowBolt::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(6)
                    .updateInterval(10)
                    .build("shadow_bolt"));

    /**
     * updateInterval(1) sends tracking updates every tick, the most frequent setting; BLOCK_FX,
     * HOVER_ROCK, SUN_ORB and GRIP_ANCHOR use it as well.
     */
    public static final Supplier<EntityType<ShadowShapeEntity>> SHADOW_SHAPE =
            ENTITIES.register("shadow_shape", () -> EntityType.Builder
                    .<ShadowShapeEntity>of(ShadowShapeEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("shadow_shape"));

    /**
     * None of the MONSTER types set updateInterval, so they keep the builder's default; each of
     * them has a matching put in registerAttributes.
     */
    public static final Supplier<EntityType<SuppressorEntity>> SUPPRESSOR =
            ENTITIES.register("suppressor", () -> EntityType.Builder
                    .<SuppressorEntity>of(SuppressorEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 1.2F)
                    .clientTrackingRange(8)
                    .build("suppressor"));

    public static final Supplier<EntityType<StalkerEntity>> STALKER =
            ENTITIES.register("stalker", () -> EntityType.Builder
                    .<StalkerEntity>of(StalkerEntity::new, MobCategory.MONSTER)
                    .sized(1.0F, 0.9F)
                    .clientTrackingRange(8)
                    .build("stalker"));

    public static final Supplier<EntityType<EnforcerEntity>> ENFORCER =
            ENTITIES.register("enforcer", () -> EntityType.Builder
                    .<EnforcerEntity>of(EnforcerEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.0F)
                    .clientTrackingRange(9)
                    .build("enforcer"));

    public static final Supplier<EntityType<OverseerEntity>> OVERSEER =
            ENTITIES.register("overseer", () -> EntityType.Builder
                    .<OverseerEntity>of(OverseerEntity::new, MobCategory.MONSTER)
                    .sized(1.6F, 3.7F)
                    .clientTrackingRange(10)
                    .build("overseer"));

    public static final Supplier<EntityType<ArbiterEntity>> ARBITER =
            ENTITIES.register("arbiter", () -> EntityType.Builder
                    .<ArbiterEntity>of(ArbiterEntity::new, MobCategory.MONSTER)
                    .sized(1.8F, 4.4F)
                    .clientTrackingRange(12)
                    .build("arbiter"));

    /**
     * fireImmune stops fire damage for the type; LEVIATHAN, SENTINEL and VARKOS are the only types
     * here that set it.
     */
    public static final Supplier<EntityType<LeviathanEntity>> LEVIATHAN =
            ENTITIES.register("leviathan", () -> EntityType.Builder
                    .<LeviathanEntity>of(LeviathanEntity::new, MobCategory.MONSTER)
                    .sized(4.8F, 9.0F)
                    .clientTrackingRange(16)
                    .fireImmune()
                    .build("leviathan"));

    public static final Supplier<EntityType<SentinelEntity>> SENTINEL =
            ENTITIES.register("sentinel", () -> EntityType.Builder
                    .<SentinelEntity>of(SentinelEntity::new, MobCategory.MONSTER)
                    .sized(2.4F, 7.2F)
                    .clientTrackingRange(16)
                    .fireImmune()
                    .build("sentinel"));

    public static final Supplier<EntityType<VarkosEntity>> VARKOS =
            ENTITIES.register("varkos", () -> EntityType.Builder
                    .<VarkosEntity>of(VarkosEntity::new, MobCategory.MONSTER)
                    .sized(1.08F, 3.31F)
                    .clientTrackingRange(10)
                    .fireImmune()
                    .build("varkos"));

    /**
     * ARCHEVOKER and ARCHEVOKER_CLONE share the same 0.9 × 2.5 box and 12-chunk range, so their
     * collision and visibility match.
     */
    public static final Supplier<EntityType<ArchEvokerEntity>> ARCHEVOKER =
            ENTITIES.register("archevoker", () -> EntityType.Builder
                    .<ArchEvokerEntity>of(ArchEvokerEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.5F)
                    .clientTrackingRange(12)
                    .build("archevoker"));

    public static final Supplier<EntityType<ArchEvokerCloneEntity>> ARCHEVOKER_CLONE =
            ENTITIES.register("archevoker_clone", () -> EntityType.Builder
                    .<ArchEvokerCloneEntity>of(ArchEvokerCloneEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.5F)
                    .clientTrackingRange(12)
                    .build("archevoker_clone"));

    public static final Supplier<EntityType<EvogatorEntity>> EVOGATOR =
            ENTITIES.register("evogator", () -> EntityType.Builder
                    .<EvogatorEntity>of(EvogatorEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 0.85F)
                    .clientTrackingRange(10)
                    .build("evogator"));

    public static final Supplier<EntityType<VexplodeEntity>> VEXPLODE =
            ENTITIES.register("vexplode", () -> EntityType.Builder
                    .<VexplodeEntity>of(VexplodeEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("vexplode"));

    public static final Supplier<EntityType<SoulOrbEntity>> SOUL_ORB =
            ENTITIES.register("soul_orb", () -> EntityType.Builder
                    .<SoulOrbEntity>of(SoulOrbEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(8)
                    .updateInterval(4)
                    .build("soul_orb"));

    public static final Supplier<EntityType<SoulBoltEntity>> SOUL_BOLT =
            ENTITIES.register("soul_bolt", () -> EntityType.Builder
                    .<SoulBoltEntity>of(SoulBoltEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(6)
                    .updateInterval(2)
                    .build("soul_bolt"));

    /**
     * With updateInterval(Integer.MAX_VALUE), the server's periodic tracking updates practically
     * never recur after the spawn packet; STONE_CONSTRUCT and AFTERIMAGE use the same value.
     */
    public static final Supplier<EntityType<VfxEntity>> VFX =
            ENTITIES.register("vfx", () -> EntityType.Builder
                    .<VfxEntity>of(VfxEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(16)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("vfx"));

    public static final Supplier<EntityType<BlockFxEntity>> BLOCK_FX =
            ENTITIES.register("block_fx", () -> EntityType.Builder
                    .<BlockFxEntity>of(BlockFxEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("block_fx"));

    public static final Supplier<EntityType<StoneConstructEntity>> STONE_CONSTRUCT =
            ENTITIES.register("stone_construct", () -> EntityType.Builder
                    .<StoneConstructEntity>of(StoneConstructEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(10)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("stone_construct"));

    public static final Supplier<EntityType<HoverRockEntity>> HOVER_ROCK =
            ENTITIES.register("hover_rock", () -> EntityType.Builder
                    .<HoverRockEntity>of(HoverRockEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build("hover_rock"));

    public static final Supplier<EntityType<StoneMechEntity>> STONE_MECH =
            ENTITIES.register("stone_mech", () -> EntityType.Builder
                    .<StoneMechEntity>of(StoneMechEntity::new, MobCategory.MONSTER)
                    .sized(1.8F, 3.2F)
                    .clientTrackingRange(12)
                    .build("stone_mech"));

    /**
     * AFTERIMAGE has the widest tracking range here, 24 chunks (384 blocks), and a player-sized
     * 0.6 × 1.8 box.
     */
    public static final Supplier<EntityType<AfterimageEntity>> AFTERIMAGE =
            ENTITIES.register("afterimage", () -> EntityType.Builder
                    .<AfterimageEntity>of(AfterimageEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(24)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("afterimage"));

    public static final Supplier<EntityType<SunOrbEntity>> SUN_ORB =
            ENTITIES.register("sun_orb", () -> EntityType.Builder
                    .<SunOrbEntity>of(SunOrbEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(20)
                    .updateInterval(1)
                    .build("sun_orb"));

    public static final Supplier<EntityType<GripAnchorEntity>> GRIP_ANCHOR =
            ENTITIES.register("grip_anchor", () -> EntityType.Builder
                    .<GripAnchorEntity>of(GripAnchorEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("grip_anchor"));

    private AwakenedEntities() {}

    /**
     * Call this once, with the mod event bus: DeferredRegister refuses a second bus, and both the
     * attribute and placement events are mod-bus events.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        // Both events fire after the entity-type registry is filled, which is why the handlers can
        // call get() on the suppliers.
        modEventBus.addListener(AwakenedEntities::registerAttributes);
        modEventBus.addListener(AwakenedEntities::registerSpawnPlacements);
    }

    /**
     * Covers the twelve MONSTER types plus VEXPLODE. Attribute entries are keyed by type, not by
     * MobCategory, so any new living type needs its own put line here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(SUPPRESSOR.get(), SuppressorEntity.createAttributes().build());
        event.put(STALKER.get(), StalkerEntity.createAttributes().build());
        event.put(ENFORCER.get(), EnforcerEntity.createAttributes().build());
        event.put(OVERSEER.get(), OverseerEntity.createAttributes().build());
        event.put(ARBITER.get(), ArbiterEntity.createAttributes().build());
        event.put(LEVIATHAN.get(), LeviathanEntity.createAttributes().build());
        event.put(SENTINEL.get(), SentinelEntity.createAttributes().build());
        event.put(VARKOS.get(), VarkosEntity.createAttributes().build());
        event.put(ARCHEVOKER.get(), ArchEvokerEntity.createAttributes().build());
        event.put(ARCHEVOKER_CLONE.get(), ArchEvokerCloneEntity.createAttributes().build());
        event.put(EVOGATOR.get(), EvogatorEntity.createAttributes().build());
        // VEXPLODE is registered with MobCategory.MISC yet still receives an attribute set.
        event.put(VEXPLODE.get(), VexplodeEntity.createAttributes().build());
        event.put(STONE_MECH.get(), StoneMechEntity.createAttributes().build());
    }

    /** Awakened spawn on the surface at any light level where the sky is visible —
     *  replaces the default spawn placement rules for these types. */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement already registered for the type. SUPPRESSOR, STALKER and
        // ENFORCER get the plain surface rule. Types not listed in this method, including
        // LEVIATHAN, SENTINEL and VARKOS, get no placement from here.
        event.register(SUPPRESSOR.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AwakenedEntities::surfaceAnyLight,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(STALKER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AwakenedEntities::surfaceAnyLight,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ENFORCER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AwakenedEntities::surfaceAnyLight,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // bosses additionally require that no other boss is nearby
        event.register(OVERSEER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AwakenedEntities::bossSurfaceAnyLight,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Like OVERSEER, ARBITER uses the boss rule, so its spawn is refused while any boss stands
        // inside the box scanned by bossSurfaceAnyLight.
        event.register(ARBITER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AwakenedEntities::bossSurfaceAnyLight,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Boss spawn rule: surface-exposed AND no other boss within 128 blocks horizontally
     *  (64 vertically). */
    private static final int BOSS_CAP_RADIUS = 128;

    /**
     * Example: a spawn attempt at (100, 70, -50) scans x -28..228, y 6..134 and z -178..78. Any
     * Mob in that box that is an AwakenedThreat reporting isBoss() vetoes the spawn.
     */
    private static <T extends net.minecraft.world.entity.monster.Monster> boolean bossSurfaceAnyLight(
            EntityType<T> type, net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.entity.MobSpawnType reason, BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // The surface checks run first, so the large entity scan only happens for positions that
        // already qualify.
        if (!surfaceAnyLight(type, level, reason, pos, random)) return false;
        // The box is 256 blocks wide on x and z but only 128 tall. Its bounds come from integer
        // block coordinates, so it is centred on the block's corner, half a block off its centre.
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
                pos.getX() - BOSS_CAP_RADIUS, pos.getY() - 64, pos.getZ() - BOSS_CAP_RADIUS,
                pos.getX() + BOSS_CAP_RADIUS, pos.getY() + 64, pos.getZ() + BOSS_CAP_RADIUS);
        // Only Mob instances are collected. Vanilla or non-boss mobs never block the spawn, and an
        // empty list returns true.
        return level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, area,
                m -> m instanceof com.mimevel.awakened.core.AwakenedThreat t && t.isBoss()).isEmpty();
    }

    /** Surface check with any light level that can see the sky. */
    private static <T extends net.minecraft.world.entity.monster.Monster> boolean surfaceAnyLight(
            EntityType<T> type, net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.entity.MobSpawnType reason, BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // This vanilla rule has no darkness requirement. It still rejects peaceful difficulty and
        // unsuitable ground, but not bright light.
        if (!net.minecraft.world.entity.monster.Monster.checkAnyLightMonsterSpawnRules(
                type, level, reason, pos, random)) return false;
        // canSeeSky rejects positions with a sky-blocking block overhead, so caves and roofed
        // spots fail before the height comparison.
        if (!level.canSeeSky(pos)) return false;
        // the spawn position may lie at most one block below the heightmap surface
        int surface = level.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.getX(), pos.getZ());
        // Example: if the topmost motion-blocking non-leaf block sits at y 63, getHeight returns
        // 64. Positions at y 63 and 64 pass, and y 62 fails.
        return pos.getY() >= surface - 1;
    }
}

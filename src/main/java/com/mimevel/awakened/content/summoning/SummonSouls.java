package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.data.AwakenedAttachments;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.phys.Vec3;

/**
 * Soul rules: which mobs are <em>trophies</em>, per-type caps, minion limits, summon costs,
 * and the mob→soul conversion for ordinary kills.
 *
 * <p>The per-type cap scales with the owner's Summoning mastery level: the base cap is
 * {@link #BASE_CAP} at level 0, with {@link #CAP_PER_LEVEL} more each level, clamped to
 * {@link #MAX_CAP}. The live-minion limit grows twice as fast above
 * {@link #FAST_GROWTH_LEVEL}.
 */
public final class SummonSouls {
    private SummonSouls() {
    }

    /** Boss mobs given trophy treatment. */
    private static final Set<EntityType<?>> TROPHY_TYPES = Set.of(
            EntityType.ENDER_DRAGON);

    /** Per-type cap at mastery level 0. */
    private static final int BASE_CAP = 6;

    /** Cap growth per mastery level — +10 per level, so level 1 = 16. */
    private static final int CAP_PER_LEVEL = 10;

    /** Hard upper bound on the per-type cap, regardless of mastery level. */
    public static final int MAX_CAP = 100;

    /** Mastery level above which the live-minion limit grows by two per level. */
    private static final int FAST_GROWTH_LEVEL = 6;

    /**
     * Health-based summon stamina cost, so very tanky mobs cost more to summon.
     */
    private static final int SUMMON_COST_MIN = 2;
    private static final int SUMMON_COST_MAX = 24;
    private static final double SUMMON_COST_PER_HEALTH = 0.06;

    /** True if the soul type is a trophy type. */
    public static boolean isTrophy(String soulType) {
        return TROPHY_TYPES.contains(type(soulType));
    }

    /** Current per-type soul cap for {@code player}, based on Summoning mastery. */
    public static int cap(ServerPlayer player) {
        return capForLevel(AwakenedAttachments.get(player).masteryLevel());
    }

    /** Max live minions for {@code player}, based on Summoning mastery. */
    public static int maxMinions(ServerPlayer player) {
        return maxMinionsForLevel(AwakenedAttachments.get(player).masteryLevel());
    }

    /** Max live minions at a mastery level. Kept separate from the soul-bank cap. */
    public static int maxMinionsForLevel(int masteryLevel) {
        // Levels below 1 count as 1. Examples: level 0 or 1 gives 1, level 6 gives 6, level 7
        // gives 8, level 10 gives 14.
        int level = Math.max(1, masteryLevel);
        if (level <= FAST_GROWTH_LEVEL) {
            return level;
        }
        return FAST_GROWTH_LEVEL + (level - FAST_GROWTH_LEVEL) * 2;
    }

    /**
     * The soul cap at a given mastery level: {@code BASE_CAP + level * CAP_PER_LEVEL},
     * clamped to {@link #MAX_CAP}. Pure — not tied to a player.
     */
    public static int capForLevel(int masteryLevel) {
        // Level 0 gives 6, level 1 gives 16, level 9 gives 96, and level 10 would give 106, which
        // clamps to 100.
        return Math.min(MAX_CAP, BASE_CAP + masteryLevel * CAP_PER_LEVEL);
    }

    /** Stamina cost to summon one minion of this soul type. */
    public static int summonCost(String soulType) {
        return summonCost(type(soulType));
    }

    /** Stamina cost for an entity type, clamped to a fixed range. */
    public static int summonCost(EntityType<?> type) {
        // 20 health costs round(2 + 1.2) = 3, 200 health costs 14, and 400 health costs 26, which
        // clamps to 24. Types with no health data cost 2.
        int cost = (int) Math.round(SUMMON_COST_MIN + SUMMON_COST_PER_HEALTH * defaultMaxHealth(type));
        return Mth.clamp(cost, SUMMON_COST_MIN, SUMMON_COST_MAX);
    }

    /** Human-readable possible summon-cost range for UI surfaces without a selected soul. */
    public static String costRangeLabel() {
        return SUMMON_COST_MIN + "-" + SUMMON_COST_MAX;
    }

    /**
     * A null type, or one without default attributes, counts as 0 health, so its cost falls to the
     * minimum.
     */
    private static double defaultMaxHealth(EntityType<?> type) {
        if (type == null || !DefaultAttributes.hasSupplier(type)) {
            return 0.0;
        }
        // The cast relies on the hasSupplier check above.
        @SuppressWarnings("unchecked")
        EntityType<? extends LivingEntity> living = (EntityType<? extends LivingEntity>)type;
        AttributeSupplier attrs = DefaultAttributes.getSupplier(living);
        return attrs.hasAttribute(Attributes.MAX_HEALTH)
                ? attrs.getBaseValue(Attributes.MAX_HEALTH)
                : 0.0;
    }

    /** Soul-type key for an entity, e.g. {@code "minecraft:zombie"}. */
    public static String typeId(LivingEntity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
    }

    /** Resolve a soul-type key back to its {@link EntityType}, or null if unknown. */
    public static EntityType<?> type(String soulType) {
        // tryParse yields null for malformed keys. containsKey is needed because the entity-type
        // registry returns its default entry for unknown ids instead of null.
        ResourceLocation id = ResourceLocation.tryParse(soulType);
        if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return BuiltInRegistries.ENTITY_TYPE.get(id);
        }
        return null;
    }

    /** A display name for a soul-type key (the type's description, or the raw key). */
    public static Component displayName(String soulType) {
        EntityType<?> type = type(soulType);
        // Unknown keys still display, as the raw key text.
        return type != null ? type.getDescription() : Component.literal(soulType);
    }

    /** True if {@code victim} is a mob that is not itself a minion. */
    public static boolean harvestable(LivingEntity victim) {
        // Minions are excluded, so killing a summon never drops a soul.
        return victim instanceof Mob
                && !SummonAttachments.minion(victim).isMinion();
    }

    /**
     * Spawn a {@link SoulOrbEntity} for {@code victim}, credited to {@code owner}, where it
     * stands.
     */
    public static void dropSoul(ServerLevel level, LivingEntity victim, UUID owner) {
        SoulOrbEntity orb = new SoulOrbEntity(AwakenedEntities.SOUL_ORB.get(), level);
        // The orb appears at the victim's mid-height, not at its feet.
        Vec3 at = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
        orb.setPos(at.x, at.y, at.z);
        orb.setDeltaMovement(0, 0.2, 0); // little "heave" away from the corpse
        orb.configure(owner, typeId(victim));
        level.addFreshEntity(orb);
    }
}

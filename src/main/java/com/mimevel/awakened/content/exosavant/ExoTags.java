package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.Dmg;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * TAGGED ENEMIES — foes the Exosavant has MARKED. Tags expire after {@link #TAG_LIFETIME_TICKS};
 * the tagger's hits on a tagged foe deal a bonus.
 * <p>The TTL set and its pruning live in {@link ExpiringTargetSet}; this class is just domain rules:
 * which targets are taggable/hostile, what counts as the aimed target, and how the tagged-target
 * damage bonus is applied.
 */
public final class ExoTags {
    public static final int TAG_LIFETIME_TICKS = 180; // 9s
    /** Reach limit handed to the tag set. */
    static final double MAX_TAG_DISTANCE = 56.0;

    /**
     * Utility holder; never instantiated.
     */
    private ExoTags() {}

    /** The targeting FORGIVENESS cone, as a DOT threshold — written in DEGREES and converted once. */
    public static final double IN_VIEW_COS = Math.cos(Math.toRadians(25.0));
    /** Margin where two aims read as equal — when several foes sit inside the cone, the BEST-aimed one
     *  still wins outright; only near-ties fall back to nearest-you. */
    private static final double AIM_TIE_EPS = 1e-4;
    /** 35% of the struck hit, re-dealt as magic damage. */
    private static final float TAGGED_BONUS_FRACTION = 0.35f;

    /**
     * One shared set for all players. Entries are scoped per tagger.
     */
    private static final ExpiringTargetSet TAGS = new ExpiringTargetSet(MAX_TAG_DISTANCE);

    /** Whether {@code target} can be tagged at all — a living, attackable, un-allied entity other than
     *  the owner. */
    public static boolean taggable(Entity target, ServerPlayer owner) {
        return target instanceof LivingEntity living
                && living.isAlive() && living.attackable() && living != owner && !living.isAlliedTo(owner);
    }

    /** A THREAT — a hostile mob ({@link Enemy}) or a player. Self excluded. */
    public static boolean isHostileThreat(Entity candidate, ServerPlayer self) {
        return candidate != self && (candidate instanceof Enemy || candidate instanceof Player);
    }

    public static void tag(ServerPlayer player, LivingEntity target) {
        // Tagging again is handed to the set with a fresh lifetime. Untaggable targets are ignored
        // silently.
        if (player == null || target == null || target == player || !taggable(target, player)) return;
        TAGS.add(player, target, TAG_LIFETIME_TICKS);
    }

    public static boolean isTagged(ServerPlayer player, Entity target) {
        return TAGS.contains(player, target);
    }

    public static List<LivingEntity> tagged(ServerPlayer player) {
        return TAGS.live(player);
    }

    /** The tagged foe you are best ON TARGET for: within the {@link #IN_VIEW_COS} cone, most
     *  aim-aligned leads, nearest breaks (near-)ties; tagged but entirely off your aim = null. */
    public static LivingEntity primaryTarget(ServerPlayer player) {
        return selectPrimary(player.getEyePosition(), player.getLookAngle(), tagged(player));
    }

    /** The aim/nearest rule itself, split from {@link #primaryTarget} so it works on arbitrary eyes,
     *  looks and foe positions. */
    public static LivingEntity selectPrimary(Vec3 eye, Vec3 look, Iterable<? extends LivingEntity> candidates) {
        LivingEntity best = null;
        // Starts at the lowest value, so the first in-cone foe is always taken.
        double bestDot = -Double.MAX_VALUE;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity foe : candidates) {
            Vec3 to = foe.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            // Returned before normalizing, which avoids dividing by a near-zero length.
            if (dist < 0.001) return foe; // standing inside it: trivially on target
            // Equals the cosine of the aim angle only if look is a unit vector.
            double dot = to.scale(1.0 / dist).dot(look);
            if (dot < IN_VIEW_COS) continue;            // off your aim entirely
            // Dots of 0.95000 and 0.94995 are within the margin, so the nearer foe wins; 0.95
            // against 0.93 goes to the better aim regardless of distance.
            if (dot > bestDot + AIM_TIE_EPS || (dot > bestDot - AIM_TIE_EPS && dist < bestDist)) {
                bestDot = dot; bestDist = dist; best = foe;
            }
        }
        return best;
    }

    /** Bonus magic damage from {@code owner} to a {@code victim} that {@code owner} has tagged:
     *  {@link #TAGGED_BONUS_FRACTION} of {@code baseDamage}. */
    public static void applyTaggedBonus(ServerPlayer owner, LivingEntity victim, ServerLevel owLevel,
                                        float baseDamage) {
        if (!isTagged(owner, victim)) return;
        // A 10-damage hit adds 3.5 magic damage.
        float bonus = baseDamage * TAGGED_BONUS_FRACTION;
        // Zero or negative base damage deals no bonus.
        if (bonus <= 0f) return;
        Dmg.hurtRapid(victim, owLevel,
                Dmg.by(owner, DamageTypes.MAGIC), bonus);
    }

    /** Prunes expired tags. */
    public static void tick(ServerPlayer player) {
        TAGS.prune(player);
    }

    public static void clear(ServerPlayer player) {
        TAGS.clear(player);
    }
}

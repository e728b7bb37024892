package com.mimevel.awakened.core.skill;

import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.SkillData;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Core authority for the character leveling and stat-allocation system.
 *
 * <p>Responsible for:
 * <ul>
 *   <li>awarding character XP and handling level-ups (points + feedback);</li>
 *   <li>allocating / re-specifying stat points and clamping them to
 *       server-authoritative per-stat maximums; and</li>
 *   <li>applying skill allocations into Minecraft's attribute modifier system
 *       (MAX_HEALTH) and the values consumed by {@link com.mimevel.awakened.core.stamina.StaminaSystem}.</li>
 * </ul>
 *
 * <p>Activity rewards are wired in by calling {@link #award} from their event listeners.
 * This class only owns the progression logic itself.
 */
public final class SkillSystem {

    // XP reward amounts the gameplay hooks should pass to award(). Kept as documented
    // constants so callers don't scatter magic numbers.
    public static final double XP_PER_MASTERY_POINT = 1.0;
    public static final double XP_MASTERY_LEVEL = 25.0;
    public static final double XP_AWAKEN = 50.0;
    public static final double XP_BOSS = 200.0;

    private static final ResourceLocation HEALTH_MODIFIER_ID = AwId.of("skill_max_health");

    private SkillSystem() {
    }

    public static SkillData data(ServerPlayer player) {
        return AwakenedAttachments.skill(player);
    }

    /** Unspent stat points available to allocate. */
    public static int availablePoints(SkillData data) {
        // Floors at zero when spent points exceed earned ones, e.g. after setLevel lowers the
        // level.
        return Math.max(0, SkillFormula.pointsForLevel(data.level()) - data.totalSpent());
    }

    /**
     * Awards character experience, levels the player up if the bar fills (granting points
     * and notifying), and pushes the new state to the client. Safe to call for any activity
     * the gameplay wiring chooses to reward.
     */
    public static void award(ServerPlayer player, double amount) {
        // Zero or negative amounts are ignored, so award can never remove XP.
        if (amount <= 0) return;
        SkillData data = data(player);
        int before = data.level();
        data.addXp(amount);

        // Multiple level-ups if a large award carried through several thresholds.
        while (data.xp() >= SkillFormula.xpForNext(data.level())) {
            // Excess XP past the threshold, e.g. 290 XP at level 1 gives a carry of 190.
            double carry = data.xp() - SkillFormula.xpForNext(data.level());
            data.levelUp(carry);
        }

        // Several level-ups from one award produce one sound and one message covering the whole
        // jump.
        if (data.level() > before) {
            onLevelUp(player, before, data.level());
        }

        // Syncs even without a level-up so the client XP bar reflects the new amount.
        PowerService.syncSkill(player);
    }

    private static void onLevelUp(ServerPlayer player, int fromLevel, int toLevel) {
        // A null player argument sends the sound to everyone nearby, including this player.
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 0.8F);
        // Points earned across the jump, e.g. going from level 3 to level 5 gains 2.
        int gained = SkillFormula.pointsForLevel(toLevel) - SkillFormula.pointsForLevel(fromLevel);
        player.displayClientMessage(Component.translatable(
                        "awakened.skill.levelup", toLevel, gained)
                .withStyle(ChatFormatting.GREEN), false);
        Awakened.LOGGER.debug("Player {} reached character level {}.", player.getName().getString(), toLevel);
    }

    /**
     * Applies a client-requested stat-allocation mutation. A non-negative {@code statId} adds
     * {@code delta} to that stat; a negative {@code statId} refunds every stat (full respec).
     * Validated server-side with bounds and point-budget enforcement.
     */
    public static void handleAllocate(ServerPlayer player, int statId, int delta) {
        if (player == null) return;
        // Any negative id is a full respec and delta is ignored.
        if (statId < 0) { respec(player); return; }
        Stat stat = Stat.byId(statId);
        // Unknown stat ids are ignored without any reply.
        if (stat != null) allocate(player, stat, delta);
    }

    /**
     * Adds or removes allocated points on one stat, bounded by the per-stat maximum and the
     * unspent point budget. Returns false when the operation is invalid (e.g. no
     * points left, or it would push the stat below zero).
     */
    public static boolean allocate(ServerPlayer player, Stat stat, int delta) {
        SkillData data = data(player);
        int next = data.points(stat) + delta;
        // Keeps the stat within 0..maxPoints, whatever the sign of delta.
        if (next < 0 || next > stat.maxPoints()) return false;
        // Only increases are charged against the budget, so refunds are allowed as long as the
        // stat stays at or above zero.
        if (delta > 0 && availablePoints(data) < delta) return false;
        data.setPoints(stat, next);
        onStatsChanged(player);
        return true;
    }

    /** Refunds every allocated point (full character respec). */
    public static void respec(ServerPlayer player) {
        data(player).clearAllocations();
        onStatsChanged(player);
    }

    /** Sets level/xp directly. */
    public static void setLevel(ServerPlayer player, int level, double xp) {
        data(player).set(level, xp);
        onStatsChanged(player);
    }

    /** Full character wipe of level, allocations and XP. */
    public static void resetCharacter(ServerPlayer player) {
        data(player).reset();
        onStatsChanged(player);
    }

    private static void onStatsChanged(ServerPlayer player) {
        // Attributes go first so health is clamped before anything is synced.
        applyAttributes(player);
        // Clamp current stamina to the (possibly lowered) allocation-driven maximum.
        float max = StaminaSystem.max(player);
        // The maximum includes relic and power bonuses, so stamina is only cut when it exceeds the
        // full effective cap.
        if (PowerService.data(player).stamina() > max) {
            PowerService.data(player).setStamina(max);
        }
        PowerService.sync(player);
        PowerService.syncSkill(player);
    }

    /**
     * Re-applies the skill-derived MAX_HEALTH modifier so it matches the saved data, and
     * clamps current health to the resulting maximum.
     */
    public static void applyAttributes(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        // Removed first so repeated calls replace the modifier instead of stacking it.
        health.removeModifier(HEALTH_MODIFIER_ID);
        float bonus = data(player).bonus(Stat.MAX_HEALTH);
        // A bonus of zero leaves no modifier at all; transient modifiers are not written to save
        // data, so the bonus exists only while reapplied.
        if (bonus > 0) {
            health.addTransientModifier(new AttributeModifier(
                    HEALTH_MODIFIER_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
        // Lowering max health does not lower current health by itself.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }
}

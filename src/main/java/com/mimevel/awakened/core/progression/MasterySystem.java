package com.mimevel.awakened.core.progression;

import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.MasteryData;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.skill.SkillSystem;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The earning engine for power Mastery: awards Mastery Progress for
 * deliberate outcomes and advances the level on threshold.
 *
 * <ul>
 *   <li><strong>No passive/idle gain.</strong> Progress is only granted by {@link #award},
 *       {@link #awardUse} and {@link #grant}. There is no tick-based award.</li>
 *   <li><strong>Outcome, not spam.</strong> A per-reason cooldown rejects rapid-fire awards.</li>
 *   <li><strong>Diminishing returns.</strong> Repeating the <em>same</em> reason decays its
 *       own per-award value, recovering over time.</li>
 * </ul>
 */
public final class MasterySystem {

    /**
     * Minimum ticks between awards of each reason: the anti-spam layer. Per-reason: a player
     * may gain from different outcome types at different cadences.
     */
    private static final Map<MasteryReason, Integer> COOLDOWN_TICKS = new EnumMap<>(Map.of(
            MasteryReason.HIT, 4,                  // 5/sec
            MasteryReason.KILL, 0,                 // no cooldown
            MasteryReason.SURVIVAL, 100,          // 1 per 5 s
            MasteryReason.USE, 20));              // 1/sec

    /**
     * Ticks of recovery per unit of recent weight for diminishing returns.
     * A player who spent 60 awards "recently" needs 60x{@value} ticks of rest before the weight clears.
     */
    private static final double DECAY_WINDOW_TICKS = 200.0;

    /** gameTime of the last award per player, per reason: the cooldown/anti-spam record. */
    private static final Map<UUID, EnumMap<MasteryReason, Long>> LAST_AWARD = new ConcurrentHashMap<>();

    /** Accumulated recent weight per player, per reason: the diminishing-returns record. */
    private static final Map<UUID, EnumMap<MasteryReason, Double>> RECENT = new ConcurrentHashMap<>();

    private MasterySystem() {}

    /**
     * Awards Mastery Progress to the player's active power for a deliberate outcome
     * of the given reason, plus character XP and quest progress. No-op if the player has no
     * power or the per-reason cooldown has not yet elapsed. Repeating the same reason in a
     * burst is diminished.
     */
    public static void award(ServerPlayer player, MasteryReason reason) {
        awardInternal(player, reason, true, true);
    }

    /** Mastery-only {@code USE} award: no character XP, no quest feed. */
    public static void awardUse(ServerPlayer player) {
        awardInternal(player, MasteryReason.USE, false, false);
    }

    private static void awardInternal(ServerPlayer player, MasteryReason reason, boolean grantCharacterXp, boolean feedQuests) {
        PowerData data = PowerService.data(player);
        if (!data.hasPower()) return;

        long now = player.serverLevel().getGameTime();
        UUID id = player.getUUID();

        // Anti-spam: reject the award entirely while the per-reason cooldown is active.
        EnumMap<MasteryReason, Long> last = LAST_AWARD.computeIfAbsent(id, k -> new EnumMap<>(MasteryReason.class));
        // Long.MIN_VALUE marks a reason never awarded. It must be checked before subtracting,
        // because now - Long.MIN_VALUE would overflow.
        long lastTime = last.getOrDefault(reason, Long.MIN_VALUE);
        // KILL has a 0 cooldown, so it is never rejected here. A rejected call changes no record,
        // so spam cannot extend the cooldown.
        if (lastTime != Long.MIN_VALUE && now - lastTime < COOLDOWN_TICKS.getOrDefault(reason, 0)) return;

        // Diminishing returns: decay this reason's recent weight by elapsed time, then weight this
        // award 1 / (1 + recent). Repetition raises the weight; idle time clears it.
        EnumMap<MasteryReason, Double> recentMap = RECENT.computeIfAbsent(id, k -> new EnumMap<>(MasteryReason.class));
        double recent = recentMap.getOrDefault(reason, 0.0);
        if (lastTime != Long.MIN_VALUE) {
            // Elapsed ticks pay down the weight at 1 per 200 ticks. A weight of 3 is 2.5 after 100
            // ticks, giving a factor of 1 / 3.5.
            recent = Math.max(0.0, recent - (now - lastTime) / DECAY_WINDOW_TICKS);
        }
        // The first award gets 1.0. A HIT repeated after 4 ticks has a weight of 1 - 0.02 = 0.98,
        // so its factor is about 0.505 and it earns about 2.02 points.
        double factor = 1.0 / (1.0 + recent);

        last.put(reason, now);
        // The decayed weight is stored plus this award, so the next call decays from the time
        // recorded just above.
        recentMap.put(reason, recent + 1.0);

        double points = reason.basePoints() * factor;

        applyProgress(player, data, points);

        if (grantCharacterXp) {
            // Character XP equals the diminished Mastery points, not the base value.
            SkillSystem.award(player, points * 1.0);
        }
        if (feedQuests) {
            QuestSystem.onOutcome(player, reason);
        }
    }

    /**
     * Grants raw Mastery Progress bypassing the reason-based cooldown, factor,
     * and recency tracking. No-op without a power or for non-positive points.
     */
    public static void grant(ServerPlayer player, double points) {
        PowerData data = PowerService.data(player);
        // This skips the cooldown and recency records entirely, so grants never reduce later
        // awards.
        if (!data.hasPower() || points <= 0.0) return;

        applyProgress(player, data, points);
    }

    /**
     * Common mastery progress application: adds progress, resolves level-ups, fires
     * quest hooks, and syncs. Does NOT apply factor or cooldown; callers handle those.
     */
    private static void applyProgress(ServerPlayer player, PowerData data, double points) {
        MasteryData mastery = data.currentMastery();
        int beforeLevel = mastery.level();
        mastery.addProgress(points);

        // Resolve level-ups (defensive loop; one level is typical).
        while (mastery.progress() >= MasteryFormula.progressForNext(mastery.level())) {
            double carry = mastery.progress() - MasteryFormula.progressForNext(mastery.level());
            mastery.levelUp(carry);
        }

        // A multi-level jump fires one level-up and one quest hook, both with the final level.
        if (mastery.level() > beforeLevel) {
            onLevelUp(player, data, beforeLevel, mastery.level());
            QuestSystem.onMasteryLevel(player, mastery.level());
        }

        // Syncs on every award, even when no level was gained, so progress bars stay current.
        PowerService.sync(player);
    }

    /** Server-side feedback and logging when (possibly several) Mastery levels are gained. */
    private static void onLevelUp(ServerPlayer player, PowerData data, int fromLevel, int toLevel) {
        // Only the final level is recorded, not each level passed through.
        AwakenedAttachments.progress(player).recordMastery(toLevel);

        // Character XP reward per gained level.
        SkillSystem.award(player, 25.0 * (toLevel - fromLevel));

        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.4f);
        player.displayClientMessage(Component.translatable("awakened.mastery.levelup", toLevel), true);
        Awakened.LOGGER.debug("Player {} reached mastery level {}.", player.getName().getString(), toLevel);

        // Announce abilities whose level gate was crossed.
        Power power = PowerRegistry.get(data.powerId());
        if (power != null) {
            for (Ability ability : power.abilities()) {
                // The window (fromLevel, toLevel] announces each ability once across a jump and
                // never re-announces one unlocked earlier.
                if (ability.unlockLevel() > fromLevel && ability.unlockLevel() <= toLevel) {
                    PowerService.announceUnlock(player, ability.displayName());
                }
            }
        }
    }

    /** Drops a player's anti-spam and recency records. */
    public static void forget(UUID playerId) {
        // Entries are removed only here. Without this call they stay for every player ever
        // awarded.
        LAST_AWARD.remove(playerId);
        RECENT.remove(playerId);
    }
}

/*
 * Turns game events into quest progress for the player's active Power and completes quests that
 * reach their goal. Delta triggers go through advance, which adds amounts to counters stored in
 * the player's QuestData. Threshold triggers are re-read from live state by reevaluateThresholds,
 * which sync runs before every send. Each progress change ends in a sync covering the quests
 * visible to the current Power.
 */
package com.mimevel.awakened.core.quest;

import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.data.QuestData;
import com.mimevel.awakened.core.net.SyncQuestPayload;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.skill.SkillSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Context quest engine. Quests are universal or power-scoped, optionally
 * repeatable, and built on a mix of counters, poll-read level gates, and
 * crafted-item breadth.
 */
public final class QuestSystem {
    private QuestSystem() {
    }

    /** A combat/movement outcome fired a Mastery reason — advance matching quests. */
    public static void onOutcome(ServerPlayer player, MasteryReason reason) {
        // The reason is mapped by QuestTrigger.forReason, and each outcome counts as one action.
        advance(player, QuestTrigger.forReason(reason), 1);
    }

    /** A boss was defeated — advance matching quests. */
    public static void onBossDefeated(ServerPlayer player) {
        advance(player, QuestTrigger.DEFEAT_BOSS, 1);
    }

    /** Report a context delta (blocks mined, distance, nights) for matching quests. */
    public static void report(ServerPlayer player, QuestTrigger trigger, int amount) {
        // Zero or negative amounts are dropped here, so advance only sees positive deltas from
        // this path.
        if (amount > 0) {
            advance(player, trigger, amount);
        }
    }

    /** Called when Mastery levels up; re-checks the level-gated quests. */
    public static void onMasteryLevel(ServerPlayer player, int level) {
        // The level argument is unused; sync re-reads the mastery level through REACH_MASTERY's
        // live value.
        sync(player);
    }

    /** Called when the player crafts an item — drives breadth quests. */
    public static void onItemCrafted(ServerPlayer player, String itemId) {
        if (!PowerService.data(player).hasPower()) {
            return;
        }
        // Sync runs only when recordCraftedItem reports a change, so repeat crafts do not send
        // packets.
        if (AwakenedAttachments.quests(player).recordCraftedItem(itemId)) {
            sync(player);
        }
    }

    private static void advance(ServerPlayer player, QuestTrigger trigger, int amount) {
        PowerData pd = PowerService.data(player);
        // Threshold triggers are never counted here, because their progress comes only from
        // reevaluateThresholds. Players without a Power advance nothing.
        if (trigger.threshold() || !pd.hasPower()) {
            return;
        }
        QuestData qd = AwakenedAttachments.quests(player);
        boolean changed = false;
        for (Quest q : QuestRegistry.forPower(pd.powerId())) {
            if (q.trigger() != trigger || !active(qd, q)) {
                continue;
            }
            // The goal ramps with past completions. With required 10 and one completion, the goal
            // is 10 * (1 << min(2, 6)) = 40.
            int target = q.requiredFor(qd.timesCompleted(q.id()));
            // Progress is clamped to the goal, so overshoot does not carry into the next cycle. At
            // 38 of 40, adding 5 completes with 40.
            int next = Math.min(target, qd.progress(q.id()) + amount);
            if (next >= target) {
                complete(player, q, next);
            } else {
                qd.setProgress(q.id(), next);
            }
            changed = true;
        }
        if (changed) {
            sync(player);
        }
    }

    /** Derive threshold quest progress from live state, completing any that
     *  reach their goal. Returns true if any progress changed. */
    private static boolean reevaluateThresholds(ServerPlayer player) {
        PowerData pd = PowerService.data(player);
        if (!pd.hasPower()) {
            return false;
        }
        QuestData qd = AwakenedAttachments.quests(player);
        boolean changed = false;
        for (Quest q : QuestRegistry.forPower(pd.powerId())) {
            if (!q.trigger().threshold() || !active(qd, q)) {
                continue;
            }
            // Threshold goals never ramp, so the plain required value is the target, and live
            // values above it are clamped.
            int next = Math.min(q.required(), q.trigger().liveValue(player));
            // Only a differing value acts, so an unchanged live value neither rewrites progress
            // nor calls complete.
            if (next != qd.progress(q.id())) {
                changed = true;
                if (next >= q.required()) {
                    complete(player, q, next);
                } else {
                    qd.setProgress(q.id(), next);
                }
            }
        }
        return changed;
    }

    /** Available = prereq (if any) done, and not a one-shot already finished. */
    private static boolean active(QuestData qd, Quest q) {
        // A quest with a prereq is skipped until that prereq is complete.
        if (q.prereq() != null && !qd.isComplete(q.prereq())) {
            return false;
        }
        return q.repeatable() || !qd.isComplete(q.id());
    }

    private static void complete(ServerPlayer player, Quest q, int progress) {
        QuestData qd = AwakenedAttachments.quests(player);
        // The count is read before recordCompletion, so this completion is paid at its own cycle:
        // a first completion uses 0 and gets the base rewards.
        int cycle = qd.timesCompleted(q.id());
        qd.recordCompletion(q.id(), progress);
        int masteryReward = q.masteryRewardFor(cycle);
        int xpReward = q.xpRewardFor(cycle);
        if (masteryReward > 0) {
            MasterySystem.grant(player, masteryReward);
        }
        boolean paidSkillXp = false;
        // Skill XP is paid once per quest id. Later cycles still grant Mastery but announce 0 XP.
        if (xpReward > 0 && !qd.hasClaimedXp(q.id())) {
            SkillSystem.award(player, xpReward);
            qd.markXpClaimed(q.id());
            paidSkillXp = true;
        }
        // Vanilla experience follows the Mastery reward with a floor of 2: 50 Mastery gives 5
        // points, and 15 gives 2.
        player.giveExperiencePoints(Math.max(2, masteryReward / 10));
        announce(player, q, masteryReward, paidSkillXp ? xpReward : 0);
        // Threshold quests are not zeroed here; their progress is left to reevaluateThresholds.
        if (q.repeatable() && !q.trigger().threshold()) {
            qd.setProgress(q.id(), 0); // delta quests start the next cycle fresh
        }
        Awakened.LOGGER.debug("Player {} completed quest '{}' (x{}).",
                player.getName().getString(), q.id(), qd.timesCompleted(q.id()));
    }

    private static void announce(ServerPlayer player, Quest q, int masteryReward, int xpReward) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 45, 15));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("awakened.quest.complete_title").withStyle(ChatFormatting.GOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                q.title().copy().withStyle(ChatFormatting.YELLOW)));
        Fx.sound(player.serverLevel(), player.position(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.9F, 1.0F);
        player.displayClientMessage(Component.translatable(
                "awakened.quest.complete_chat", q.title(), masteryReward, xpReward)
                .withStyle(ChatFormatting.GOLD), false);
    }

    /** Drop progress for all registered quests and the crafted-item tracking on a Power change. */
    public static void resetForPowerChange(ServerPlayer player) {
        QuestData qd = AwakenedAttachments.quests(player);
        // Only ids that match a registered quest are cleared; other entries in QuestData stay.
        qd.clearMatching(id -> QuestRegistry.byId(id) != null);
        qd.clearCraftedItems();
    }

    /**
     * Thresholds are re-evaluated first so the payload carries fresh values. That step can itself
     * complete and announce quests.
     */
    public static void sync(ServerPlayer player) {
        reevaluateThresholds(player);
        PowerData pd = PowerService.data(player);
        QuestData qd = AwakenedAttachments.quests(player);
        List<SyncQuestPayload.Entry> entries = new ArrayList<>();
        // Entries cover every quest visible to the current Power, including locked and finished
        // ones.
        for (Quest q : QuestRegistry.forPower(pd.powerId())) {
            entries.add(new SyncQuestPayload.Entry(q.id(), qd.progress(q.id()),
                    qd.isComplete(q.id()), qd.timesCompleted(q.id()), qd.hasClaimedXp(q.id())));
        }
        PacketDistributor.sendToPlayer(player, new SyncQuestPayload(entries));
    }
}

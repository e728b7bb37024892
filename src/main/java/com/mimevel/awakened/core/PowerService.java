package com.mimevel.awakened.core;

import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.awaken.AwakeningCinematic;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.data.ProgressData;
import com.mimevel.awakened.core.net.AbilityFeedbackPayload;
import com.mimevel.awakened.core.net.CatalystSpinPayload;
import com.mimevel.awakened.core.net.PlayAnimationPayload;
import com.mimevel.awakened.core.net.StopAnimationPayload;
import com.mimevel.awakened.core.net.SyncPowerDataPayload;
import com.mimevel.awakened.core.net.SyncProgressPayload;
import com.mimevel.awakened.core.net.SyncRelicPayload;
import com.mimevel.awakened.core.net.SyncSkillPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.AbilityFeedback;
import com.mimevel.awakened.core.power.PassiveToggleService;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.quest.QuestTrigger;
import com.mimevel.awakened.core.skill.SkillSystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
 * Server-authoritative façade over the power system. Every action (awaken, reroll, activating an
 * ability) goes here so validation, cost, state change and the client sync happen in one place.
 */
public final class PowerService {

    private PowerService() {
    }

    public static PowerData data(ServerPlayer player) {
        return AwakenedAttachments.get(player);
    }

    /** Sends the player's full state to their client (stamina, power, mastery, active slot). */
    public static void sync(ServerPlayer player) {
        PowerData data = data(player);
        Power power = PowerRegistry.get(data.powerId());
        float resourceFraction = 0f;
        int resourceTier = 0;
        float resourceMark = 0f;
        if (power != null && power.hasResourceBar()) {
            resourceFraction = power.resourceBarFraction(player, data);
            resourceTier = power.resourceBarTier(player, data);
            resourceMark = power.resourceBarMark(player, data);
        }
        float staminaBonus = power != null ? power.bonusMaxStamina(player) : 0f;
        // Ability Power is computed server-side, so its current value rides along with the state.
        float abilityPower = MasteryScaling.abilityPower(player);
        PacketDistributor.sendToPlayer(player, SyncPowerDataPayload.of(data, StaminaSystem.max(player),
                resourceFraction, resourceTier, resourceMark, staminaBonus, abilityPower));
        syncProgress(player);
    }

    /** Pushes only the Skill payload, without the full {@link #sync}. */
    public static void syncSkill(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, SyncSkillPayload.of(AwakenedAttachments.skill(player)));
    }

    /** Same as {@link #syncSkill} but for the player's relics snapshot. */
    public static void syncRelics(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, SyncRelicPayload.of(AwakenedAttachments.relics(player)));
    }

    /** Records the player's current mastery into their progress data and pushes the progress snapshot. */
    public static void syncProgress(ServerPlayer player) {
        ProgressData progress = AwakenedAttachments.progress(player);
        progress.recordMastery(data(player).masteryLevel());
        PacketDistributor.sendToPlayer(player, SyncProgressPayload.of(progress));
    }

    /* ---------------------------------------------------------------- lifecycle */

    /** First awakening. Assigns a random power and a starting skill grant. */
    public static void awaken(ServerPlayer player) {
        // Calling this twice is a no-op for an already awakened player, and an empty registry
        // leaves the player unawakened with no error.
        if (data(player).awakened() || PowerRegistry.isEmpty()) {
            return;
        }
        // Count the awakening on the player's progress record. Rerolls don't go through here.
        AwakenedAttachments.progress(player).awakened();
        // Pick the power here (server-side random), then reveal it through the cinematic — the same
        // beat as a reroll, so first awakening and re-awakening are visually consistent.
        Power power = rollPower(player, List.of());
        // An empty pool means the full rollable set, the same as an unpooled reroll.
        applyPower(player, power);
        // The power is already assigned and synced at this point; the cinematic only reveals it.
        AwakeningCinematic.begin(player, power);
        // A small skill grant so a new awakener doesn't start from nothing.
        SkillSystem.award(player, 50.0);
        AwakenedAdvancements.grant(player, "awakened/root");
        Awakened.LOGGER.info("Player {} awakened power '{}'.", player.getName().getString(), power.id());
    }

    /**
     * Re-rolls the player into a fresh random power, discarding the current one. Cost is handled by
     * the caller.
     */
    public static void reroll(ServerPlayer player) {
        reroll(player, false);
    }

    /**
     * {@code spinner} controls how the new power is revealed:
     *
     * <ul>
     *   <li>{@code false} — the in-place awakening cinematic ({@link AwakeningCinematic#begin});</li>
     *   <li>{@code true} — a spin on the client ({@link CatalystSpinPayload}) followed by a delayed
     *       cinematic ({@link AwakeningCinematic#beginDelayed}) that commits the power when it lands.</li>
     * </ul>
     */
    public static void reroll(ServerPlayer player, boolean spinner) {
        reroll(player, spinner, List.of());
    }

    /**
     * Like {@link #reroll(ServerPlayer, boolean)} but draws only from {@code pool}. An empty pool
     * falls back to the full rollable set.
     */
    public static void reroll(ServerPlayer player, boolean spinner, List<Power> pool) {
        if (PowerRegistry.isEmpty()) {
            return;
        }
        // Finish any cinematic still mid-flight so its queued power lands now and is replaced —
        // never stranded before this reroll.
        AwakeningCinematic.flushPending(player);
        Power power = rollPower(player, pool);
        // Both branches reveal the same Power instance, which was rolled once above.
        if (spinner) {
            // The power is committed when the delayed cinematic reaches its reveal.
            PacketDistributor.sendToPlayer(player,
                    new CatalystSpinPayload(power.id(),
                            player.getRandom().nextLong(),
                            pool.stream().map(Power::id).toList()));
            // Until the reveal callback runs, the old power stays assigned and usable. The player
            // passed to the callback is the one committed, not the captured one.
            AwakeningCinematic.beginDelayed(player, power, 92, revealed -> commitReroll(revealed, power));
        } else {
            // In the non-spinner path the commit happens before the cinematic starts, the same
            // order as awaken.
            commitReroll(player, power);
            AwakeningCinematic.begin(player, power);
        }
        // The advancement and log fire at roll time, even in the spinner path where the commit is
        // still pending.
        AwakenedAdvancements.grant(player, "awakened/reroll");
        Awakened.LOGGER.info("Player {} re-rolled into power '{}'.", player.getName().getString(), power.id());
    }

    /**
     * Draws the next power for {@code player}. {@code pool} narrows the candidates; empty means the
     * full rollable set.
     *
     * <p>When {@link UniquePowerRoll#enabled unique powers} are on, every power held by another
     * player (or reserved by their pending cinematic, or recorded in {@link PowerOwnershipRegistry})
     * is struck from the candidates first. If every candidate is taken, the full candidate list is
     * used instead.
     */
    private static Power rollPower(ServerPlayer player, List<Power> pool) {
        // The caller's isEmpty check does not cover this. A registry with entries but nothing
        // rollable still throws here.
        List<Power> candidates = pool.isEmpty() ? PowerRegistry.rollable() : pool;
        if (candidates.isEmpty()) {
            throw new IllegalStateException("No obtainable powers to roll from");
        }
        List<Power> pick = candidates;
        if (UniquePowerRoll.enabled(player.serverLevel().getServer())) {
            Set<String> takenByOthers = powersHeldByOthers(player);
            List<Power> unclaimed =
                    candidates.stream().filter(p -> !takenByOthers.contains(p.id())).toList();
            // If every candidate is claimed, duplicates are allowed rather than failing the roll.
            if (!unclaimed.isEmpty()) {
                pick = unclaimed;
            }
        }
        // Picks uniformly at random. The size is at least 1 because an empty list threw above.
        return pick.get(player.serverLevel().getRandom().nextInt(pick.size()));
    }

    /**
     * Every power id currently claimed by a player other than {@code self}: online players (their
     * live attachment and any pending cinematic power) plus offline players recorded in
     * {@link PowerOwnershipRegistry}.
     */
    private static Set<String> powersHeldByOthers(ServerPlayer self) {
        Set<String> ids = new HashSet<>();
        Set<UUID> online = new HashSet<>();

        // Only players on this server's player list count as online.
        for (ServerPlayer other : self.serverLevel().getServer().getPlayerList().getPlayers()) {
            online.add(other.getUUID());
            if (other == self) {
                continue; // self re-rolling into their own current power is fine
            }
            PowerData otherData = data(other);
            if (otherData.awakened()) {
                ids.add(otherData.powerId());
            }
            // Reserve the power a player is mid-cinematic toward as well — otherwise two players
            // mid-roll could both land on it.
            Power pending = AwakeningCinematic.pendingPower(other.getUUID());
            if (pending != null) {
                ids.add(pending.id());
            }
        }
        // Offline claims older than the configured number of days are ignored; 0 or less keeps them all.
        double staleAfterDays = Config.UNIQUE_POWERS_STALE_AFTER_DAYS.get();
        // The value is days converted to milliseconds and truncated: 7 days is 7 × 24 × 3600 ×
        // 1000 = 604,800,000 ms, and 1.5 days is 129,600,000 ms.
        long maxAgeMillis = staleAfterDays <= 0.0 ? 0L : (long) (staleAfterDays * 24.0 * 3600.0 * 1000.0);
        PowerOwnershipRegistry.all(self.serverLevel().getServer(), maxAgeMillis)
                .forEach((uuid, powerId) -> {
                    // Online players are covered by their live state above, including self. So
                    // self's own recorded claim never blocks self.
                    if (!online.contains(uuid)) {
                        ids.add(powerId);
                    }
                });
        return ids;
    }

    /** The state-changing half of a reroll — runs either instantly or at the cinematic's reveal. */
    private static void commitReroll(ServerPlayer player, Power power) {
        // Wipe active quests for the OLD power BEFORE the new one applies, so progress can't bleed
        // across the swap.
        QuestSystem.resetForPowerChange(player);
        applyPower(player, power);
        SkillSystem.respec(player);
    }

    private static void applyPower(ServerPlayer player, Power power) {
        PowerData data = data(player);
        // Let the outgoing power clean up anything it left behind.
        clearPreviousPower(player);
        data.assignPower(power.id());
        // Stamina refills to StaminaSystem.max as read after the new id is assigned. The spend
        // stamp restarts at the current game time.
        data.setStamina(StaminaSystem.max(player));
        data.setLastSpendTime(player.serverLevel().getGameTime());
        // Record the new owner so uniqueness sees it.
        PowerOwnershipRegistry.set(player.serverLevel().getServer(), player.getUUID(), power.id());
        // Sends power, stamina and progress together, then the quest and passive snapshots.
        sync(player);
        QuestSystem.sync(player);
        PassiveToggleService.sync(player);
    }

    /** Lets the current power unwind any persistent world state before it's replaced or cleared. */
    private static void clearPreviousPower(ServerPlayer player) {
        Power previous = PowerRegistry.get(data(player).powerId());
        if (previous != null) {
            previous.clearAbilityState(player);
            previous.onReplaced(player);
        }
    }

    /**
     * Admin helper — directly assign a power by id, bypassing obtainability and without resetting
     * stats/quests.
     */
    public static void setPower(ServerPlayer player, String powerId) {
        AwakeningCinematic.flushPending(player); // don't strand a mid-flight cinematic; this replaces it
        // Same order as applyPower: the old power unwinds before the id changes. The stamp is left
        // as it was.
        clearPreviousPower(player);
        PowerData data = data(player);
        data.assignPower(powerId);
        data.setStamina(StaminaSystem.max(player));
        // A direct assign is still a taken power — record it so uniqueness sees it.
        PowerOwnershipRegistry.set(player.serverLevel().getServer(), player.getUUID(), powerId);
        PassiveToggleService.sync(player);
    }

    /** Admin helper — clears the power. */
    public static void clearPower(ServerPlayer player) {
        AwakeningCinematic.flushPending(player); // a mid-flight reroll should not re-award the old power
        clearPreviousPower(player);
        // The attachment is cleared before the ownership claim is released.
        data(player).clearPower();
        // Someone with no power holds no power — release the uniqueness claim too.
        PowerOwnershipRegistry.clear(player.serverLevel().getServer(), player.getUUID());
    }

    /* ---------------------------------------------------------------- abilities */

    /** Activate the given slot's ability for the player's current power. Public entry for all inputs. */
    public static void activate(ServerPlayer player, int slot) {
        if (player == null) {
            return;
        }
        PowerData data = data(player);
        if (!data.awakened()) {
            return;
        }
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) {
            return;
        }
        Ability ability = power.ability(slot);
        if (ability == null) {
            return;
        }
        // The gates run in a fixed order: locked, sealed, no footing, too exhausted. Only the
        // first failing one reports to the player.
        if (!ability.isUnlocked(data)) {
            feedback(player, 1); // locked
            return;
        }
        if (AbilityGate.isSealed(player)) {
            feedback(player, 3); // sealed
            return;
        }
        // Abilities that need footing are refused mid-air while Realistic Movement is on.
        if (ability.requiresFootingWhenRealistic() && RealisticMovement.blocksAirLaunch(player)) {
            AbilityFeedback.fail(player, "awakened.feedback.no_footing");
            return;
        }
        // Effective cost drives the affordability gate and is charged after a successful activation.
        float cost = ability.effectiveCost(player);
        if (!StaminaSystem.canAfford(data, cost)) {
            feedback(player, 0); // too exhausted
            return;
        }
        // Open the feedback scope BEFORE the ability runs, so a specific failure reason it reports
        // can replace the generic "failed" message below.
        AbilityFeedback.beginActivation(player);
        // Stamina is only charged when the ability reports that it happened. A failed cast costs
        // nothing.
        boolean happened = ability.activate(player);
        if (happened) {
            // Infinite stamina skips the deduction but still refreshes the spend stamp below.
            if (!data.infiniteStamina()) {
                data.setStamina(data.stamina() - cost);
            }
            data.setLastSpendTime(player.serverLevel().getGameTime());
            String anim = ability.activationAnimation(player);
            if (anim != null) {
                playAnimation(player, anim);
            }
            AwakenedAdvancements.grant(player, "awakened/use_ability");
            // Mastery grows on every successful use.
            MasterySystem.awardUse(player);
            // Only the power's signature slot advances USE_SIGNATURE quests, by 1 per successful
            // use.
            if (slot == power.signatureSlot()) {
                QuestSystem.report(player, QuestTrigger.USE_SIGNATURE, 1);
            }
            sync(player);
        } else {
            // The ability couldn't fire. A spoken reason already told the player what went wrong —
            // don't bury it under the generic line.
            if (!AbilityFeedback.consumeSpoken(player)) {
                feedback(player, 2); // cast failed
            }
        }
    }

    /** Client → server: the ability key was released. */
    public static void release(ServerPlayer player, int slot) {
        if (player == null) {
            return;
        }
        PowerData data = data(player);
        if (!data.awakened()) {
            return;
        }
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) {
            return;
        }
        Ability ability = power.ability(slot);
        // A locked or missing ability is ignored without feedback, unlike activate.
        if (ability != null && ability.isUnlocked(data)) {
            ability.onRelease(player);
        }
    }

    /** Client → server: a secondary in-ability action. */
    public static void abilityAction(ServerPlayer player, int slot, int action) {
        if (player == null) {
            return;
        }
        PowerData data = data(player);
        if (!data.awakened()) {
            return;
        }
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) {
            return;
        }
        Ability ability = power.ability(slot);
        // Same gate as release: the action is dropped silently when the slot is locked or missing.
        if (ability != null && ability.isUnlocked(data)) {
            ability.onSecondaryAction(player, action);
        }
    }

    /** Switch the active ability slot, releasing the outgoing slot's ability first. */
    public static void setActiveSlot(ServerPlayer player, int slot) {
        if (player == null) {
            return;
        }
        PowerData data = data(player);
        // There is no awakened check here. A player with no resolvable power simply has the call
        // ignored.
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) {
            return;
        }
        Ability outgoing = power.ability(data.activeSlot());
        // The outgoing ability is released even when the requested slot is the same one.
        if (outgoing != null) {
            outgoing.onRelease(player);
        }
        // Wraps any int into range, e.g. with 4 abilities slot -1 becomes 3 and slot 5 becomes 1.
        // This requires abilityCount() > 0.
        int clamped = Math.floorMod(slot, power.abilityCount());
        data.setActiveSlot(clamped);
        sync(player);
    }

    private static void feedback(ServerPlayer player, int kind) {
        PacketDistributor.sendToPlayer(player, new AbilityFeedbackPayload(kind));
    }

    /** Announces a newly unlocked ability with a title card, a sound and a chat line. */
    public static void announceUnlock(ServerPlayer player, Component abilityName) {
        AwakenedAdvancements.grant(player, "awakened/unlock_ability");

        // The vanilla title timing is fade-in, stay and fade-out in ticks: 5 + 50 + 15 = 70 ticks,
        // or 3.5 s. It is sent before the texts so they use it.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 15));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("awakened.unlock.title").withStyle(ChatFormatting.AQUA)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(abilityName));
        Fx.sound(player.serverLevel(), player.position(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        player.displayClientMessage(Component.translatable("awakened.unlock.chat", abilityName)
                .withStyle(ChatFormatting.GOLD), false);
    }

    /** Plays a cast animation on the player (and tracking clients) — used by the
     *  {@link com.mimevel.awakened.core.power.Ability#activationAnimation(ServerPlayer)} hook. */
    public static void playAnimation(ServerPlayer player, String animation) {
        // Sent to the caster as well as every client tracking them, keyed by entity id.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new PlayAnimationPayload(player.getId(), animation));
    }

    /** Stops the player's current cast animation on the player and tracking clients. */
    public static void stopAnimation(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new StopAnimationPayload(player.getId()));
    }
}

package com.mimevel.awakened.client;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.net.AbilityFeedbackPayload;
import com.mimevel.awakened.core.net.SyncPowerDataPayload;
import com.mimevel.awakened.core.net.SyncProgressPayload;
import com.mimevel.awakened.core.net.SyncQuestPayload;
import com.mimevel.awakened.core.net.SyncRelicPayload;
import com.mimevel.awakened.core.net.SyncSkillPayload;
import com.mimevel.awakened.core.skill.Stat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Client-side local player's awakening state, mirrored from the server by {@link SyncPowerDataPayload}.
 *  UI reads from here; it is never authoritative. Also owns the local-only failure-reason flash and the
 *  one-time keybinding hint on first awakening. */
public final class ClientPowerState {

    private static final ClientPowerState INSTANCE = new ClientPowerState();

    private String powerId = "";
    private boolean awakened;
    private float stamina;
    private float staminaMax = 100f;
    private float staminaBonus;
    private int activeSlot;
    private int masteryLevel;
    private float masteryProgress;
    private boolean infiniteStamina;
    private float abilityPower;
    private float resourceFraction;
    private int resourceTier;
    private float resourceMark;

    // failure-reason flash (client-only overlay timing)
    private int flashTicks;
    /**
     * Stays at -1 until the first feedback arrives.
     */
    private int failKind = -1;
    /** The fire refusal's reason, if the server sent one; it gets the longer flash. */
    private Component failReason;
    private static final int REASON_FLASH_TICKS = 40; // 2s
    private static final int GENERIC_FLASH_TICKS = 15;

    // one-time hints on first awakening — the general one is delayed (see onboardingDelayTicks)
    private static boolean hintShown;
    private static boolean summoningHintShown;

    private static final int ONBOARDING_DELAY_TICKS = 182; // ~9s
    /**
     * 60 ticks, about 3s, is the minimum wait before a health recovery can bring the hint forward.
     */
    private static final int ONBOARDING_MIN_TICKS = 60;

    /**
     * Stays at -1 while no hint is pending.
     */
    private static int onboardingDelayTicks = -1;

    /** Whether the Thunderfall crosshair is currently aimed; while it is, left-click fires the Active ability. */
    private static boolean thunderfallAiming;
    /**
     * This is static, unlike most of the mirrored fields, so it can be set without going through
     * get().
     */
    public static void setThunderfallAiming(boolean aiming) { thunderfallAiming = aiming; }
    public boolean thunderfallAiming() { return thunderfallAiming; }

    // Progression — mirrored from the server
    private int timesAwakened;
    private int highestMastery;
    private int enemiesDefeated;
    private int bossesDefeated;
    private int skillLevel = 1;
    private float skillXp;
    private float skillXpForNext = 100f;
    private int skillPointsAvailable;
    private final int[] statPoints = new int[Stat.count()];
    /** one mirrored quest line — everything the screen needs to draw its checklist and offer the claim */
    public record QuestView(int progress, boolean complete, int timesCompleted, boolean xpClaimed) {}
    /** the mirrored quest lines: id → {@link QuestView} (see SyncQuestPayload) */
    private Map<String, QuestView> quests = Map.of();
    /** Relics: belt possession + attuned list, mirrored (see SyncRelicPayload) */
    private boolean relicBelt;
    private List<String> attunedRelics = List.of();

    /** Relics: per-Relic LEVELS (1 = base), mirrored (see SyncRelicPayload) */
    private Map<String, Integer> relicLevels = Map.of();

    private ClientPowerState() {}

    public static ClientPowerState get() {
        return INSTANCE;
    }

    public static void apply(SyncPowerDataPayload payload) {
        // The old values are captured before being overwritten, because the hint and cleanup
        // checks below compare old against new.
        boolean wasAwakened = INSTANCE.awakened;
        String prevPowerId = INSTANCE.powerId;
        INSTANCE.powerId = payload.powerId();
        INSTANCE.awakened = payload.awakened();
        INSTANCE.stamina = payload.stamina();
        INSTANCE.staminaMax = payload.staminaMax();
        INSTANCE.staminaBonus = payload.staminaBonus();
        INSTANCE.activeSlot = payload.activeSlot();
        INSTANCE.masteryLevel = payload.masteryLevel();
        INSTANCE.masteryProgress = payload.masteryProgress();
        INSTANCE.infiniteStamina = payload.infiniteStamina();
        INSTANCE.abilityPower = payload.abilityPower();
        INSTANCE.resourceFraction = payload.resourceFraction();
        INSTANCE.resourceTier = payload.resourceTier();
        INSTANCE.resourceMark = payload.resourceMark();

        // This triggers only on a false-to-true change, and hintShown limits it to once until the
        // awakening is lost again.
        if (!wasAwakened && INSTANCE.awakened && !hintShown) {
            hintShown = true;
            onboardingDelayTicks = ONBOARDING_DELAY_TICKS;
        }

        // Reaper aura is Reaper-only client state: leaving the power (or losing the awakening) clears it.
        if (!"reaper".equals(INSTANCE.powerId) && ("reaper".equals(prevPowerId) || !INSTANCE.awakened)) {
            ReaperAuraState.clear();
        }

        // Losing the awakening re-arms the onboarding, so a later awakening gets its hints again.
        if (wasAwakened && !INSTANCE.awakened) {
            ReaperHauntFx.clear();
            hintShown = false;
            summoningHintShown = false;
            onboardingDelayTicks = -1; // cancel any pending onboarding hint
        }

        // Show the Soul Menu hint once per awakening with the summoning power.
        if (INSTANCE.awakened && "summoning".equals(INSTANCE.powerId) && !summoningHintShown) {
            summoningHintShown = true;
            showSoulMenuHint();
        }
    }

    /** Tells the player which key opens the Soul Menu. */
    private static void showSoulMenuHint() {
        Minecraft mc = Minecraft.getInstance();
        // execute defers the message onto the client thread. The player may be gone by the time it
        // runs, hence the null check.
        mc.execute(() -> {
            if (mc.player == null) return;
            mc.player.displayClientMessage(Component.translatable("awakened.onboarding.souls",
                    AwakenedKeybinds.SECONDARY_ABILITY.getTranslatedKeyMessage())
                    .withStyle(ChatFormatting.AQUA), false);
        });
    }

    public static void applyProgress(SyncProgressPayload payload) {
        INSTANCE.timesAwakened = payload.timesAwakened();
        INSTANCE.highestMastery = payload.highestMastery();
        INSTANCE.enemiesDefeated = payload.enemiesDefeated();
        INSTANCE.bossesDefeated = payload.bossesDefeated();
    }

    public static void applySkill(SyncSkillPayload payload) {
        INSTANCE.skillLevel = payload.level();
        INSTANCE.skillXp = payload.xp();
        INSTANCE.skillXpForNext = payload.xpForNext();
        INSTANCE.skillPointsAvailable = payload.availablePoints();
        List<Integer> points = payload.points();
        for (int i = 0; i < INSTANCE.statPoints.length; i++) {
            // Stats the payload lacks read as 0, and extra entries beyond Stat.count() are
            // ignored.
            INSTANCE.statPoints[i] = i < points.size() ? points.get(i) : 0;
        }
    }

    /** Quest mirror replaced wholesale — the payload is the player's complete per-line state. */
    public static void applyQuests(SyncQuestPayload payload) {
        // A fresh map replaces the old one, so quests missing from the payload drop out. If an id
        // repeats, the last entry wins.
        Map<String, QuestView> map = new HashMap<>();
        for (var e : payload.entries()) {
            map.put(e.id(), new QuestView(e.progress(), e.complete(), e.timesCompleted(), e.xpClaimed()));
        }
        INSTANCE.quests = map;
    }

    /** Relics: belt possession, attuned list and levels replaced wholesale — the payload is the player's
     *  complete Relic state (see SyncRelicPayload). */
    public static void applyRelics(SyncRelicPayload payload) {
        INSTANCE.relicBelt = payload.belt();
        // The lists are copied so the mirror keeps its own content. List.copyOf and Map.copyOf
        // throw if they meet a null element, key or value.
        INSTANCE.attunedRelics = List.copyOf(payload.attuned());
        INSTANCE.relicLevels = Map.copyOf(payload.levels());
    }

    public static void onFeedback(AbilityFeedbackPayload payload) {
        INSTANCE.failKind = payload.kind();
        INSTANCE.failReason = payload.reasonComponent();
        // A reason gets 40 ticks and a bare refusal gets 15. Each new feedback restarts the flash.
        INSTANCE.flashTicks = INSTANCE.failReason != null ? REASON_FLASH_TICKS : GENERIC_FLASH_TICKS;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.VILLAGER_NO, 1.0F, 0.6F));
            // Players who aren't awakened also get the reason on the action bar.
            if (!INSTANCE.awakened && INSTANCE.failReason != null) {
                mc.player.displayClientMessage(INSTANCE.failReason, true);
            }
        }
    }

    private static void showOnboardingHint() {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.player == null) {
                return;
            }
            mc.player.displayClientMessage(Component.translatable("awakened.onboarding.header")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            mc.player.displayClientMessage(Component.translatable("awakened.onboarding.use",
                    AwakenedKeybinds.ACTIVATE.getTranslatedKeyMessage())
                    .withStyle(ChatFormatting.YELLOW), false);
            mc.player.displayClientMessage(Component.translatable("awakened.onboarding.cycle",
                    AwakenedKeybinds.CYCLE.getTranslatedKeyMessage())
                    .withStyle(ChatFormatting.YELLOW), false);
            mc.player.displayClientMessage(Component.translatable("awakened.onboarding.screen",
                    AwakenedKeybinds.OPEN_SCREEN.getTranslatedKeyMessage())
                    .withStyle(ChatFormatting.YELLOW), false);
        });
    }

    public void clientTick() {
        if (flashTicks > 0) {
            flashTicks--;
        }
        tickOnboardingDelay();
    }

    /** Counts down the delayed onboarding hint: it shows when the delay runs out, or earlier once at least
     *  {@link #ONBOARDING_MIN_TICKS} have passed and the player's health is back above the awakening threshold. */
    private static void tickOnboardingDelay() {
        // A value of -1 means nothing is pending. 0 is only seen briefly, in the tick the hint
        // fires.
        if (onboardingDelayTicks <= 0) {
            return;
        }
        onboardingDelayTicks--;
        // Example: after 60 ticks the delay reads 122 and elapsed is 60, which is the earliest the
        // health check can end the wait.
        int elapsed = ONBOARDING_DELAY_TICKS - onboardingDelayTicks;
        Minecraft mc = Minecraft.getInstance();
        boolean recovered = mc.player != null
                && mc.player.getHealth() > Config.AWAKEN_HEALTH_THRESHOLD.get();
        if (onboardingDelayTicks == 0 || (elapsed >= ONBOARDING_MIN_TICKS && recovered)) {
            // The counter is reset before showing, so the hint fires only once per arming.
            onboardingDelayTicks = -1;
            showOnboardingHint();
        }
    }

    public boolean awakened() { return awakened; }
    public String powerId() { return powerId; }
    public float stamina() { return stamina; }
    public float staminaMax() { return staminaMax; }
    public float staminaBonus() { return staminaBonus; }
    public int activeSlot() { return activeSlot; }
    public int masteryLevel() { return masteryLevel; }
    public float masteryProgress() { return masteryProgress; }
    public float abilityPower() { return abilityPower; }
    public int flashTicks() { return flashTicks; }
    public int failKind() { return failKind; }
    /** The synced fire-refusal reason; null when the server sent none. */
    public Component failReason() { return failReason; }
    public boolean infiniteStamina() { return infiniteStamina; }
    /** synced power resource state (see SyncPowerDataPayload) */
    public float resourceFraction() { return resourceFraction; }
    public int resourceTier() { return resourceTier; }
    public float resourceMark() { return resourceMark; }

    public int timesAwakened() { return timesAwakened; }
    public int highestMastery() { return highestMastery; }
    public int enemiesDefeated() { return enemiesDefeated; }
    public int bossesDefeated() { return bossesDefeated; }

    public int skillLevel() { return skillLevel; }
    public float skillXp() { return skillXp; }
    public float skillXpForNext() { return skillXpForNext; }
    public int skillPointsAvailable() { return skillPointsAvailable; }
    /**
     * This indexes by ordinal, so statPoints must stay sized to Stat.count().
     */
    public int statPoints(Stat stat) { return statPoints[stat.ordinal()]; }

    /** The mirrored line for a quest id — all zeros when none has been synced for it. */
    public QuestView quest(String questId) {
        // EMPTY_QUEST is only read when a call is made, so declaring it after this method is fine.
        return quests.getOrDefault(questId, EMPTY_QUEST);
    }

    private static final QuestView EMPTY_QUEST = new QuestView(0, false, 0, false);

    public boolean hasRelicBelt() { return relicBelt; }
    public List<String> attunedRelics() { return attunedRelics; }
    public boolean isRelicAttuned(String id) { return attunedRelics.contains(id); }
    /** The Relic's current level (1 = base). Absent → 1. */
    public int relicLevel(String id) { return Math.max(1, relicLevels.getOrDefault(id, 1)); }
}

package com.mimevel.awakened.core.event;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.AwakenedThreat;
import com.mimevel.awakened.core.DamageLedger;
import com.mimevel.awakened.core.DiscordAdvert;
import com.mimevel.awakened.core.NearDeathAwaken;
import com.mimevel.awakened.core.PowerOwnershipRegistry;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.RealisticMovement;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.PassiveToggleService;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.relic.RelicSystem;
import com.mimevel.awakened.core.skill.SkillSystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Server game-bus hooks that feed power abilities (combat, death, ticks). */
public final class AwakenedGameEvents {

    /**
     * Stamina regen is synced to the client at most this often, plus immediately
     * the tick the gauge tops out.
     */
    private static final int STAMINA_SYNC_INTERVAL = 3;

    /**
     * Players whose near-death awaken was triggered by a blow that also killed them.
     * Set in the damage hook, drained on the following respawn, or on the next tick if the
     * player survived the blow after all.
     */
    private static final Set<UUID> PENDING_AWAKEN = new HashSet<>();

    /**
     * Fraction handed to the damage ledger when deciding which contributors share
     * the credit for a kill.
     */
    private static final float KILL_CREDIT_FRACTION = 0.3f;

    private AwakenedGameEvents() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(AwakenedGameEvents::onLivingDamage);
        gameBus.addListener(AwakenedGameEvents::onIncomingDamage);
        gameBus.addListener(AwakenedGameEvents::onPlayerTick);
        gameBus.addListener(AwakenedGameEvents::onLogin);
        gameBus.addListener(AwakenedGameEvents::onRespawn);
        gameBus.addListener(AwakenedGameEvents::onLogout);
        gameBus.addListener(AwakenedGameEvents::onDeath);
        gameBus.addListener(AwakenedGameEvents::onBreakSpeed);
        gameBus.addListener(AwakenedGameEvents::onChangedDimension);
    }

    /** Lets the player's power react to leaving the previous dimension. */
    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Power power = PowerRegistry.get(AwakenedAttachments.get(player).powerId());
        if (power == null) return;
        // The hook is skipped when the server returns no level for the previous dimension.
        ServerLevel from = player.serverLevel().getServer().getLevel(event.getFrom());
        if (from != null) power.onDimensionChange(player, from);
    }

    /** Lets the player's power adjust block-breaking speed. */
    private static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PowerData data = AwakenedAttachments.get(player);
        if (!data.hasPower()) return;
        Power power = PowerRegistry.get(data.powerId());
        if (power != null) {
            float speed = power.modifyBreakSpeed(player, event.getNewSpeed());
            // The speed is written back only when the power changed it.
            if (speed != event.getNewSpeed()) event.setNewSpeed(speed);
        }
    }

    /**
     * Handles damage after it lands: the victim's near-death awaken, the kill-credit ledger, and
     * the attacker's power hook.
     */
    private static void onLivingDamage(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof ServerPlayer player) {
            PowerData data = AwakenedAttachments.get(player);
            // Near-death awaken: a blow that leaves HP at/under the threshold wakes the
            // player; if the blow was fatal, the awaken waits for the respawn.
            if (!data.awakened() && NearDeathAwaken.enabled(player.serverLevel().getServer())
                    && player.getHealth() <= Config.AWAKEN_HEALTH_THRESHOLD.get()) {
                // Post fires after the damage is applied, so health and the dying state already
                // reflect this blow.
                if (player.isDeadOrDying()) {
                    PENDING_AWAKEN.add(player.getUUID());
                } else {
                    PowerService.awaken(player);
                }
            }
        }

        // Self-damage and blows with no player behind them stop here, but only after the awaken
        // check above, so any damage source can still trigger an awaken.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker) || attacker == victim) return;
        // Non-player victims keep a per-attacker damage ledger for kill credit.
        if (!(victim instanceof Player)) {
            // Player victims are never ledgered, so only non-player deaths can split kill credit.
            DamageLedger.record(victim, attacker.getUUID(), event.getNewDamage());
        }
        PowerData data = AwakenedAttachments.get(attacker);
        if (!data.hasPower()) return;
        Power power = PowerRegistry.get(data.powerId());
        if (power != null) power.onDealDamage(attacker, victim);
    }

    /** Lets the player's power adjust incoming damage; the result never goes below zero. */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PowerData data = AwakenedAttachments.get(player);
        if (!data.hasPower()) return;
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) return;
        float reduced = power.onIncomingDamage(player, event.getSource(), event.getAmount());
        // The amount is written only when the power changed it, and negative results are clamped
        // to zero.
        if (reduced != event.getAmount()) event.setAmount(Math.max(0.0f, reduced));
    }

    /**
     * Runs every server tick for each player: the passive power tick, footing tracking, and
     * stamina regen with throttled sync.
     */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // A deferred awaken whose fatal blow was survived (e.g. by a totem) fires once alive.
        if (!player.isDeadOrDying()) awakenIfPending(player);

        PowerData data = AwakenedAttachments.get(player);
        // Master gate: a player who has not awakened never ticks power logic.
        if (!data.awakened()) return;

        Power power = PowerRegistry.get(data.powerId());
        if (power != null) power.passiveTick(player, data);
        RealisticMovement.trackFooting(player);

        float max = StaminaSystem.max(player);
        // No regen while an ability is running, unless stamina is infinite.
        boolean active = power != null && power.hasActiveAbility(player) && !data.infiniteStamina();
        // Short-circuits: while an ability runs, regenTick is not called at all. It reports
        // whether stamina actually changed.
        boolean changed = !active && StaminaSystem.regenTick(data, player.serverLevel().getGameTime(), max,
                StaminaSystem.regenPerSecond(player));
        boolean full = data.stamina() >= max;
        // Regen is synced only on every third tickCount (e.g. 30, 33, 36), or on the tick the
        // gauge reaches max, so the client never stays short of a full bar.
        if (changed && (full || player.tickCount % STAMINA_SYNC_INTERVAL == 0)) {
            PowerService.sync(player);
        }
    }

    /**
     * Restores per-player server state, then pushes every synced view to the client.
     */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        PowerData data = AwakenedAttachments.get(player);
        Power power = PowerRegistry.get(data.powerId());
        if (power != null) power.onLogin(player, data);

        // Re-arm the server ownership table for a returning awakened player.
        if (data.awakened()) {
            // Ownership is keyed by UUID and is rebuilt on each login of an awakened player.
            PowerOwnershipRegistry.set(player.serverLevel().getServer(),
                    player.getUUID(), data.powerId());
        }
        SkillSystem.applyAttributes(player);
        RelicSystem.refresh(player);
        PowerService.sync(player);
        PowerService.syncSkill(player);
        PowerService.syncRelics(player);
        PassiveToggleService.sync(player);
        QuestSystem.sync(player);
        RealisticMovement.syncTo(player);
        DiscordAdvert.onLogin(player);
        // Flight must not survive a session for a player who is neither creative
        // nor spectator.
        if (!player.isCreative() && !player.isSpectator() && player.getAbilities().mayfly) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            // 0.05 is the vanilla default flying speed.
            player.getAbilities().setFlyingSpeed(0.05f);
            player.onUpdateAbilities();
        }
    }

    /** Respawns clear ability state, reapply attributes and relics, and refill stamina. */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Death severs any engaged ability before the resource reset — no state
        // lingers into the respawn.
        clearAbilityState(player);
        SkillSystem.applyAttributes(player);
        RelicSystem.refresh(player);
        // The refill reads max only after attributes and relics have been reapplied above.
        AwakenedAttachments.get(player).setStamina(StaminaSystem.max(player));
        PowerService.sync(player);
        PowerService.syncSkill(player);
        PowerService.syncRelics(player);
        QuestSystem.sync(player);
        // A near-death awaken deferred by a fatal blow fires on the respawned body.
        awakenIfPending(player);
    }

    /** Fires a near-death awaken that a fatal blow deferred, if one is pending and still allowed. */
    private static void awakenIfPending(ServerPlayer player) {
        if (PENDING_AWAKEN.remove(player.getUUID()) && !AwakenedAttachments.get(player).awakened()
                && NearDeathAwaken.enabled(player.serverLevel().getServer())) {
            PowerService.awaken(player);
        }
    }

    /**
     * Drops per-player state held in memory for this session.
     */
    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        clearAbilityState(player);
        MasterySystem.forget(player.getUUID());
        RealisticMovement.forget(player.getUUID());
        // A player who dies and logs out before respawning loses the deferred awaken.
        PENDING_AWAKEN.remove(player.getUUID());
    }

    /** Drops any in-progress ability state of the player's power. */
    private static void clearAbilityState(ServerPlayer player) {
        Power power = PowerRegistry.get(AwakenedAttachments.get(player).powerId());
        if (power != null) power.clearAbilityState(player);
    }

    /**
     * Handles player deaths, and kill credit for non-player deaths, including the boss
     * leaderboard.
     */
    private static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer dead) {
            Power power = PowerRegistry.get(AwakenedAttachments.get(dead).powerId());
            if (power != null) power.onDeath(dead, event.getSource());

            ServerPlayer killer = killCredit(event);
            // Player deaths only fire the killer's power hook. They pass through no ledger,
            // mastery or threat payout, and suicides are excluded.
            if (killer != null && killer != dead) {
                firePowerOnKill(killer, dead);
            }
        }
        if (!(event.getEntity() instanceof Player)
                && event.getEntity().level() instanceof ServerLevel level) {
            // Credit damage contributors from the ledger as well as the killing blow.
            Set<UUID> credited = new HashSet<>(DamageLedger.creditedPlayers(event.getEntity(), KILL_CREDIT_FRACTION));
            ServerPlayer killer = killCredit(event);
            if (killer != null) credited.add(killer.getUUID());

            boolean monster = event.getEntity() instanceof Monster;
            for (UUID id : credited) {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
                // Offline contributors and contributors without a power get nothing.
                if (player == null || !AwakenedAttachments.get(player).hasPower()) continue;
                creditKill(player, event.getEntity(), monster);
            }
            // Boss ranking: every contributor sees the same leaderboard.
            if (event.getEntity() instanceof AwakenedThreat t && t.isBoss()) {
                announceBossDamage(level, event.getEntity());
            }
            return;
        }

    }

    /** The contribution leaderboard, sent to every contributor who is online. */
    private static void announceBossDamage(ServerLevel level, LivingEntity boss) {
        Map<UUID, Float> contrib = DamageLedger.contributions(boss);
        if (contrib.isEmpty()) return;
        float total = 0f;
        for (float v : contrib.values()) total += v;
        // Guards the percentage division against a zero total.
        if (total <= 0f) return;
        List<Map.Entry<UUID, Float>> ranked = new ArrayList<>(contrib.entrySet());
        // Highest damage first.
        ranked.sort((x, y) -> Float.compare(y.getValue(), x.getValue()));

        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("awakened.boss.damage_header", boss.getDisplayName())
                .withStyle(ChatFormatting.GOLD));
        int rank = 1;
        for (var e : ranked) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(e.getKey());
            // A contributor who has gone offline keeps their rank under a placeholder name.
            Component name = p != null ? p.getDisplayName() : Component.translatable("awakened.boss.damage_unknown");
            // Rounded independently, so the shares need not sum to 100. Example: three equal
            // shares each show 33, for 99 in total.
            int pct = Math.round(e.getValue() / total * 100f);
            lines.add(Component.translatable("awakened.boss.damage_line",
                    rank++, name, (int) Math.ceil(e.getValue()), pct)
                    .withStyle(ChatFormatting.YELLOW));
        }
        // Only online contributors receive the leaderboard. Offline ones still appear in it.
        for (UUID id : contrib.keySet()) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) lines.forEach(p::sendSystemMessage);
        }
    }

    /** Fires the player's power kill hook. */
    private static void firePowerOnKill(ServerPlayer player, LivingEntity killed) {
        Power power = PowerRegistry.get(AwakenedAttachments.get(player).powerId());
        if (power != null) power.onKill(player, killed);
    }

    /** Power kill hook, mastery and progress for monster kills, and the threat payout. */
    private static void creditKill(ServerPlayer player, LivingEntity killed, boolean monster) {
        // Every credited contributor gets the power kill hook and the full threat payout, not a
        // share of it.
        firePowerOnKill(player, killed);
        if (monster) {
            MasterySystem.award(player, MasteryReason.KILL);
            AwakenedAttachments.progress(player).enemyDefeated();
            PowerService.syncProgress(player);
        }
        if (killed instanceof AwakenedThreat t) {
            // The message shows bonusXp truncated to a whole number.
            MasterySystem.grant(player, t.bonusMastery());
            SkillSystem.award(player, t.bonusXp());
            player.displayClientMessage(Component.translatable("awakened.threat.defeated",
                    killed.getDisplayName(), (int) t.bonusXp()), false);
            // Lets the threat react to the credited kill.
            t.onCreditedKill(player);
        }
    }

    /** The killing player: the direct attacker or, failing that, the entity's kill credit. */
    private static ServerPlayer killCredit(LivingDeathEvent event) {
        // The direct source entity wins. getKillCredit covers deaths with no attacking entity,
        // such as a fall after a hit.
        if (event.getSource().getEntity() instanceof ServerPlayer p) return p;
        return event.getEntity().getKillCredit() instanceof ServerPlayer q ? q : null;
    }
}

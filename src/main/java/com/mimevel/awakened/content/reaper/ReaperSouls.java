/*
 * Works out how many souls a kill is worth and credits them to the killer, with extra handling for
 * death-marked victims and player kills. Per-player state lives in four static maps keyed by UUID:
 * diminishing-returns counts per killer and victim, each killer's latest player kill,
 * respawn-immunity deadlines, and the running total shown in the action-bar message. playerValue
 * reads and updates the first three when a player dies, onPlayerDeath uses the latest-kill record
 * to refund souls after a quick kill back, and forget drops every entry that names a player. All
 * times are level game ticks.
 */
package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ReaperSouls
{
    /**
     * 1200 ticks is one minute at 20 ticks per second; during that time a freshly respawned player
     * is worth no souls.
     */
    private static final int RESPAWN_IMMUNITY_TICKS = 1_200;
    /**
     * Each full 3600 ticks since a pair's last kill forgives one counted kill.
     */
    private static final long DR_DECAY_TICKS = 3_600L;
    /**
     * A kill back within 600 ticks earns nothing and refunds the earlier kill's souls.
     */
    private static final long MUTUAL_KILL_WINDOW = 600L;
    private static final double SCYTHE_BONUS = 1.5D;
    private static final double MARK_KILL_BONUS = 0.5D;
    private static final double MARK_CHAIN_RANGE = 12.0D;
    /**
     * Gains within 40 ticks of the first one add up in a single action-bar message.
     */
    private static final long TOAST_WINDOW = 40L;

    private static final Map<UUID, Map<UUID, DrEntry>> PLAYER_DR = new ConcurrentHashMap<>();
    private static final Map<UUID, PvpKill> RECENT_PVP = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SOULLESS_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, ToastAcc> SOUL_TOAST = new ConcurrentHashMap<>();

    private ReaperSouls()
    {
    }

    public static void armRespawnImmunity(ServerPlayer player)
    {
        // Only forget removes this entry; a later call just overwrites the deadline.
        SOULLESS_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + RESPAWN_IMMUNITY_TICKS);
    }

    private static long soullessUntil(UUID victim)
    {
        Long until = SOULLESS_UNTIL.get(victim);
        return until == null ? 0L : until;
    }

    public static void onKill(ServerPlayer killer, LivingEntity victim)
    {
        long value = valueOf(victim, killer);
        // A worthless kill still clears the victim's mark, but gives no message, effects or chain.
        if (value <= 0L) {
            DeathMarkControl.clear(victim);
            return;
        }

        boolean marked = DeathMarkControl.isMarked(victim);
        if (marked) {
            // The bonus uses the base value without the scythe or diminishing returns: a marked
            // Blaze killed with the scythe is worth round(7.5) = 8 plus round(2.5) = 3, so 11.
            value += Math.max(1L, Math.round(baseValueOf(victim, killer) * MARK_KILL_BONUS));
            if (victim instanceof ServerPlayer markedPlayer) {
                // Replaces the record that playerValue has just stored, so a kill-back refund also
                // takes back the mark bonus.
                RECENT_PVP.put(killer.getUUID(), new PvpKill(markedPlayer.getUUID(), value, killer.level().getGameTime()));
            }
        }

        ReaperAttachments.add(killer, value);
        PowerService.sync(killer);
        // Runs after add so the displayed total includes this gain.
        showSoulToast(killer, value);

        ServerLevel level = Dmg.serverLevel(killer);
        Vec3 chest = killer.position().add(0.0D, killer.getBbHeight() * 0.6D, 0.0D);
        ReaperFx.harvest(level, victim.position(), chest, value);
        PowerService.playAnimation(killer, "harvest");

        if (marked) {
            chainDeathMark(killer, victim, level);
        }
    }

    private static void chainDeathMark(ServerPlayer killer, LivingEntity victim, ServerLevel level)
    {
        DeathMarkControl.clear(victim);
        Vec3 corpse = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D);
        LivingEntity next = null;
        // Starting at the squared range drops any candidate farther than 12 blocks, and the strict
        // comparison keeps the first of equally near candidates.
        double bestSq = MARK_CHAIN_RANGE * MARK_CHAIN_RANGE;

        for (LivingEntity candidate : AimUtil.livingAround(killer, corpse, MARK_CHAIN_RANGE)) {
            // Players and already-marked mobs are never picked as the next target.
            if (candidate != victim && !(candidate instanceof Player) && !DeathMarkControl.isMarked(candidate)) {
                double d = candidate.distanceToSqr(corpse);
                if (d < bestSq) {
                    bestSq = d;
                    next = candidate;
                }
            }
        }

        if (next != null) {
            // The new mark carries the killer's soul count after this kill's gain.
            DeathMarkControl.markFor(killer.getUUID(), next, level.getGameTime(), ReaperAttachments.souls(killer).souls());
            ReaperFx.deathMarkLeap(level, corpse, next.position().add(0.0D, next.getBbHeight() * 0.6D, 0.0D));
        }
    }

    private static void showSoulToast(ServerPlayer killer, long gained)
    {
        long now = killer.level().getGameTime();
        ToastAcc t = SOUL_TOAST.computeIfAbsent(killer.getUUID(), k -> new ToastAcc());
        // The window is fixed from its first gain, not sliding: kills at ticks 100 and 140 share
        // one message, and a kill at 141 starts a new total. The Long.MIN_VALUE start makes the
        // first call reset.
        if (now > t.windowStart + TOAST_WINDOW) {
            t.windowStart = now;
            t.delta = 0L;
        }

        t.delta += gained;
        long total = ReaperAttachments.souls(killer).souls();
        // The true flag shows the message on the action bar instead of in chat.
        killer.displayClientMessage(Component.translatable("awakened.reaper.soul_gain", t.delta, total).withStyle(ChatFormatting.AQUA), true);
    }

    public static void onPlayerDeath(ServerPlayer victim, DamageSource source)
    {
        if (source.getEntity() instanceof ServerPlayer slayer) {
            PvpKill victimsKill = RECENT_PVP.get(victim.getUUID());
            long now = victim.level().getGameTime();
            // Example: A kills B at tick 1000 for 15 souls, then B kills A at 1400; since 400 <=
            // 600, A loses those 15, and the record is removed so it cannot refund twice.
            if (victimsKill != null && victimsKill.victim().equals(slayer.getUUID()) && now - victimsKill.gameTime() <= MUTUAL_KILL_WINDOW) {
                ReaperAttachments.withdraw(victim, victimsKill.souls());
                PowerService.sync(victim);
                RECENT_PVP.remove(victim.getUUID());
            }
        }
    }

    public static long valueOf(LivingEntity victim, ServerPlayer killer)
    {
        // For player victims this also records the kill in the diminishing-returns and latest-kill
        // maps, so it must be called once per kill.
        if (victim instanceof ServerPlayer victimPlayer) {
            return playerValue(victimPlayer, killer);
        }

        double base = mobBaseValue(victim);
        return Math.max(0L, Math.round(applyScythe(base, killer)));
    }

    private static double baseValueOf(LivingEntity victim, ServerPlayer killer)
    {
        return victim instanceof ServerPlayer victimPlayer ? playerBaseValue(victimPlayer) : mobBaseValue(victim);
    }

    private static double mobBaseValue(LivingEntity victim)
    {
        EntityType<?> type = victim.getType();
        // Checks run top to bottom and the first match wins, so the specific types must stay ahead
        // of the Monster catch-all worth 2.
        if (victim instanceof EnderDragon) {
            return 200.0D;
        } else if (victim instanceof Warden) {
            return 250.0D;
        } else if (victim instanceof WitherBoss) {
            return 150.0D;
        } else if (victim instanceof ElderGuardian) {
            return 35.0D;
        } else if (victim instanceof Ravager) {
            return 30.0D;
        } else if (type == EntityType.EVOKER) {
            return 12.0D;
        } else if (victim instanceof PiglinBrute) {
            return 8.0D;
        } else if (type == EntityType.WITHER_SKELETON) {
            return 7.0D;
        } else if (victim instanceof Hoglin || victim instanceof Ghast) {
            return 6.0D;
        } else if (victim instanceof Blaze) {
            return 5.0D;
        } else if (victim instanceof Witch || type == EntityType.PILLAGER || type == EntityType.VINDICATOR || type == EntityType.HUSK
                || type == EntityType.STRAY || type == EntityType.DROWNED || type == EntityType.BOGGED) {
            return 3.0D;
        } else if (victim instanceof Monster) {
            return 2.0D;
        } else {
            return 1.0D;
        }
    }

    private static long playerValue(ServerPlayer victim, ServerPlayer killer)
    {
        long now = killer.level().getGameTime();
        // An immune victim returns here, before any state is recorded.
        if (now < soullessUntil(victim.getUUID())) {
            return 0L;
        }

        PvpKill victimsPrior = RECENT_PVP.get(victim.getUUID());
        // True when this victim killed this killer within the window, which makes the kill worth
        // nothing.
        boolean tradeBack = victimsPrior != null && victimsPrior.victim().equals(killer.getUUID()) && now - victimsPrior.gameTime() <= MUTUAL_KILL_WINDOW;
        double base = playerBaseValue(victim);
        // Read before recordPlayerKill so the current kill is not counted against itself.
        int recentKills = recentPlayerKills(killer.getUUID(), victim.getUUID(), now);
        // Each counted kill cuts 25%, with a floor of 10%: one earlier kill gives 0.75, and four
        // or more give 0.1.
        double drFactor = Math.max(0.1D, 1.0D - 0.25D * recentKills);
        recordPlayerKill(killer.getUUID(), victim.getUUID(), now);
        long awarded = tradeBack ? 0L : Math.max(0L, Math.round(applyScythe(base * drFactor, killer)));
        // Even a zero award is recorded, so a quick kill back by this victim is also treated as a
        // trade-back.
        RECENT_PVP.put(killer.getUUID(), new PvpKill(victim.getUUID(), awarded, now));
        return awarded;
    }

    private static double playerBaseValue(ServerPlayer victim)
    {
        long theirSouls = ReaperAttachments.souls(victim).souls();
        double armorBonus = victim.getArmorValue() * 1.5D;
        // Example: 1100 souls and 20 armor give 10 + 20 + 30 = 60; with one earlier kill and the
        // scythe this becomes 60 × 0.75 × 1.5 = 67.5, awarded as 68. The soul term stops growing
        // at 4950 souls, and the sum is capped at 120.
        return Mth.clamp(10.0D + Math.min(90.0D, theirSouls / 55.0D) + armorBonus, 10.0D, 120.0D);
    }

    private static double applyScythe(double value, ServerPlayer killer)
    {
        // SCYTHE_BONUS when the Reaper Scythe is in the main hand.
        return killer.getMainHandItem().is(AwakenedItems.REAPER_SCYTHE.get()) ? value * SCYTHE_BONUS : value;
    }

    private static int recentPlayerKills(UUID killer, UUID victim, long now)
    {
        Map<UUID, DrEntry> byVictim = PLAYER_DR.get(killer);
        if (byVictim == null) return 0;
        DrEntry e = byVictim.get(victim);
        if (e == null) return 0;
        return decayed(e, now);
    }

    private static void recordPlayerKill(UUID killer, UUID victim, long now)
    {
        Map<UUID, DrEntry> byVictim = PLAYER_DR.computeIfAbsent(killer, k -> new ConcurrentHashMap<>());
        DrEntry e = byVictim.computeIfAbsent(victim, v -> new DrEntry());
        // Stores the decayed count plus this kill and restarts the decay clock from now.
        e.count = decayed(e, now) + 1;
        e.lastGameTime = now;
    }

    private static int decayed(DrEntry e, long now)
    {
        long elapsed = now - e.lastGameTime;
        if (elapsed <= 0L) return e.count;
        // Only whole intervals count: a count of 3 after 8000 ticks loses 2 and reads 1.
        int decay = (int) (elapsed / DR_DECAY_TICKS);
        return Math.max(0, e.count - decay);
    }

    public static void forget(UUID player)
    {
        PLAYER_DR.remove(player);
        for (Map<UUID, DrEntry> byVictim : PLAYER_DR.values()) {
            byVictim.remove(player);
        }

        RECENT_PVP.remove(player);
        // Also drops other killers' records whose victim was this player.
        RECENT_PVP.entrySet().removeIf(entry -> entry.getValue().victim().equals(player));
        SOULLESS_UNTIL.remove(player);
        SOUL_TOAST.remove(player);
    }

    /**
     * A killer's latest player kill: whom they killed, how many souls it awarded and when.
     */
    private record PvpKill(UUID victim, long souls, long gameTime)
    {
    }

    /**
     * Recent kills of one victim by one killer, stored as of lastGameTime and decayed when read.
     */
    private static final class DrEntry
    {
        long lastGameTime;
        int count;

        private DrEntry()
        {
        }
    }

    private static final class ToastAcc
    {
        long windowStart;
        long delta;

        private ToastAcc()
        {
            this.windowStart = Long.MIN_VALUE;
        }
    }
}

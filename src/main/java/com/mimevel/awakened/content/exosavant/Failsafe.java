package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Failsafe: from mastery {@link #UNLOCK}, with a chip installed and a summonable plate, a lethal hit on an
 * unsuited Exosavant instead calls the suit on, blasts nearby attackers clear, and grants brief i-frames.
 * Players can toggle it; after firing it recharges for {@link #COOLDOWN_TICKS}.
 */
public final class Failsafe {
    /** Player toggle var (absent = enabled). */
    private static final String K_DISABLED = "exo_failsafe_off";
    /** Server tick at which the failsafe is ready again ({@code 0} = never fired). */
    private static final String K_READY_AT = "exo_failsafe_ready";
    /** Remaining post-save i-frame ticks, counted down by {@link #tick}. */
    private static final String K_IFRAMES = "exo_failsafe_iframes";

    /** Mastery tier the failsafe unlocks at. */
    public static final int UNLOCK = 13;
    /** Health (including absorption) left after a save: two hearts. */
    private static final float SURVIVE_HP = 4f;
    /** Recharge after a save, in ticks (90 seconds). */
    private static final int COOLDOWN_TICKS = 1800;
    /** Attacker blast: knockback on living mobs within this radius of the player. */
    private static final double KNOCKBACK_RADIUS = 6.0;
    private static final double KNOCKBACK_STRENGTH = 1.6;
    /** Ticks of post-save grace; also the invulnerability granted right at the save. */
    private static final int IFRAME_GRACE_TICKS = 30;
    /** Minimum {@link LivingEntity#invulnerableTime} held each tick while the grace lasts. */
    private static final int IFRAME_FLOOR = 18;

    private Failsafe() {
    }

    /** The per-player opt-out; absent (fresh player) reads as enabled. */
    public static boolean enabled(PowerData data) {
        return data.var(K_DISABLED, 0f) == 0f;
    }

    public static void setEnabled(ServerPlayer player, boolean on) {
        // 1 marks disabled; 0 reads the same as absent.
        PowerService.data(player).setVar(K_DISABLED, on ? 0f : 1f);
    }

    /** Flips the failsafe for an Exosavant {@code player} and reports the new state. */
    public static void toggle(ServerPlayer player) {
        if (player == null) return;
        PowerData data = PowerService.data(player);
        // A player with any other power gets no change and no message.
        if (!ExosavantPower.ID.equals(data.powerId())) return;
        boolean now = !Failsafe.enabled(data);
        setEnabled(player, now);
        // `true` = action bar line, not chat.
        player.displayClientMessage(Component.translatable(
                "commands.awakened.failsafe.set", Component.translatable(
                        now ? "commands.awakened.failsafe.on" : "commands.awakened.failsafe.off")), true);
    }

    /** Mastery gate. */
    public static boolean unlocked(PowerData data) {
        return data.masteryLevel() >= UNLOCK;
    }

    /** Whether the cooldown has elapsed. */
    public static boolean ready(ServerPlayer player, PowerData data) {
        // A player who never fired has the default 0, so this is true from tick 0.
        return player.serverLevel().getGameTime() >= data.var(K_READY_AT, 0f);
    }

    /**
     * When unlocked, enabled, ready, with a chip installed and a summonable plate, a hit that would finish the
     * player (health plus absorption) fires the save and is reduced to leave {@link #SURVIVE_HP}. Otherwise the
     * damage goes through unchanged.
     */
    public static float onLethal(ServerPlayer player, DamageSource source, float incoming, PowerData data) {
        // The flag checks come before the health comparison. A zero or negative hit is never
        // treated as lethal.
        if (incoming <= 0f || !unlocked(data) || !enabled(data) || !ready(player, data)
                || !ExoLoadout.chipInstalled(player) || !ExoSuit.hasSummonablePlate(player)) {
            return incoming;
        }
        // Only a hit that gets through health plus absorption counts as lethal.
        float effective = player.getHealth() + player.getAbsorptionAmount();
        // A hit exactly equal to health plus absorption still counts as lethal.
        if (incoming < effective) {
            return incoming;
        }
        save(player, data);
        // For example, 10 health, 2 absorption and a 15 hit return 8, which leaves 4. With only 3
        // effective left this returns 0, and the player keeps 3.
        return Math.max(0f, effective - SURVIVE_HP);
    }

    /** The fired save: start the cooldown and grace, call the suit, blast attackers. */
    private static void save(ServerPlayer player, PowerData data) {
        long now = player.serverLevel().getGameTime();
        // The cooldown is set first, so a second lethal hit in the same tick finds the failsafe
        // not ready and goes through.
        data.setVar(K_READY_AT, now + COOLDOWN_TICKS);
        data.setVar(K_IFRAMES, (float) IFRAME_GRACE_TICKS);
        // Granted here because tick only enforces the floor from the next passive tick. Math.max
        // keeps a longer window that is already running.
        player.invulnerableTime = Math.max(player.invulnerableTime, IFRAME_GRACE_TICKS);
        ExoSuit.callSuitOn(player, data);
        blastAttackers(player);
        player.displayClientMessage(Component.translatable(
                "awakened.exosavant.failsafe"), true);

        ServerLevel level = player.serverLevel();
        Vec3 at = player.position().add(0, 1.0, 0);
        Fx.burst(level, ParticleTypes.EXPLOSION, at, 1, 0.0, 0.0);
        Fx.sound(level, at, SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8f, 0.7f);
        Fx.sound(level, at, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /** Knocks back hostile threats around the player, using the shared {@link ExoTags#isHostileThreat} rule. */
    private static void blastAttackers(ServerPlayer player) {
        Vec3 center = player.position();
        for (LivingEntity foe : AimUtil.livingAround(player, center, KNOCKBACK_RADIUS)) {
            if (!ExoTags.isHostileThreat(foe, player)) continue;
            // Knockback takes the direction toward the source, so this pushes the mob away from the player.
            foe.knockback(KNOCKBACK_STRENGTH, center.x - foe.getX(), center.z - foe.getZ());
            // Marks the velocity as changed so clients see the push.
            foe.hurtMarked = true;
        }
    }

    /** Counts down the post-save grace; while it lasts, keeps the invulnerability at least {@link #IFRAME_FLOOR}. */
    public static void tick(ServerPlayer player, PowerData data) {
        float iframes = data.var(K_IFRAMES, 0f);
        if (iframes <= 0f) return;
        // Counts the 30 grace ticks down by one per tick. During each of them invulnerability is
        // held at no less than 18.
        data.setVar(K_IFRAMES, iframes - 1f);
        if (player.invulnerableTime < IFRAME_FLOOR) player.invulnerableTime = IFRAME_FLOOR;
    }
}

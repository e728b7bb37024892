package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.net.ReaperHauntPayload;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Haunt windows. While haunted, the victim:
 *
 * <ul>
 *   <li>takes a magic damage pulse every {@link #DOT_INTERVAL} ticks, scaled by the
 *       caster's mastery and souls while the caster is online and alive;</li>
 *   <li>is kept confused, refreshed every {@link #DISORIENT_TICKS} ticks;</li>
 *   <li>if a player, receives a {@link ReaperHauntPayload} overlay with the remaining ticks
 *       (0 once the haunt ends).</li>
 * </ul>
 *
 * <p>Each entity holds at most one window; a new haunt refreshes it. Server-side only.
 */
public final class HauntControl {

    /** Haunt window length (ticks). */
    private static final int HAUNT_TICKS = 120;

    /** Base damage per pulse, before the caster's scaling. */
    private static final float DOT_PER_SECOND = 1.5f;

    /** Ticks between damage pulses. */
    private static final int DOT_INTERVAL = 20;

    /** Confusion duration (ticks); also the interval at which it and the overlay are refreshed. */
    private static final int DISORIENT_TICKS = 60;

    private HauntControl() {}

    /** Live record for one haunted entity. {@code caster} and {@code abilityKey} are null for a self-preview. */
    private static final class Haunt {
        private UUID caster;
        private String abilityKey;
        private long expiry;
    }

    /** Haunted entity -> live haunt. Pruned by {@link #tickAll}. */
    private static final Map<LivingEntity, HauntControl.Haunt> HAUNTED = new ConcurrentHashMap<>();

    /** Server tick of the last {@link #tickAll} run; guards against running twice in one tick. */
    private static int lastTick = -1;

    /**
     * Begin (or refresh) a haunt on {@code target}, credited to {@code caster}.
     * Ignored for the caster itself and for dead or removed targets.
     */
    public static void haunt(ServerPlayer caster, LivingEntity target, String abilityKey) {
        // A caster cannot haunt itself through this path; self-haunts go through previewSelf, with
        // no caster.
        if (target == caster || !target.isAlive() || target.isRemoved()) return;
        lay(target, caster.getUUID(), abilityKey, caster.level().getGameTime());
    }

    /**
     * Self-targeted haunt: lays a haunt on {@code player} with no caster, so the
     * haunted experience can be tried alone.
     */
    public static void previewSelf(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isRemoved()) return;
        lay(player, null, null, player.serverLevel().getGameTime());
    }

    /** Shared window-lay behind {@link #haunt} and {@link #previewSelf}. */
    private static void lay(LivingEntity target, UUID caster, String abilityKey, long gameTime) {
        // One window per entity: a new haunt overwrites caster, ability key and expiry, restarting
        // the full 120 ticks.
        Haunt h = HAUNTED.computeIfAbsent(target, t -> new Haunt());
        h.caster = caster;
        h.abilityKey = abilityKey;
        h.expiry = gameTime + HAUNT_TICKS;

        // Confusion and the overlay are applied at once rather than waiting for the next 60-tick
        // refresh.
        refreshDisorient(target);
        sendOverlay(target, HAUNT_TICKS);
    }

    /** Tell a haunted player how many ticks of haunt remain (0 clears the overlay). */
    private static void sendOverlay(LivingEntity target, int remainingTicks) {
        if (target instanceof ServerPlayer victim)
            PacketDistributor.sendToPlayer(victim, new ReaperHauntPayload(remainingTicks));
    }

    /**
     * Per server tick: end haunts whose victim died, was removed or whose window closed
     * (clearing the overlay), and advance the rest.
     */
    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        // Same once-per-server-tick guard as the other controls, so pulses cannot double up.
        if (now == lastTick) return;
        lastTick = now;

        Iterator<Map.Entry<LivingEntity, Haunt>> it = HAUNTED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            LivingEntity target = e.getKey();
            Haunt h = e.getValue();
            if (!target.isAlive() || target.isRemoved()
                    || !(target.level() instanceof ServerLevel level)
                    || level.getGameTime() >= h.expiry) {
                // The 0 overlay goes out before removal so a haunted player's overlay clears;
                // non-players get nothing.
                sendOverlay(target, 0);
                it.remove();
                continue;
            }
            tickOne(level, target, h, now);
        }
    }

    /** One tick of a live haunt: cling effect, periodic disorient/overlay refresh, and the damage pulse. */
    private static void tickOne(ServerLevel level, LivingEntity target, Haunt h, long now) {
        Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);

        ReaperFx.hauntCling(level, center, target.getBbWidth(), now);

        // Disorient refresh + overlay resync, so a lost packet corrects itself.
        if (now % DISORIENT_TICKS == 0) {
            refreshDisorient(target);
            // Remaining ticks come from game time and are floored at 0.
            sendOverlay(target, (int) Math.max(0L, h.expiry - level.getGameTime()));
        }

        // One pulse per 20 ticks gives 1.5 base damage per second; a 120-tick window holds about
        // six pulses.
        if (now % DOT_INTERVAL == 0) {
            // The caster is looked up by UUID on each pulse; an offline caster, or a self-preview,
            // falls to the unscaled branch.
            ServerPlayer caster = h.caster == null ? null : level.getServer().getPlayerList().getPlayer(h.caster);
            float perPulse = DOT_PER_SECOND;
            if (caster != null && caster.isAlive()) {
                // The extra bonus passed is offense minus one, so an offense of 1.0 adds 0 and 1.3
                // adds 0.3.
                float dmg = MasteryScaling.scaledDamage(perPulse, caster, h.abilityKey,
                        (float) ReaperScaling.offense(ReaperAttachments.souls(caster).souls()) - 1f);
                Dmg.hurt(target, level, Dmg.by(caster, DamageTypes.MAGIC), dmg);
            } else {
                // Caster gone (or self-preview): unscaled, unattributed magic damage.
                Dmg.hurt(target, level, level.damageSources().magic(), perPulse);
            }
            // The wail plays on every pulse, in both branches.
            ReaperFx.hauntWail(level, center);
        }
    }

    /** Refresh the haunt's confusion on {@code host}; short and refreshed while haunted, so it clears soon after the haunt ends. */
    private static void refreshDisorient(LivingEntity host) {
        // Amplifier 0 with the ambient and visible flags false, so the effect shows no particles.
        host.addEffect(new MobEffectInstance(MobEffects.CONFUSION, DISORIENT_TICKS, 0, false, false));
    }
}

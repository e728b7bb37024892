package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.content.AwakenedEffects;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Bleed — a stacking wound applied by the Regenerator.
 *
 * <p>{@link #apply} marks a living target with up to {@link #MAX_STACKS} stacks.
 * While marked, the target sprays blood every tick and takes damage once per
 * {@link #TICK_INTERVAL} ticks, scaled by the stacks; the source player is
 * healed for each payout. A mark expires if nothing refreshes it within
 * {@link #LIFETIME} ticks, and its status effect is then removed.
 */
public final class Bleed {

    public static final int MAX_STACKS = 5;
    /**
     * 120 ticks is 6 seconds, and seconds() reports it as 120 / 20 = 6.
     */
    private static final int LIFETIME = 120;
    private static final int TICK_INTERVAL = 20;
    private static final float DAMAGE_PER_STACK = 1.0f;
    private static final String BALANCE_KEY = "RegeneratorBleed";
    private static final float HEAL_PER_STACK = 0.6f;

    private static final DustParticleOptions BLOOD = Fx.dust(0xB01B2E, 1.4f);

    /** Damage type used for bleed ticks. */
    private static final ResourceKey<DamageType> BLEED_TYPE =
            ResourceKey.create(Registries.DAMAGE_TYPE, AwId.of("bleed"));

    private static final class Mark {
        private int stacks;
        private long expiry;
        private UUID source; // who to bill the bleed damage to
    }

    /**
     * Entries leave this map only in tickAll, when the target dies, is removed or its mark
     * expires.
     */
    private static final Map<LivingEntity, Mark> BLEEDING = new ConcurrentHashMap<>();

    /**
     * Holds the server tick of the last tickAll, so a second call in the same tick does nothing.
     */
    private static int lastTick = -1;
    /** True only while a bleed tick deals damage through {@link Dmg}. */
    private static boolean applyingTick = false;

    private Bleed() {}

    /** True while a bleed tick is dealing damage. */
    public static boolean isApplyingTick() {
        return applyingTick;
    }

    /** Mark {@code target} with {@code add} stacks, billed to {@code source}. */
    public static void apply(ServerPlayer source, LivingEntity target, int add) {
        // Only this entry point blocks self-marking; inflictSelf marks the player on purpose.
        if (target == source) return; // no self-bleed
        mark(source.getUUID(), target, add);
        notifyAttacker(source, target);
    }

    /** Bleed the player themselves, billed to the same player. */
    public static void inflictSelf(ServerPlayer player, int add) {
        mark(player.getUUID(), player, add);
    }

    /** Adds stacks, refreshes the expiry and status effect, and notifies the victim. */
    private static void mark(UUID source, LivingEntity target, int add) {
        // A non-positive add returns before anything changes, so it neither refreshes the expiry
        // nor the effect.
        if (!target.isAlive() || target.isRemoved() || add <= 0) return;
        Mark m = BLEEDING.computeIfAbsent(target, t -> new Mark());
        // Stacks saturate at the cap, for example 4 + 3 gives 5.
        m.stacks = Math.min(MAX_STACKS, m.stacks + add);
        m.expiry = target.level().getGameTime() + LIFETIME;
        // The most recent applier takes over the mark, so later payouts damage and heal on their
        // behalf.
        m.source = source;
        // (Re)grant the marker effect so its level matches the stacks.
        target.addEffect(new MobEffectInstance(AwakenedEffects.BLEED, LIFETIME, m.stacks - 1, false, false, true));
        if (target.level() instanceof ServerLevel level) {
            // Ranges from 7 particles at 1 stack up to 19 at 5.
            spray(level, target, 4 + m.stacks * 3);
        }
        notifyVictim(target, m.stacks);
    }

    public static int stacks(LivingEntity target) {
        Mark m = BLEEDING.get(target);
        return m == null ? 0 : m.stacks;
    }

    /** Tick all bleeds: a spray every tick, the damage payout once per interval. */
    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        if (now == lastTick) return; // run at most once per server tick
        lastTick = now;
        // The payout follows the server tick count rather than when the mark landed, so the first
        // payout can come anywhere from 0 to 19 ticks after marking.
        boolean payout = (now % TICK_INTERVAL) == 0;
        Iterator<Map.Entry<LivingEntity, Mark>> it = BLEEDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Mark> e = it.next();
            LivingEntity target = e.getKey();
            Mark m = e.getValue();
            // Expiry is measured in level game time, while the payout timing uses the server tick
            // count.
            if (!target.isAlive() || target.isRemoved() || !(target.level() instanceof ServerLevel level)
                    || level.getGameTime() >= m.expiry) {
                // Dead or removed targets just drop out; a live target whose mark
                // expired also has its status effect cleared.
                if (target.isAlive() && !target.isRemoved()) {
                    target.removeEffect(AwakenedEffects.BLEED);
                }
                it.remove();
                continue;
            }
            spray(level, target, 1 + m.stacks * 2);
            if (payout) {
                // If the source player is offline, the tick deals unscaled damage with no
                // attacking entity and nobody is healed.
                ServerPlayer src = m.source == null ? null : level.getServer().getPlayerList().getPlayer(m.source);
                DamageSource bleedDamage = bleedDamage(level, src);
                // For example, 3 stacks gives 3 damage before mastery scaling.
                float damage = DAMAGE_PER_STACK * m.stacks;
                if (src != null) {
                    damage = MasteryScaling.scaledDamage(damage, src, BALANCE_KEY);
                }
                // The flag is cleared in finally so an exception from Dmg.hurt cannot leave it
                // set.
                applyingTick = true;
                try {
                    Dmg.hurt(target, level, bleedDamage, damage);
                } finally {
                    applyingTick = false;
                }
                // The source player is healed for each payout, scaled by the stacks.
                if (src != null && src.isAlive() && src.getHealth() < src.getMaxHealth()) {
                    // At 5 stacks this heals 3.0 per payout, and only while the source is below
                    // full health.
                    src.heal(HEAL_PER_STACK * m.stacks);
                }
            }
        }
    }

    private static DamageSource bleedDamage(ServerLevel level, ServerPlayer src) {
        // Throws if the bleed damage type is not present in the registry.
        Holder<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLEED_TYPE);
        return new DamageSource(type, src, src);
    }

    private static void spray(ServerLevel level, LivingEntity target, int count) {
        Vec3 c = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Fx.burst(level, BLOOD, c, count, target.getBbWidth() * 0.5 + 0.1, 0.02);
    }

    /** An actionbar line for the victim when a mark lands. */
    private static void notifyVictim(LivingEntity target, int stacks) {
        if (target instanceof ServerPlayer victim) {
            victim.displayClientMessage(Component.translatable("awakened.bleed.afflicted",
                    stacks, dps(stacks), seconds()), true);
        }
    }

    /** An actionbar line for the attacker: stacks, bleed damage per second, and duration in seconds. */
    private static void notifyAttacker(ServerPlayer attacker, LivingEntity target) {
        int stacks = stacks(target);
        if (stacks > 0) {
            attacker.displayClientMessage(Component.translatable("awakened.bleed.inflicted",
                    stacks, dps(stacks), seconds()), true);
        }
    }

    private static int dps(int stacks) {
        // Since payouts come once a second, this is the unscaled damage per second, for example 5
        // stacks gives 5. Mastery scaling is not included.
        return Math.round(DAMAGE_PER_STACK * stacks);
    }

    private static int seconds() {
        return LIFETIME / TICK_INTERVAL;
    }
}

/*
 * Runs a brace-and-release counter for one player at a time, keyed by UUID in the bracing map.
 * activate creates a Brace and makes the player immune to knockback. While the brace is active,
 * onIncomingDamage moves part of each hit into the buffer, and serverTick draws the field and
 * counts ticks. release runs either on onRelease or after 120 ticks. It removes the brace,
 * restores knockback, and turns the stored damage into a KineticBlast shockwave scaled by
 * KineticBank. clearPlayer drops any brace and the knockback modifier without detonating.
 */
package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Conservation — a kinetic sponge. Enter a brace to soak up <b>60%</b> of incoming damage (and all
 * knockback) into a buffer; release at any time (or it auto-releases after 6 seconds) in a kinetic
 * burst. The harder you're hit, the harder the release hits — a charged defensive counter.
 */
public final class ConservationAbility extends Ability {

    private static final int UNLOCK = 7;
    private static final float COST = 14f;

    private static final float DAMAGE_REDUCTION = 0.60f;   // fraction of each hit soaked
    private static final float MAX_STORED = 40f;
    private static final float RELEASE_RATIO = 0.9f;       // base burst = RELEASE_RATIO * stored

    private static final float BASE_DAMAGE = 3f;
    private static final double RADIUS = 4.0;
    private static final double KNOCK_OUT = 0.9;
    private static final double KNOCK_UP = 0.5;

    private static final int MAX_BRACE_TICKS = 120;        // 6s auto-release

    private static final Vec3 RING_U = new Vec3(1, 0, 0);
    private static final Vec3 RING_V = new Vec3(0, 0, 1);

    private static final net.minecraft.resources.ResourceLocation BRACE_KB_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("awakened", "conservation_brace");

    /**
     * Holds one entry per bracing player; an entry's presence alone marks the player as bracing.
     */
    private final Map<UUID, Brace> bracing = activeState();

    public ConservationAbility() { super("conservation", COST, UNLOCK); }

    @Override
    public com.mimevel.awakened.core.progression.AbilityScaling scalingInfo() {
        return com.mimevel.awakened.core.progression.AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Refuses a second activation while bracing, so an active brace and its stored damage are
        // never overwritten.
        if (bracing.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        bracing.put(player.getUUID(), new Brace());
        // While bracing you are braced — knockback can't move you. Restored on release/clear.
        setKnockbackImmune(player, true);
        PowerService.playAnimation(player, "conservation_brace");
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 0.8F, 0.7F);
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.PLAYERS, 0.6F, 0.6F);
        return true;
    }

    @Override public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        Brace b = bracing.get(player.getUUID());
        if (b == null || amount <= 0f) return amount;
        // For example, a hit of 10 soaks 6 and the player takes 4; the buffer cap only limits
        // stored, so a full buffer still cuts each hit by 60%.
        float soaked = amount * DAMAGE_REDUCTION;
        b.stored = Math.min(MAX_STORED, b.stored + soaked);
        // Absorb visual: a quick dust pop.
        Fx.burst(player.serverLevel(), KineticChargerPower.KINETIC_DUST,
                player.position().add(0, player.getBbHeight() * 0.5, 0), 14, 0.4, 0.05);
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.9F, 0.7F);
        // The player only takes the part of the hit that wasn't soaked.
        return amount - soaked;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Brace b = bracing.get(player.getUUID());
        if (b == null) return;
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0, player.getBbHeight() * 0.5, 0);
        // The phase grows 0.30 per tick and is handed to Fx.ring as its last argument.
        b.phase += 0.30f;
        // fill runs from 0 to 1. At a full 40 stored, the shell has radius 1.2 and 24 particles;
        // it appears only above 2 stored.
        double fill = b.stored / MAX_STORED;
        // Held-field shell; grows as it fills.
        Fx.ring(level, KineticChargerPower.KINETIC_DUST, center, RING_U, RING_V, 0.9, 18, b.phase);
        if (fill > 0.05) {
            Fx.sphereShell(level, net.minecraft.core.particles.ParticleTypes.WITCH, center,
                    0.9 + fill * 0.3, 8 + (int) (fill * 16));
        }
        // The pre-increment makes the 120th tick of bracing trigger the release.
        if (++b.ticks >= MAX_BRACE_TICKS) release(player);
    }

    @Override
    public void onRelease(ServerPlayer player) {
        // release also tolerates a missing brace, so this check only skips work.
        if (bracing.containsKey(player.getUUID())) release(player);
    }

    private void release(ServerPlayer player) {
        // Removing first makes onIncomingDamage and serverTick stop treating the player as braced.
        // A null result means the brace was already released or cleared.
        Brace b = bracing.remove(player.getUUID());
        if (b == null) return;
        setKnockbackImmune(player, false);
        PowerService.playAnimation(player, "conservation_release");
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0, player.getBbHeight() * 0.5, 0);
        // With 20 stored, the base is 3 + 20 × 0.9 = 21 before mastery and bank scaling. An empty
        // buffer still releases the 3 base damage.
        float damage = KineticBank.empoweredDamage(player, BASE_DAMAGE + b.stored * RELEASE_RATIO, balanceKey());
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.EXPLOSION, center, 1, 0.0, 0.0);
        Fx.burst(level, KineticChargerPower.KINETIC_DUST, center, 50, 1.6, 0.3);
        Fx.ring(level, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, center, RING_U, RING_V, RADIUS, 40, 0.0);
        Fx.sound(level, player.position(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
        Fx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.7F);
        // shockwave reports true when at least one living entity was in range, and only then is a
        // mastery hit awarded.
        if (KineticBlast.shockwave(player, level, center, RADIUS, damage, KNOCK_OUT, KNOCK_UP)) {
            MasterySystem.award(player, com.mimevel.awakened.core.progression.MasteryReason.HIT);
        }
    }

    @Override public void clearPlayer(ServerPlayer player) {
        // The animation is stopped only if a brace existed, but the knockback modifier is always
        // cleared.
        if (bracing.remove(player.getUUID()) != null) PowerService.stopAnimation(player);
        setKnockbackImmune(player, false);
        super.clearPlayer(player);
    }

    /**
     * Works through a fixed modifier ID, so turning immunity on twice replaces the modifier
     * instead of stacking it.
     */
    private static void setKnockbackImmune(ServerPlayer player, boolean immune) {
        var kb = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb == null) return;
        // Removing first means the call with immune false is just this removal.
        kb.removeModifier(BRACE_KB_ID);
        if (immune) {
            // +1.0 ADD_VALUE guarantees full knockback immunity regardless of base.
            kb.addTransientModifier(new AttributeModifier(BRACE_KB_ID, 1.0,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Per-player brace state: damage absorbed so far (0 to 40), ticks elapsed since activation,
     * and the ring's rotation phase.
     */
    private static final class Brace { private float stored; private int ticks; private float phase; }
}

package com.mimevel.awakened.content.item;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.exosavant.ExoSuit;
import com.mimevel.awakened.content.exosavant.ExoTags;
import com.mimevel.awakened.content.exosavant.WarhammerThrowEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Exosavant's warhammer. A two-mode melee tool:
 * <ul>
 *   <li><b>Ground Slam</b> (hold right-click, release): charge to grow the slam's damage. On release
 *       a shockwave hits everything in radius and hurls it outward; impact damage scales with how far you fell.
 *       The slam's reach and knockback are gated by the {@link ExoSuit} — un-suited it's a small,
 *       light thump.</li>
 *   <li><b>Warhammer Throw</b> (shift + right-click): throw the hammer as a projectile.</li>
 * </ul>
 * Melee hits cleave nearby mobs.
 */
public final class ExosavantWarhammerItem extends Item {

    /**
     * Long enough to act as an unlimited hold; the charge is measured as USE_DURATION minus
     * timeLeft.
     */
    private static final int USE_DURATION = 72_000;
    private static final int MIN_CHARGE_TICKS = 6;     // shortest charge that counts as a slam
    private static final int MAX_CHARGE_TICKS = 30;    // full charge ≈ 1.5s

    private static final int SLAM_COOLDOWN = 30;
    private static final float SLAM_BASE_DMG = 6.0F;
    private static final float SLAM_CHARGE_DMG = 8.0F;
    private static final double SLAM_BASE_RADIUS = 2.2;
    private static final double SLAM_CHARGE_RADIUS = 2.8;
    private static final double SLAM_UNSUITED_RADIUS = 2.0;
    private static final double SLAM_KNOCKBACK = 1.4;
    private static final double SLAM_KNOCKUP = 0.75;
    private static final double FALL_CAP = 24.0;
    private static final double FALL_DIVISOR = 16.0;

    private static final double RADIUS_AMP_CAP = 1.4;                    // cap on the fall-height radius amplifier
    /** Mastery damage-pass id for the hammer slam scaling. */
    private static final String SLAM_BALANCE_KEY = "ExosavantWarhammerSlam";

    /** Warhammer throw — launch speed + cooldown. */
    private static final double THROW_LAUNCH_SPEED = 1.5;
    private static final int THROW_COOLDOWN = 30;

    private static final double CLEAVE_RANGE = 3.5;
    private static final double CLEAVE_ARC_HALF = 60;      // degrees → a 120° cone
    private static final int CLEAVE_MAX_TARGETS = 3;
    private static final float CLEAVE_DMG_FRACTION = 0.7F;

    /** Mastery damage-pass id for the hammer cleave scaling. */
    private static final String CLEAVE_BALANCE_KEY = "ExosavantWarhammerCleave";
    private static final double CLEAVE_KNOCKBACK = 0.6;
    /** Minimum attack strength for a swing to cleave. */
    private static final float CLEAVE_CHARGE = 0.9F;

    /** The charge of each player's last swing, taken before the attack resets it; the cleave gates on it. */
    private static final Map<UUID, Float> SWING_CHARGE = new ConcurrentHashMap<>();

    public ExosavantWarhammerItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        if (player instanceof ServerPlayer) SWING_CHARGE.put(player.getUUID(), player.getAttackStrengthScale(0.5F));
        return false;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        onHit(target, attacker);
        return true;
    }

    /**
     * The warhammer's on-hit effect. The tagged-mob bonus lands on the primary target; a swing at (near) full
     * attack strength also cleaves up to a few nearby mobs in front of the player, each getting the tagged bonus too.
     */
    private static void onHit(LivingEntity target, LivingEntity attacker) {
        // Only server-side players trigger the bonus and cleave; dead targets are skipped.
        if (!(attacker instanceof ServerPlayer player) || !target.isAlive()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        float attack = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        ExoTags.applyTaggedBonus(player, target, level, attack);
        // Below 0.9 attack strength only the primary target gets the tagged bonus; there is no
        // cleave.
        if (SWING_CHARGE.getOrDefault(player.getUUID(), 0F) < CLEAVE_CHARGE) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // cos 60° = 0.5, so mobs whose direction from the eye has a dot product with look of at
        // least 0.5 are inside the 120° cone.
        double cosHalf = Math.cos(Math.toRadians(CLEAVE_ARC_HALF));
        // Mastery scaling of the cleave-swing damage.
        float dmg = MasteryScaling.scaledDamage(attack * CLEAVE_DMG_FRACTION, player, CLEAVE_BALANCE_KEY);
        AABB box = player.getBoundingBox().inflate(CLEAVE_RANGE);
        int hit = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, e ->
                e != player && e != target && e.isAlive() && e.attackable() && !e.isAlliedTo(player))) {
            // Only successful hurts count toward the cap of 3, so blocked hits let the loop try
            // further mobs.
            if (hit >= CLEAVE_MAX_TARGETS) {
                break;
            }
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye);
            double dist = to.length();
            // The box is a cube, so the true distance is rechecked here. Near-zero distances are
            // skipped to avoid dividing by almost nothing.
            if (dist > CLEAVE_RANGE || dist < 1.0E-3 || (to.scale(1.0 / dist).dot(look)) < cosHalf) {
                continue;
            }
            if (Dmg.hurt(e, level, level.damageSources().playerAttack(player), dmg)) {
                // The direction runs from the mob toward the eye, which knocks the mob away from
                // the player.
                e.knockback(CLEAVE_KNOCKBACK, eye.x - e.getX(), eye.z - e.getZ());
                e.hurtMarked = true;
                // The bonus uses the cleave damage, not the full attack value.
                ExoTags.applyTaggedBonus(player, e, level, dmg);
                Fx.burst(level, ParticleTypes.CRIT, e.position().add(0, e.getBbHeight() * 0.5, 0), 6, 0.3, 0.1);
                hit++;
            }
        }
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Sneaking throws instead of charging. Consume on both sides keeps the client from
        // starting a charge.
        if (player.isShiftKeyDown()) {
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
                throwHammer(server, sp, hand);
            }
            return InteractionResultHolder.consume(held);
        }
        player.startUsingItem(hand);     // charge the slam
        return InteractionResultHolder.consume(held);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        release(stack, level, entity, timeLeft);
    }

    private static void release(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // For example, releasing at timeLeft 71,980 gives charged = 20 ticks.
        int charged = USE_DURATION - timeLeft;
        // Taps under 6 ticks do nothing and start no cooldown.
        if (charged < MIN_CHARGE_TICKS) {
            return;                     // not a real charge — no slam
        }
        slam(server, player, stack, charged);
    }

    /**
     * The ground slam. Damage scales with charge + fall height. Suited: a big, knocking-back shockwave whose radius
     * grows with charge and fall height. Un-suited: a small thump with a fixed radius and light knockback.
     */
    private static void slam(ServerLevel server, ServerPlayer player, ItemStack stack, int charged) {
        // Maps 6..30 ticks onto 0..1. For example, 18 ticks gives 0.5, and anything past 30 stays
        // 1.
        float chargeFrac = Mth.clamp((charged - MIN_CHARGE_TICKS) / (float) (MAX_CHARGE_TICKS - MIN_CHARGE_TICKS), 0.0F, 1.0F);
        // Fall distance is capped at 24. For example, 8 blocks gives 1.5, and the maximum is 2.5.
        float fallAmp = 1.0F + (float) Math.min(player.fallDistance, FALL_CAP) / (float) FALL_DIVISOR;
        boolean suited = ExoSuit.isSuited(player);

        Vec3 c = player.position();
        DamageSource src = Dmg.by(player, DamageTypes.PLAYER_ATTACK);
        // Suited, full charge, 8-block fall: (2.2 + 2.8) × min(1.5, 1.4) = 7.0. Un-suited is
        // always 2.0.
        double radius = suited ? (SLAM_BASE_RADIUS + chargeFrac * SLAM_CHARGE_RADIUS) * Math.min(fallAmp, RADIUS_AMP_CAP) : SLAM_UNSUITED_RADIUS;
        // Mastery scaling of the ground-slam damage.
        float dmg = MasteryScaling.scaledDamage((SLAM_BASE_DMG + chargeFrac * SLAM_CHARGE_DMG) * fallAmp, player, SLAM_BALANCE_KEY);

        // A box ±3 blocks tall; the next check narrows it to a sphere by 3D distance.
        AABB area = new AABB(c, c).inflate(radius, 3.0, radius);
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, area, t -> t != player && t.isAlive() && t.attackable() && !t.isAlliedTo(player))) {
            // Knockback and the bonus apply only when the hurt succeeds.
            if (e.distanceToSqr(c) <= radius * radius && Dmg.hurt(e, server, src, dmg)) {
                Vec3 push = e.position().subtract(c);
                // A mob at the exact centre gets no horizontal push, only the lift.
                push = push.lengthSqr() < 1.0E-4 ? new Vec3(0, 1, 0) : push.normalize();
                // Un-suited knockback is 1.4 × 0.4 = 0.56 with 0.3 lift.
                double kb = suited ? SLAM_KNOCKBACK : SLAM_KNOCKBACK * 0.4;
                double up = suited ? SLAM_KNOCKUP : 0.3;
                e.push(push.x * kb, up, push.z * kb);
                e.hurtMarked = true;
                // tagged bonus, same as every other hit
                ExoTags.applyTaggedBonus(player, e, server, dmg);
            }
        }

        // FX: a suited slam gets a ring shockwave + shake; an un-suited thump is a small impact.
        if (suited) {
            // The shockwave count grows with radius but is capped at 20.
            Fx.groundShockwave(server, c, 0.6, radius, Math.min((int) (radius * 2.2), 20), true, 0x9FD8FF);
            Vfx.ring(server, c.add(0, 0.12, 0), radius * 0.6, 0xF0FAFF, 12);
            Fx.shake(server, c, radius * 4.0, 0.35F, 4, 14);
            Fx.screenShake(server, c, radius * 3.5, 12, 0x9FD8FF, true);
            Fx.sound(server, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.7F);
        } else {
            Fx.groundImpact(server, c, radius, true);
        }
        Fx.sound(server, c, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.9F, 0.6F);

        // The slam uses up the fall, so the next slam can't reuse it and no fall damage follows.
        player.fallDistance = 0.0F;
        player.getCooldowns().addCooldown(stack.getItem(), SLAM_COOLDOWN);
    }

    /**
     * Throw the hammer: spawns a projectile carrying a copy of the held stack, empties the hand and starts
     * the cooldown.
     */
    private static void throwHammer(ServerLevel server, ServerPlayer player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Nothing to throw with an empty hand, and no cooldown starts.
        if (held.isEmpty()) {
            return;
        }

        Vec3 look = player.getLookAngle();
        Vec3 spawn = player.getEyePosition().add(look.scale(0.6));
        // A copy is taken because the hand is emptied right after; the projectile keeps the
        // hammer.
        WarhammerThrowEntity hammer = new WarhammerThrowEntity(AwakenedEntities.EXO_WARHAMMER.get(), player, server, held.copy());
        hammer.setPos(spawn.x, spawn.y, spawn.z);
        hammer.shoot(look.x, look.y, look.z, (float) THROW_LAUNCH_SPEED, 0.0F);
        server.addFreshEntity(hammer);

        // Keyed on the item type, so it still applies after the hand is emptied.
        player.getCooldowns().addCooldown(held.getItem(), THROW_COOLDOWN);
        player.setItemInHand(hand, ItemStack.EMPTY);
        Fx.sound(server, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.1F, 0.7F);
        Fx.sound(server, player.position(), SoundEvents.NETHERITE_BLOCK_BREAK, SoundSource.PLAYERS, 0.6F, 1.3F);
    }
}

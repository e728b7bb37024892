/*
 * Winds up a throw of one item taken from the main hand and fires it as a KineticProjectile whose
 * speed, damage, blast radius and knockback grow with charge time. activate stores a Windup under
 * the player's UUID, serverTick advances it and fires automatically once full, and onRelease fires
 * it early with the partial charge. Both paths remove the Windup before calling release, so each
 * windup fires once. Items with a smaller maximum stack size count as heavier, costing more
 * stamina and dealing more damage.
 */
package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;

/** <b>Kinetic Throw</b> — hold use to wind up, release to hurl the held item as a kinetic charge. */
public final class KineticThrowAbility extends Ability {

    /**
     * Full charge length; the charge fraction is ticks divided by this, so 12 ticks held gives
     * 0.5.
     */
    private static final int MAX_CHARGE_TICKS = 24;
    private static final double AIM_DISTANCE = 64.0;
    private static final float INACCURACY = 0.5F;
    private static final float HEAVIEST_MULTIPLIER = 3.0F;

    /**
     * Each tap/full pair is interpolated by the charge fraction, so a half charge throws at 1.9 +
     * (2.9 - 1.9) * 0.5 = 2.4 speed.
     */
    private static final float VELOCITY_TAP = 1.9F, VELOCITY_FULL = 2.9F;
    private static final float IMPACT_TAP = 4.0F, IMPACT_FULL = 9.0F;
    private static final float AOE_TAP = 1.5F, AOE_FULL = 4.0F;
    private static final float RADIUS_TAP = 2.0F, RADIUS_FULL = 3.5F;
    private static final float KNOCK_TAP = 0.5F, KNOCK_FULL = 1.0F;

    private static final class Windup {
        private final net.minecraft.world.item.ItemStack item;
        private final float heaviness;
        private int ticks;

        private Windup(net.minecraft.world.item.ItemStack item, float heaviness) {
            this.item = item; this.heaviness = heaviness;
        }
    }

    /**
     * A player present here is mid windup, which blocks a second activation until the throw fires.
     */
    private final Map<java.util.UUID, Windup> windups = activeState();

    public KineticThrowAbility() {
        super("kinetic_throw", 8.0F, 0);
    }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override public float staminaCost(ServerPlayer player) {
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        // Cost scales with the held item's heaviness: an item with max stack 1 costs three times
        // the base, a 64-stack item exactly the base.
        return held.isEmpty() ? staminaCost() : staminaCost() * heaviness(held);
    }

    @Override public boolean activate(ServerPlayer player) {
        if (windups.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        net.minecraft.world.item.ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return fail(player, "awakened.kinetic_charger.empty_hand");

        // The single-item copy is taken before shrinking, since shrink changes the held stack and
        // can leave it empty; players with instabuild keep their stack.
        net.minecraft.world.item.ItemStack thrown = held.copyWithCount(1);
        if (!player.getAbilities().instabuild) held.shrink(1);
        windups.put(player.getUUID(), new Windup(thrown, heaviness(thrown)));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.EVOKER_PREPARE_ATTACK,
                SoundSource.PLAYERS, 0.7F, 1.4F);
        return true;
    }

    @Override public void serverTick(ServerPlayer player) {
        Windup windup = windups.get(player.getUUID());
        if (windup == null) return;
        windup.ticks = Math.min(MAX_CHARGE_TICKS, windup.ticks + 1);
        float f = windup.ticks / (float) MAX_CHARGE_TICKS;
        net.minecraft.world.phys.Vec3 hand = AimUtil.handPosition(player);
        // Particle count grows from 1 at the start to 4 at full charge.
        Fx.burst(player.serverLevel(), ParticleTypes.WITCH, hand, 1 + Math.round(f * 3), 0.1, 0.0);
        if (f >= 1.0F) {
            // Removing first means a later onRelease finds nothing, so the throw cannot fire
            // twice.
            windups.remove(player.getUUID()); // fully wound — release automatically.
            release(player, windup, 1.0F);
        }
    }

    @Override public void onRelease(ServerPlayer player) {
        // remove returns null when the throw already fired on full charge, so a late release does
        // nothing.
        Windup windup = windups.remove(player.getUUID());
        if (windup != null) release(player, windup, windup.ticks / (float) MAX_CHARGE_TICKS);
    }

    private void release(ServerPlayer player, Windup windup, float f) {
        ServerLevel level = player.serverLevel();
        float h = windup.heaviness;
        KineticProjectile projectile = new KineticProjectile(
                AwakenedEntities.KINETIC_CHARGE.get(), player, level, windup.item);
        net.minecraft.world.phys.Vec3 hand = AimUtil.handPosition(player);
        projectile.setPos(hand.x, hand.y, hand.z);

        // The direction runs from the hand to the point the look ray hits within 64 blocks, so the
        // charge converges on the crosshair rather than flying parallel to the look.
        net.minecraft.world.phys.Vec3 target = player.pick(AIM_DISTANCE, 1.0F, false).getLocation();
        net.minecraft.world.phys.Vec3 dir = target.subtract(hand);
        // Only the two damage values are multiplied by heaviness before
        // KineticBank.empoweredDamage, so a full-charge throw of a max-stack-1 item starts from 9
        // * 3 = 27 impact; radius and knockback depend on charge alone.
        projectile.configure(
                KineticBank.empoweredDamage(player, lerp(IMPACT_TAP, IMPACT_FULL, f) * h, balanceKey()),
                KineticBank.empoweredDamage(player, lerp(AOE_TAP, AOE_FULL, f) * h, balanceKey()),
                lerp(RADIUS_TAP, RADIUS_FULL, f),
                lerp(KNOCK_TAP, KNOCK_FULL, f));
        projectile.shoot(dir.x, dir.y, dir.z, lerp(VELOCITY_TAP, VELOCITY_FULL, f), INACCURACY);
        level.addFreshEntity(projectile);

        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "kinetic_throw_release");
        Fx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS,
                0.9F, 1.2F + f * 0.2F);
        Fx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.8F, 1.4F);
    }

    private static float heaviness(net.minecraft.world.item.ItemStack stack) {
        // Maximum stack size is clamped to 1..64 and mapped linearly onto 1.0..3.0: 64 gives 1.0,
        // 16 gives 1 + (1 - 15/63) * 2 ≈ 2.52, and 1 gives 3.0.
        int maxStack = Math.max(1, Math.min(64, stack.getMaxStackSize()));
        float lightToHeavy = 1.0F - (maxStack - 1) / 63.0F;
        return 1.0F + lightToHeavy * (HEAVIEST_MULTIPLIER - 1.0F);
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }
}

package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * **Ice Shard** — a volley of 3 ice projectiles fired from the hand in a
 * narrow horizontal spread toward the aimed point (up to 64 blocks). Each
 * shard bursts on impact and applies Frostbite to entities nearby. One swing
 * and animation play for the whole volley.
 */
public final class IceShardAbility extends Ability {

    /** Balance knob — one shard's impact (scaling 'damage'). */
    private static final float DAMAGE = 4.0f;
    /** Look length when nothing is in front. */
    private static final double AIM_DISTANCE = 64.0;
    /** Launch speed of each shard. */
    private static final float VELOCITY = 2.1f;
    /** Shards per volley. */
    private static final int SHARDS = 3;
    /** Yaw step between neighbouring shards. */
    private static final double SPREAD_DEGREES = 9.0;

    public IceShardAbility() {
        super("ice_shard", 13.0f, 3);
    }

    /** Scaling: one figure is every shard's impact. */
    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 hand = AimUtil.handPosition(player);
        // Fluids are ignored. On a miss this is the point 64 blocks along the look.
        Vec3 target = player.pick(AIM_DISTANCE, 1.0f, false).getLocation();
        // The direction is taken from the hand, not the eye, so the centre shard heads for the
        // looked-at point.
        Vec3 baseDir = target.subtract(hand);
        // Mastery-scaled per-shard impact (one read for the whole volley).
        float damage = MasteryScaling.scaledDamage(DAMAGE, player,
                balanceKey());
        for (int i = 0; i < SHARDS; i++) {
            // With 3 shards, i = 0, 1, 2 gives -9°, 0° and +9°.
            double yaw = Math.toRadians((i - (SHARDS - 1) / 2.0) * SPREAD_DEGREES);
            KineticProjectile shard = new KineticProjectile(
                    AwakenedEntities.ICE_SHARD.get(), player, level,
                    new ItemStack(Items.PACKED_ICE));
            shard.setPos(hand.x, hand.y, hand.z);
            shard.configure(damage, 1.0f, 2.0f, 0.15f);
            // Custom impact: ice burst plus Frostbite around the hit point.
            shard.setCustomDetonation(true);
            // The callback uses the caster and level captured at launch, so Frostbite stays
            // attributed to this player.
            shard.setOnDetonate(pos -> {
                CryoFx.shardImpact(level, pos);
                // Puts 2 Frostbite stacks on each living entity within 2 blocks of the impact, the
                // caster excepted.
                Frostbite.applyNear(player, level, pos, 2.0, 2);
            });
            // yRot turns about the vertical axis only, so every shard keeps the base direction's
            // pitch.
            Vec3 dir = baseDir.yRot((float) yaw); // horizontal spread, shared aim
            shard.shoot(dir.x, dir.y, dir.z, VELOCITY, 1.0f);
            level.addFreshEntity(shard);
        }
        CryoFx.shardLaunch(level, hand);
        Fx.sound(level, player.position(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9f, 1.2f);
        // One swing for the whole volley.
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "ice_shard");
        return true;
    }

}

package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.progression.MasteryScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/**
 * Shadow Slash — fires a piercing crescent bolt from the hand toward the aimed point.
 *
 * <p>Power scales with MASTERY (caps the tier reachable) and DARKNESS within that cap: the
 * Shadow Dark around the player decides how far up the tier ladder the bolt rises.
 */
public final class ShadowSlash {

    /** Mastery level at which each art tier becomes available (index = tier). */
    private static final int[] TIER_UNLOCK = { 0, 0, 4, 8, 12 };
    /** Bolt impact damage per tier. */
    private static final float[] TIER_DAMAGE = { 0f, 4f, 6.5f, 9f, 13f };
    /** Bolt area radius per tier. */
    private static final double[] TIER_RADIUS = { 0f, 0.5, 0.8, 1.2, 1.8 };
    /** Entities the crescent passes through per tier. */
    private static final int[] TIER_PIERCE = { 0, 1, 2, 3, 5 };
    /** Slash speed. */
    private static final float VELOCITY = 2.3f;

    private ShadowSlash() {
    }

    /** Highest tier the player can reach from mastery alone. */
    public static int masteryCap(PowerData data) {
        int level = data.masteryLevel();
        int cap = 1;
        // Tiers 0 and 1 need no check; the cap starts at 1. Example: mastery 9 gives cap 3, 12 or
        // more gives 4, and below 4 stays at 1.
        for (int t = 2; t <= 4; t++) if (level >= TIER_UNLOCK[t]) cap = t;
        return cap;
    }

    /** The tier actually fired: darker surroundings ⇒ stronger art, bounded by what mastery allows. */
    public static int tier(ServerPlayer player) {
        // Darkness 0 gives tier 1, 0.5 gives 1 + round(1.5) = 3, and 1 gives 4. The mastery cap
        // never exceeds 4, so the tier arrays are never indexed past 4.
        int byDark = 1 + Math.round(ShadowDark.darkness(player) * 3f); // dark 0..1 ⇒ tier 1..4
        return Math.min(byDark, masteryCap(PowerService.data(player)));
    }

    /** Fires one slash. */
    public static void shoot(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        int tier = tier(player);

        Vec3 hand = AimUtil.handPosition(player);
        // Aims at whatever lies within 64 blocks, ignoring fluids. On a miss it aims at the end of
        // the ray.
        Vec3 target = player.pick(64.0, 1.0f, false).getLocation();
        Vec3 dir = target.subtract(hand);

        ShadowBolt slash = new ShadowBolt(AwakenedEntities.SHADOW_BOLT.get(), player, level);
        slash.setPos(hand.x, hand.y, hand.z);
        // Scales under the "ShadowBladeAbility" key, so this damage follows the blade ability's
        // mastery.
        slash.configure(MasteryScaling.scaledDamage(TIER_DAMAGE[tier], player, "ShadowBladeAbility"), 0f, 0f, TIER_RADIUS[tier]);
        slash.setPierce(TIER_PIERCE[tier]);
        slash.setCrescent(true);
        slash.setMaxLife(40);
        slash.shoot(dir.x, dir.y, dir.z, VELOCITY, 0.5f); // small inaccuracy
        level.addFreshEntity(slash);

        ShadowFx.slashLaunch(level, hand);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "shadow_slash");
    }
}

/*
 * Lifts an enemy straight up and lets it fall. It first tries the entity the player aims at within
 * 16 blocks, then the nearest living entity within 6 blocks. It then searches from 14 blocks up
 * down to 4 blocks for a clear spot and teleports the target there. It fails with a message key if
 * there is no target or no clear spot. On success it plays the animation, puffs at both ends and
 * awards mastery.
 */
package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Sends an enemy straight up into the clear space above it. */
public final class VanishingDropAbility extends Ability {

    private static final float COST = 20.0f;
    private static final int UNLOCK = 6;
    private static final double AIM_RANGE = 16.0;
    private static final double FALLBACK_RANGE = 6.0;
    private static final double MAX_HEIGHT = 14.0;
    private static final double MIN_HEIGHT = 4.0;

    public VanishingDropAbility() {
        super("vanishing_drop", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        LivingEntity target = TeleportSupport.aimedEnemy(player, AIM_RANGE);
        // No aimed enemy falls back to a proximity search, which also returns null when nothing is
        // in range.
        if (target == null) {
            target = nearest(player, level);
        }
        if (target == null) {
            return fail(player, "awakened.teleporter.no_enemy_near");
        }

        double height = clearHeightAbove(level, target);
        // clearHeightAbove returns 0.0 when no height fits, so this check also covers a fully
        // blocked column.
        if (height < MIN_HEIGHT) {
            return fail(player, "awakened.teleporter.no_headroom");
        }

        PowerService.playAnimation(player, "vanishing_drop");
        TeleportSupport.puff(level, target.position().add(0.0, target.getBbHeight() * 0.5, 0.0));
        Vec3 lifted = target.position().add(0.0, height, 0.0);
        target.teleportTo(lifted.x, lifted.y, lifted.z);
        // Clearing motion and fall distance starts the drop at rest from the new height. Without
        // this, earlier momentum or fall distance would carry into the fall.
        target.setDeltaMovement(0.0, 0.0, 0.0);
        target.resetFallDistance();
        // Flagging hurtMarked sends the zeroed velocity to clients.
        target.hurtMarked = true;
        TeleportSupport.puff(level, lifted.add(0.0, target.getBbHeight() * 0.5, 0.0));
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    private static LivingEntity nearest(ServerPlayer player, ServerLevel level) {
        LivingEntity best = null;
        // Starting at the squared range means only entities strictly closer than 6 blocks qualify.
        // This drops the corners of the cubic search box, which lie farther away.
        double bestSqr = FALLBACK_RANGE * FALLBACK_RANGE;
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(FALLBACK_RANGE),
                x -> x != player && x.isAlive())) {
            double d = e.distanceToSqr(player);
            if (d < bestSqr) {
                bestSqr = d;
                best = e;
            }
        }
        return best;
    }

    private static double clearHeightAbove(ServerLevel level, LivingEntity target) {
        // Steps down one block at a time through 14, 13, … 4, so the first clear box is the
        // highest fit. Only the box at each height is tested, not the path to it.
        for (double h = MAX_HEIGHT; h >= MIN_HEIGHT; h -= 1.0) {
            AABB box = target.getBoundingBox().move(0.0, h, 0.0);
            if (level.noCollision(target, box)) {
                return h;
            }
        }
        return 0.0;
    }
}

/*
 * Resolves a single cast in one call. It finds the aimed enemy, picks a spot beside it where the
 * caster fits, moves the caster there, and then hits the enemy. Without a target the cast fails
 * before any movement or effect.
 */
package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Instant-cast blink to a free spot next to the aimed enemy, followed at once
 * by a physical strike and the {@code phase_strike} animation.
 */
public final class PhaseStrikeAbility extends Ability {

    private static final float COST = 14f;
    private static final int UNLOCK = 3;
    private static final double RANGE = 18;        // unscaled
    private static final float DAMAGE = 7f;
    private static final double KNOCKBACK = 0.3;
    private static final int IFRAME_TICKS = 8;

    public PhaseStrikeAbility() {
        super("phase_strike", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // The 18-block reach is passed straight to the aim lookup, with no mastery scaling
        // applied.
        LivingEntity target = TeleportSupport.aimedEnemy(player, RANGE);
        if (target == null) {
            return fail(player, "awakened.teleporter.no_target");
        }
        ServerLevel level = player.serverLevel();

        // The direction from caster to target is taken in the horizontal plane, so the offset
        // spots stay at the target's feet height.
        Vec3 towards = TeleportSupport.horizontalDir(player.position(), target.position());
        // Candidate spots: just past the target, then the caster's side, then the target itself.
        Vec3 dest = target.position().add(towards.scale(0.9));
        if (!TeleportSupport.fits(player, dest)) {
            dest = target.position().subtract(towards.scale(0.9));
        }
        // If neither side fits, the target's own position is used without a fit check, so a valid
        // destination always exists.
        if (!TeleportSupport.fits(player, dest)) {
            dest = target.position();
        }

        Vec3 from = player.position().add(0, player.getBbHeight() * 0.5, 0);
        TeleFx.ghost(level, player);
        TeleportSupport.puff(level, from);
        player.teleportTo(dest.x, dest.y, dest.z);
        player.resetFallDistance();
        // The result is 18 unless a longer grant is already running; with hits blocked only above
        // 10, that leaves about 8 protected ticks.
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10
        Vec3 arrival = player.position().add(0, player.getBbHeight() * 0.5, 0);
        TeleportSupport.puff(level, arrival);
        TeleFx.trail(level, from, arrival); // the phase-line between start and arrival

        // Strike in the same tick as the arrival.
        Dmg.hurt(target, level, player.damageSources().playerAttack(player),
                MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()));
        // Knockback is computed after the teleport, so it uses the offset from the arrival spot,
        // not the launch spot.
        target.knockback(KNOCKBACK, player.getX() - target.getX(), player.getZ() - target.getZ());
        target.hurtMarked = true;
        player.swing(InteractionHand.MAIN_HAND);
        // The animation starts after the hit, so a failed cast (no target) never plays it.
        PowerService.playAnimation(player, "phase_strike");
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }
}

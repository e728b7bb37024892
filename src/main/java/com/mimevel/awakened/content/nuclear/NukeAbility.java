/*
 * Implements a hold-to-charge thrown bomb. activate opens a per-player charge counter, and
 * serverTick advances it each tick while playing gathering effects, launching the bomb
 * automatically at full charge; onRelease launches it early. launch records a pending entry and
 * fires a KineticProjectile whose detonation callback runs detonate, which clears that entry,
 * spawns the cloud and fallout, and damages and knocks back exposed living entities. Between them,
 * the charging and pending maps block a new activation until the shell detonates or the pending
 * entry times out.
 */
package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Nuke - hold to charge, then release (or reach full charge) to throw a bomb along the aim.
 * When the projectile touches something it detonates with a mushroom cloud, leaves fallout,
 * and damages and knocks back every exposed creature in the blast area.
 */
public final class NukeAbility extends Ability {
    private static final int UNLOCK = 11;
    private static final float COST = 70f;
    /** Full charge in ticks. */
    private static final int MAX_CHARGE_TICKS = 34;

    private static final float IMPACT_DAMAGE = 55f;
    private static final float AOE_DAMAGE = 34f;
    private static final float AOE_RADIUS = 9f;
    private static final float KNOCKBACK = 1.6f;
    private static final double MUSHROOM_RADIUS = 8.0;
    private static final double FALLOUT_RADIUS = 7.0;
    private static final int FALLOUT_TICKS = 240;
    private static final float FALLOUT_DAMAGE = 3.5f;
    private static final double LAUNCH_VELOCITY = 1.7;
    private static final double DOWNWARD_REACH = 2.0;
    private static final int PENDING_TIMEOUT_TICKS = 200;

    /**
     * Each value is a one-element array, so serverTick can increment the counter in place without
     * putting it back into the map.
     */
    private final Map<UUID, int[]> charging = activeState(); // player -> { chargeTicks }
    private final Map<UUID, int[]> pending = activeState();  // player -> { ticks since throw }

    public NukeAbility() {
        super("nuke", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Only the base impact damage is reported, although the blast and the fallout also scale
        // their damage separately.
        return AbilityScaling.of().damage(IMPACT_DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        UUID id = player.getUUID();
        // A player is busy both while charging and while a thrown shell has not yet detonated.
        if (charging.containsKey(id) || pending.containsKey(id)) return fail(player, "awakened.fail.busy");
        charging.put(id, new int[] { 0 });
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 0.4f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        UUID id = player.getUUID();

        int[] wait = pending.get(id);
        // The counter rises once per tick after the throw, and the entry is dropped on the 201st
        // tick. This frees activation even if the detonation callback never runs.
        if (wait != null && ++wait[0] > PENDING_TIMEOUT_TICKS) pending.remove(id); // throw never landed - abort quietly

        int[] state = charging.get(id);
        if (state == null) return;
        // The counter is clamped at 34, so f runs from 0 to 1. For example, tick 17 gives f = 0.5.
        state[0] = Math.min(MAX_CHARGE_TICKS, state[0] + 1);
        float f = state[0] / (float) MAX_CHARGE_TICKS;

        ServerLevel level = player.serverLevel();
        Vec3 hands = player.getEyePosition().add(player.getViewVector(1f).scale(0.7)).add(0, 0.1, 0);
        Vec3 feet = player.position().add(0, 0.1, 0);

        // The charge gathers around the hands, growing with power.
        NuclearFx.gather(level, hands, f);
        NuclearFx.one(level, AwakenedParticles.EMBER, hands, 0.4 + f * 1.0);
        // Feet embers start at tick 14 (14/34 ≈ 0.41). The count is 1 + (int)(f*3), so there are 4
        // per tick at full charge.
        if (f > 0.4f) {
            NuclearFx.scatter(level, AwakenedParticles.EMBER, feet, 0.5, 1 + (int) (f * 3), 0.6 + f);
        }
        // This sound plays on every fifth tick, with its pitch rising from about 0.43 to 1.3 as
        // the charge fills.
        if (state[0] % 5 == 0) {
            Fx.sound(level, player.position(), SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 0.6f, 0.4f + f * 0.9f);
        }

        // The entry is removed before launching, so a later onRelease finds nothing and does not
        // throw a second bomb.
        if (state[0] >= MAX_CHARGE_TICKS) {
            charging.remove(player.getUUID());
            launch(player);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        // remove returns non-null only while still charging, so a release after an automatic
        // launch does nothing.
        if (charging.remove(player.getUUID()) != null) launch(player);
    }

    /** Throws the bomb; it detonates when the KineticProjectile hits something. */
    private void launch(ServerPlayer player) {
        // Pending is set before the shell exists, so activate reports busy from this point on.
        pending.put(player.getUUID(), new int[] { 0 });

        ServerLevel level = player.serverLevel();
        Vec3 origin = player.getEyePosition().add(player.getViewVector(1f).scale(0.8));

        KineticProjectile shell = new KineticProjectile(AwakenedEntities.KINETIC_CHARGE.get(), player, level, new ItemStack(Items.TNT));
        shell.setPos(origin.x, origin.y, origin.z);
        shell.configure(MasteryScaling.scaledDamage(IMPACT_DAMAGE, player, balanceKey()), 0f, 0f, 0f);
        shell.setContactRadius(0.8);
        shell.setCustomDetonation(true);
        // The callback captures this player and level; the blast itself is handled entirely by
        // detonate.
        shell.setOnDetonate(pos -> detonate(player, level, pos));

        // Throw towards whatever the aim ray hits within 80 blocks (or its end point).
        Vec3 target = player.pick(80.0, 1f, false).getLocation();
        // dir is left unnormalized because shoot normalizes it and applies a speed of 1.7 with a
        // spread of 0.6.
        Vec3 dir = target.subtract(origin);
        shell.shoot(dir.x, dir.y, dir.z, (float) LAUNCH_VELOCITY, 0.6f);
        level.addFreshEntity(shell);

        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "nuke_throw");
        NuclearFx.one(level, AwakenedParticles.FLARE, origin, 1.6);
        NuclearFx.scatter(level, AwakenedParticles.EMBER, origin, 0.6, 12, 0.7);
        Fx.sound(level, player.position(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 0.6f);
    }

    private void detonate(ServerPlayer player, ServerLevel level, Vec3 pos) {
        // Clearing pending here lets the player activate again immediately after detonation.
        pending.remove(player.getUUID());

        NuclearFx.boom(level, pos, MUSHROOM_RADIUS, NuclearFx.Kind.MUSHROOM);
        NuclearFx.screenShake(level, pos, MUSHROOM_RADIUS * 6, 24);
        Fallout.add(player, level, pos, FALLOUT_RADIUS, FALLOUT_TICKS, MasteryScaling.scaledDamage(FALLOUT_DAMAGE, player, balanceKey()));

        DamageSource src = Dmg.by(player, DamageTypes.MAGIC);
        float dmg = MasteryScaling.scaledDamage(AOE_DAMAGE, player, balanceKey());
        // The cube is only a broad pass; the blast shape filters below narrow it down.
        AABB box = new AABB(pos, pos).inflate(AOE_RADIUS, AOE_RADIUS, AOE_RADIUS);
        boolean hit = false;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box, e -> e.isAlive() && e != player)) {
            // Distances are measured to the middle of the victim's bounding box.
            Vec3 c = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
            // Blast area: a hemisphere above the detonation, a cylinder reaching 2 blocks below it,
            // and only targets with a clear line from the blast.
            double horiz = Math.hypot(c.x - pos.x, c.z - pos.z);
            double up = c.y - pos.y;
            // For example, a victim 5 blocks out and 1.5 blocks below is kept, because there is no
            // sphere check when up ≤ 0. A victim 3 blocks below is skipped.
            if (horiz > AOE_RADIUS || up > AOE_RADIUS || up < -2.0) continue;
            // For example, a victim 6 out and 7 up gives 36 + 49 = 85 > 81, so it lies outside the
            // hemisphere and is skipped.
            if (up > 0 && horiz * horiz + up * up > AOE_RADIUS * AOE_RADIUS) continue;
            if (!exposed(level, pos, c)) continue;
            Dmg.hurt(victim, level, src, dmg);
            Vec3 push = c.subtract(pos);
            // An offset near zero would not normalize, so such a victim is pushed straight up.
            push = push.lengthSqr() < 1.0e-4 ? new Vec3(0, 1, 0) : push.normalize();
            // Lift is always at least 0.45. A purely horizontal direction would give 0.4, so it is
            // raised to 0.45.
            victim.push(push.x * KNOCKBACK, Math.max(0.45, push.y * KNOCKBACK + 0.4), push.z * KNOCKBACK);
            // Marking the entity makes the new velocity reach clients.
            victim.hurtMarked = true;
            hit = true;
        }
        // Mastery is awarded once per detonation, no matter how many victims were hit.
        if (hit) MasterySystem.award(player, MasteryReason.HIT);
    }

    /**
     * Traces from the blast to the target against block colliders, ignoring fluids.
     */
    private static boolean exposed(ServerLevel level, Vec3 from, Vec3 target) {
        BlockHitResult clip = level.clip(new ClipContext(from, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // The target counts as exposed if nothing blocks the ray, or if the block that is hit lies
        // within 1 block of the target's centre.
        return clip.getType() == HitResult.Type.MISS || clip.getLocation().distanceToSqr(target) < 1.0;
    }
}

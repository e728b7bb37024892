package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.mixin.GuardianBeamInvoker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Per-fighter attacks while you possess. Pure melee mobs swing ({@link #attack}); anything that's a
 * ranged fighter unleashes its native projectile/beam along your look ({@link #fireRanged}). No weapon
 * is used — every shot is the mob's own attack.
 *
 * <p>The value returned by {@link #attack} is the cooldown in ticks; 0 means the mob wasn't on a server level.
 */
public final class PossessAttacks {
    /** Melee reach in blocks (roughly a player's). */
    private static final double REACH = 4.0;
    /** Ranged lock length: how far along your look a fighter can target a foe. */
    private static final double RANGED_REACH = 32.0;

    // Cooldowns (server ticks, 20/s).
    private static final int CD_MELEE      = 10;
    private static final int CD_ARROW      = 14;
    private static final int CD_GHAST      = 30;
    private static final int CD_BLAZE      = 12;
    private static final int CD_WITHER     = 20;
    private static final int CD_SHULKER    = 20;
    private static final int CD_GUARDIAN   = 20;
    private static final int CD_LLAMA      = 14;
    private static final int CD_WITCH      = 25;

    private PossessAttacks() {}

    /** Hold ticks for a Guardian laser beam before it auto-stops. */
    private static final int BEAM_HOLD = 16;

    /** mobId → ticks remaining for a Guardian's beam. Counted down in {@link #tickBeam}. */
    private static final Map<Integer, Integer> BEAM = new ConcurrentHashMap<>();

    /** Performs {@code mob}'s native attack. Returns the cooldown (ticks); 0 = not on a server level. */
    public static int attack(UUID owner, Mob mob) {
        // Returns 0 before any side effect, so a caller that stores the result as a cooldown
        // leaves the next press free.
        if (!(mob.level() instanceof ServerLevel level)) return 0;
        var player = level.getServer().getPlayerList().getPlayer(owner);
        // Creepers never swing or shoot. Their attack is to ignite, and the fuse is only started
        // once, so repeated presses while it burns just cost the melee cooldown.
        if (mob instanceof Creeper creeper) {
            if (!creeper.isIgnited()) {
                creeper.ignite();
                aSound(level, player, mob, SoundEvents.CREEPER_PRIMED, 1.0f, 0.5f);
            }
            return CD_MELEE;
        }
        // The swing plays for every non-creeper, including mobs that go on to fire a projectile
        // below.
        mob.swing(InteractionHand.MAIN_HAND);
        int ranged = fireRanged(level, owner, mob);
        // Any non-negative result means a ranged attack was handled. Only -1 falls through to the
        // melee path.
        if (ranged >= 0) return ranged;
        LivingEntity target = lookTarget(owner, mob, REACH);
        if (target != null) {
            // doHurtTarget reads the ATTACK_DAMAGE attribute, so mobs without it take a flat 1
            // damage from a mob-attack source instead.
            if (mob.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)) {
                mob.doHurtTarget(target);
            } else {
                Dmg.hurt(target, level, mob.damageSources().mobAttack(mob), 1.0f);
            }
        }
        return CD_MELEE;
    }

    /** Fires the fighter's native projectile/effect along its look. Returns its cooldown, or -1 if nothing was fired. */
    private static int fireRanged(ServerLevel level, UUID owner, Mob mob) {
        Vec3 look = aimDir(mob);
        // Spawn point sits half the body width plus half a block ahead of the eyes. For a 0.6-wide
        // mob that is 0.8 blocks, just past its own hitbox edge.
        Vec3 muzzle = mob.getEyePosition().add(look.scale(mob.getBbWidth() * 0.5 + 0.5));
        LivingEntity aimed = lookTarget(owner, mob, RANGED_REACH);
        var serverPlayer = level.getServer().getPlayerList().getPlayer(owner);
        if (mob instanceof Guardian guardian) {
            // With no target the Guardian still spends its cooldown. It returns CD_GUARDIAN, not
            // -1, so it never falls through to a melee swing.
            if (aimed == null) return CD_GUARDIAN;
            // Instant damage to the aimed-at target — 1 base, +2 on Hard, +2 for Elder guardians —
            // plus the beam visual held for BEAM_HOLD ticks and the laser sound.
            float dmg = 1.0f;
            // Example: an Elder Guardian on Hard deals 1 + 2 + 2 = 5.
            if (level.getDifficulty() == Difficulty.HARD) dmg += 2.0f;
            if (guardian instanceof ElderGuardian) dmg += 2.0f;
            Dmg.hurt(aimed, level, mob.damageSources().indirectMagic(mob, mob), dmg);
            ((GuardianBeamInvoker) guardian).awakened$setActiveAttackTarget(aimed.getId());
            // Starts the hold countdown that tickBeam decrements each tick and clears when it runs
            // out.
            BEAM.put(guardian.getId(), BEAM_HOLD);
            aSound(level, serverPlayer, mob, SoundEvents.GUARDIAN_ATTACK, 1.0f, 1.0f);
            return CD_GUARDIAN;
        }
        if (mob instanceof Ghast ghast) {                       // explosive
            LargeFireball fb = new LargeFireball(level, ghast, look.normalize(), ghast.getExplosionPower());
            fb.setPos(muzzle.x, muzzle.y, muzzle.z);
            level.addFreshEntity(fb);
            aSound(level, serverPlayer, mob, SoundEvents.GHAST_SHOOT, 1.0f, 1.0f);
            return CD_GHAST;
        }
        if (mob instanceof Blaze) {
            SmallFireball fb = new SmallFireball(level, mob, look.normalize());
            fb.setPos(muzzle.x, muzzle.y, muzzle.z);
            level.addFreshEntity(fb);
            aSound(level, serverPlayer, mob, SoundEvents.BLAZE_SHOOT, 1.0f, 1.0f);
            return CD_BLAZE;
        }
        if (mob instanceof WitherBoss) {
            WitherSkull skull = new WitherSkull(level, mob, look.normalize());
            skull.setPos(muzzle.x, muzzle.y, muzzle.z);
            level.addFreshEntity(skull);
            aSound(level, serverPlayer, mob, SoundEvents.WITHER_SHOOT, 1.0f, 1.0f);
            return CD_WITHER;
        }
        if (mob instanceof Shulker shulker) {
            // The Shulker prefers the foe under the crosshair and otherwise homes on the nearest
            // Enemy. With neither it returns -1 and swings.
            LivingEntity homing = aimed != null ? aimed : nearestHostile(owner, mob);
            if (homing == null) return -1;
            level.addFreshEntity(new ShulkerBullet(level, shulker, homing, shulker.getAttachFace().getAxis()));
            aSound(level, serverPlayer, mob, SoundEvents.SHULKER_SHOOT, 2.0f, 1.0f);
            return CD_SHULKER;
        }
        if (mob instanceof Llama llama) {
            LlamaSpit spit = new LlamaSpit(level, llama);
            spit.setPos(muzzle.x, muzzle.y, muzzle.z);
            spit.shoot(look.x, look.y, look.z, 1.5f, 1.0f);
            level.addFreshEntity(spit);
            aSound(level, serverPlayer, mob, SoundEvents.LLAMA_SPIT, 1.0f, 1.0f);
            return CD_LLAMA;
        }
        if (mob instanceof SnowGolem) {
            new ItemStack(Items.SNOWBALL);
            Snowball ball = new Snowball(level, mob);
            ball.setPos(muzzle.x, muzzle.y, muzzle.z);
            ball.shoot(look.x, look.y, look.z, 1.6f, 1.0f);
            level.addFreshEntity(ball);
            aSound(level, serverPlayer, mob, SoundEvents.SNOW_GOLEM_SHOOT, 1.0f, 1.0f);
            return CD_LLAMA;
        }
        if (mob instanceof Witch witch) {
            // Throws a potion at the locked foe.
            if (aimed == null) return -1;
            witch.performRangedAttack(aimed, 1.0f);
            return CD_WITCH;
        }
        // Any other ranged mob fires an arrow; wither skeletons, drowned and PossessMelee fighters
        // fall through to melee instead.
        if (mob instanceof RangedAttackMob && !(mob instanceof WitherSkeleton) && !(mob instanceof Drowned)
                && !(mob instanceof PossessMelee)) {
            ItemStack ammo = new ItemStack(Items.ARROW);
            Arrow arrow = new Arrow(level, mob, ammo, null);
            arrow.setPos(muzzle.x, muzzle.y, muzzle.z);
            arrow.shoot(look.x, look.y, look.z, 2.8f, 1.0f);
            level.addFreshEntity(arrow);
            aSound(level, serverPlayer, mob, SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f);
            return CD_ARROW;
        }
        return -1;
    }

    private static void aSound(ServerLevel level, ServerPlayer pilot, Mob mob, SoundEvent sound,
                               float vol, float pitch) {
        // With the pilot online the sound goes through the viewer-specific path; otherwise it
        // plays as an ordinary world sound at the mob.
        if (pilot != null) Fx.soundForViewer(level, pilot, mob.position(), sound, mob.getSoundSource(), vol, pitch);
        else Fx.sound(level, mob.position(), sound, mob.getSoundSource(), vol, pitch);
    }

    /** Per-tick Guardian beam upkeep — counts down the hold and clears the beam once it runs out. */
    public static void tickBeam(Mob mob) {
        Integer remaining = BEAM.get(mob.getId());
        if (remaining == null) return;
        // Holding at remaining > 1 keeps the beam for BEAM_HOLD ticks in total. A non-Guardian
        // that somehow has an entry is cleared at once.
        if (remaining > 1 && mob instanceof Guardian) {
            BEAM.put(mob.getId(), remaining - 1); // beam still held
        } else {
            clearBeam(mob);                       // hold expired — stop the visual
        }
    }

    /** Stops an active Guardian beam: clears the rendered laser. No-op if not beaming. */
    public static void clearBeam(Mob mob) {
        // Only a Guardian that actually had an entry gets its target reset, so calling this on any
        // mob is cheap.
        if (BEAM.remove(mob.getId()) != null && mob instanceof Guardian guardian) {
            ((GuardianBeamInvoker) guardian).awakened$setActiveAttackTarget(0);
        }
    }

    /** Nearest non-friendly living entity the body is looking at within {@code range}, or null if none or a block is in the way. */
    private static LivingEntity lookTarget(UUID owner, Mob mob, double range) {
        Vec3 eye = mob.getEyePosition();
        Vec3 look = aimDir(mob);
        Vec3 end = eye.add(look.scale(range));
        // Search box covers the whole look ray plus 1 block, so the per-entity clip below sees
        // every candidate.
        AABB search = mob.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0);
        LivingEntity best = null;
        // Starting at range² means hits beyond range are never kept.
        double bestSqr = range * range;
        for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class, search,
                c -> c != mob && c.isAlive() && !isFriendly(owner, c))) {
            // Inflating by 0.3 widens thin targets, so near misses along the ray still lock.
            var hit = e.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double d = eye.distanceToSqr(hit.get());
                if (d < bestSqr) { bestSqr = d; best = e; }
            }
        }
        if (best != null) {
            // Line of sight is checked only for the nearest hit. If a wall hides it, null is
            // returned even when a farther foe is visible.
            var los = mob.level().clip(new ClipContext(eye, best.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            if (los.getType() == HitResult.Type.BLOCK) best = null;
        }
        return best;
    }

    /** Look direction of the mob — Phantoms aim with inverted pitch. */
    private static Vec3 aimDir(Mob mob) {
        float pitch = (mob instanceof Phantom) ? -mob.getXRot() : mob.getXRot();
        return Vec3.directionFromRotation(pitch, mob.getYRot());
    }

    /** Nearest non-friendly living enemy around the body — the Shulker's homing target. */
    private static LivingEntity nearestHostile(UUID owner, Mob mob) {
        // The box is a cube, so the 32² distance cap trims its corners. Those reach about 55
        // blocks diagonally but are rejected.
        AABB box = mob.getBoundingBox().inflate(32);
        LivingEntity best = null;
        double bestSqr = 32 * 32;
        for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class, box,
                c -> c != mob && c.isAlive() && c instanceof Enemy
                        && !isFriendly(owner, c))) {
            double d = e.distanceToSqr(mob);
            if (d < bestSqr) { bestSqr = d; best = e; }
        }
        return best;
    }

    /** The owner and the owner's own minions are never struck. */
    private static boolean isFriendly(UUID owner, LivingEntity e) {
        if (e.getUUID().equals(owner)) return true;
        // Minion ownership is looked up through the summon attachment, so minions of other players
        // remain valid targets.
        return e instanceof Mob m && com.mimevel.awakened.content.summoning.SummonAttachments.minion(m).isOwnedBy(owner);
    }
}

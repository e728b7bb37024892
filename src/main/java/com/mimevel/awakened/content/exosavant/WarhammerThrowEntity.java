package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Exosavant warhammer, thrown: flies straight out up to {@value #MAX_THROW_DISTANCE} blocks,
 * hitting up to {@value #MAX_THROW_HITS} targets for damage scaled by distance flown, then
 * <b>homes</b> back to its owner ({@link #homeToOwner}). Hitting a block also starts the return.
 * If the owner can't take it back, the hammer drops as an item.
 */
public final class WarhammerThrowEntity extends ThrowableItemProjectile {

    private static final double THROW_SPEED = 1.5;
    private static final double RETURN_SPEED = 1.5;
    private static final double RETURN_HOMING = 0.35;
    /** Max outbound distance (blocks) before the hammer auto-returns. */
    private static final double MAX_THROW_DISTANCE = 28;
    /** Outbound lifetime (ticks, ~1.6s) before a forced return. */
    private static final int OUTBOUND_MAX_TICKS = 32;
    private static final int GLOBAL_MAX_TICKS = 200;
    /** Inside this distance (blocks) of the owner the returning hammer is handed back. */
    private static final double RECALL_REACH = 1.7;
    private static final double CONTACT_RADIUS = 0.9;
    /** Outbound impact: 8 base + 0.5/block flown, capped. */
    private static final float THROW_BASE_DAMAGE = 8.0F;
    private static final float THROW_DAMAGE_PER_BLOCK = 0.5F;
    private static final float THROW_MAX_DAMAGE = 26.0F;
    private static final String BALANCE_KEY = "WarhammerThrow";
    private static final double THROW_KNOCKBACK = 1.0;
    /** Up to this many targets eat an outbound throw before the hammer heads home. */
    private static final int MAX_THROW_HITS = 3;

    private boolean returning = false;
    private double distanceFlown = 0;
    /** Guards the item hand-off/drop so it happens only once. */
    private boolean delivered = false;
    private final Set<UUID> struck = new HashSet<>();

    public WarhammerThrowEntity(EntityType<? extends WarhammerThrowEntity> type, Level level) {
        super(type, level);
    }

    /** Carries the thrown item stack. */
    public WarhammerThrowEntity(EntityType<? extends WarhammerThrowEntity> type, LivingEntity owner,
                                Level level, ItemStack item) {
        super(type, owner, level);
        setItem(item);
    }

    @Override
    protected Item getDefaultItem() {
        return AwakenedItems.EXOSAVANT_WARHAMMER.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0; // flies straight, no lob
    }

    @Override
    public void tick() {
        super.tick();
        // Base movement and collision run on both sides. The custom flight runs only on the server
        // and stops once the item has been handed off or the entity is gone.
        if (!(level() instanceof ServerLevel serverLevel) || delivered || isRemoved()) {
            return;
        }
        ExoFx.exhaustTrail(serverLevel, position());
        // tickCount spans both legs, so 200 ticks caps the whole flight, return included.
        if (tickCount > GLOBAL_MAX_TICKS) {
            returnOrDrop(serverLevel); // failsafe: never strand it forever
            return;
        }
        if (!returning) {
            // Measured before the speed is reset. At 1.5 blocks per tick the 28-block limit is
            // reached around tick 19, ahead of the 32-tick limit.
            distanceFlown += getDeltaMovement().length();
            // Lock the outbound speed so drag can't slow it down.
            Vec3 v = getDeltaMovement();
            // Skipped for a near-zero velocity, which can't be normalized.
            if (v.lengthSqr() > 1e-6) {
                setDeltaMovement(v.normalize().scale(THROW_SPEED));
            }
            contactSweep(serverLevel);
            // returning is rechecked because the sweep may already have started the return.
            if (!returning && (distanceFlown >= MAX_THROW_DISTANCE || tickCount > OUTBOUND_MAX_TICKS)) {
                beginReturn();
            }
        } else {
            homeToOwner(serverLevel);
        }
    }

    /** Outbound hits: anything the hammer enters takes a hit + knockback (owner and allies excluded). */
    private void contactSweep(ServerLevel serverLevel) {
        Entity owner = getOwner();
        for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(CONTACT_RADIUS),
                e -> e.isAlive() && e != owner && e.attackable() && !struck.contains(e.getUUID())
                        && !(owner instanceof LivingEntity ol && e.isAlliedTo(ol)))) {
            // Recorded before damage, so a hit that fails still uses one of the three slots and
            // the same creature isn't tried again.
            struck.add(victim.getUUID());
            hitFoe(serverLevel, victim, owner);
            // Once the third creature is struck, any others in range this tick are left untouched.
            if (struck.size() >= MAX_THROW_HITS) {
                beginReturn();
                return;
            }
        }
    }

    /** One hit: distance-scaled damage, knockback, an impact blast, and — for a server player
     *  thrower — the tagged bonus. */
    private void hitFoe(ServerLevel serverLevel, LivingEntity victim, Entity owner) {
        // Example: after 10 blocks the hit deals 8 + 5 = 13, and at 28 blocks it deals 8 + 14 =
        // 22.
        float damage = Math.min(THROW_MAX_DAMAGE, THROW_BASE_DAMAGE + (float) distanceFlown * THROW_DAMAGE_PER_BLOCK);
        if (owner instanceof ServerPlayer thrower) {
            // Mastery scaling applies only when a server player threw the hammer; other throwers
            // deal the raw value.
            damage = MasteryScaling.scaledDamage(damage, thrower, BALANCE_KEY);
        }
        boolean dealt = Dmg.hurt(victim, serverLevel, damageSources().thrown(this, owner), damage);
        // No knockback, blast or bonus is applied when the damage didn't land.
        if (!dealt) {
            return;
        }
        Vec3 heading = getDeltaMovement();
        // A stalled hammer pushes the victim straight away from itself instead.
        if (heading.lengthSqr() < 1e-6) {
            heading = victim.position().subtract(position());
        }
        // Shove the victim along the hammer's heading.
        victim.knockback(THROW_KNOCKBACK, -heading.x, -heading.z);
        victim.hurtMarked = true; // sync the knockback motion to the client
        ExoFx.blast(serverLevel, victim.getBoundingBox().getCenter(), 1.0);
        if (owner instanceof ServerPlayer player) {
            // The bonus receives the final, scaled damage.
            ExoTags.applyTaggedBonus(player, victim, serverLevel, damage);
        }
    }

    /** One-shot: flip to the homing return. */
    private void beginReturn() {
        if (returning) {
            return;
        }
        returning = true;
        struck.clear(); // fresh contact set for the inbound leg
        playSound(SoundEvents.TRIDENT_RETURN, 0.9F, 1.1F);
    }

    /** Steer toward the owner each tick; hand it back on arrival. */
    private void homeToOwner(ServerLevel serverLevel) {
        Entity owner = getOwner();
        if (!(owner instanceof ServerPlayer player) || !player.isAlive() || player.serverLevel() != serverLevel) {
            returnOrDrop(serverLevel); // owner gone: drop where the hammer is
            return;
        }
        Vec3 target = player.position().add(0, player.getBbHeight() * 0.6, 0); // aim at the torso
        Vec3 to = target.subtract(position());
        double dist = to.length();
        // The reach exceeds the 1.5-block step, so a hammer flying straight at a still owner can't
        // pass through the catch radius between ticks.
        if (dist <= RECALL_REACH) {
            returnToOwner(serverLevel, player);
            return;
        }
        Vec3 desired = to.scale(1.0 / dist);
        Vec3 cur = getDeltaMovement();
        double curLen = cur.length();
        Vec3 dir = curLen > 1e-3 ? cur.scale(1.0 / curLen) : desired;
        // Each tick the heading moves 35% of the way toward the owner and is then renormalized, so
        // speed stays 1.5. A heading at right angles turns about 28 degrees in one tick.
        Vec3 steered = dir.add(desired.subtract(dir).scale(RETURN_HOMING)).normalize();
        setDeltaMovement(steered.scale(RETURN_SPEED));
    }

    /** Hammer back into the owner's main hand (or inventory), or a drop if they can't take it. */
    private void returnToOwner(ServerLevel serverLevel, ServerPlayer player) {
        // Set before the hand-off so the discard below doesn't make remove() drop a second copy.
        if (delivered) {
            return;
        }
        delivered = true;
        ItemStack stack = getItem().copy();
        // Only an empty main hand receives the hammer directly.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!player.getInventory().add(stack)) {
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                    serverLevel, player.getX(), player.getY(), player.getZ(), stack);
            drop.setDefaultPickUpDelay();
            serverLevel.addFreshEntity(drop);
        }
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.PLAYERS, 0.7f, 1.4f);
        ExoFx.blast(serverLevel, position(), 0.6);
        discard();
    }

    /** Hand back to a live owner in this level; otherwise drop at the hammer's position. */
    private void returnOrDrop(ServerLevel serverLevel) {
        Entity owner = getOwner();
        // Same owner conditions as the homing step. An owner who is dead or in another level gets
        // a drop at the hammer's position instead.
        if (owner instanceof ServerPlayer player && player.isAlive() && player.serverLevel() == serverLevel) {
            returnToOwner(serverLevel, player);
            return;
        }
        dropHere(serverLevel);
    }

    private void dropHere(ServerLevel serverLevel) {
        if (delivered) {
            return;
        }
        delivered = true;
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                serverLevel, getX(), getY(), getZ(), getItem().copy());
        drop.setDefaultPickUpDelay();
        serverLevel.addFreshEntity(drop);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Only the server starts the return. A block hit while already returning is ignored here.
        if (!returning && level() instanceof ServerLevel) {
            beginReturn(); // hitting a block sends it home
        }
    }

    /**
     * If the hammer is destroyed without having been delivered, spawn the item as a drop first.
     * {@link #delivered} guards this against the {@code discard()} calls inside
     * {@link #returnToOwner}/{@link #dropHere}, which already placed the item.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // shouldDestroy is false for unloading or changing dimension, so a hammer saved with its
        // chunk keeps its item instead of also dropping one. An empty stack drops nothing.
        if (!delivered && reason != null && reason.shouldDestroy()
                && level() instanceof ServerLevel serverLevel && !getItem().isEmpty()) {
            delivered = true;
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                    serverLevel, getX(), getY(), getZ(), getItem().copy());
            drop.setDefaultPickUpDelay();
            serverLevel.addFreshEntity(drop);
        }
        super.remove(reason);
    }
}

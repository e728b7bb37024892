package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Soul Bolt - a gravity-free soul wisp that can home on a locked target.
 *
 * <p>Each server tick it searches for living entities (other than its owner) inside its
 * bounding box inflated by the contact radius; the first one found is struck, and the wisp
 * bursts and is discarded. Hitting a block or running out of life makes it fizzle.
 */
public final class SoulBoltEntity extends ThrowableItemProjectile {

    private float damage = 4f;
    private double visualRadius = 0.35;
    private double contactRadius = 0.45;
    private int maxLifeTicks = 50;

    /** Homing target id; -1 = no target. Validated every tick. */
    private int targetId = -1;
    private double homeStrength = 0.18;
    private double speed = 1.6;

    public SoulBoltEntity(EntityType<? extends SoulBoltEntity> type, Level level) {
        super(type, level);
    }

    public SoulBoltEntity(EntityType<? extends SoulBoltEntity> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
        setItem(new ItemStack(Items.COAL));
    }

    /** Wisp tuning: impact damage and visual size (which also sets the contact radius). */
    public void configure(float damage, double visualRadius) {
        this.damage = damage;
        this.visualRadius = visualRadius;
        // Contact is never smaller than 0.4. A visual radius of 0.35 still strikes at 0.4.
        this.contactRadius = Math.max(0.4, visualRadius);
    }

    /**
     * Locks the wisp onto a target. It steers only at this entity and stops homing once the
     * target is gone or dead, never re-acquiring.
     */
    public void setHoming(Entity target, double strength) {
        // A null target clears homing but still stores the strength.
        this.targetId = target != null ? target.getId() : -1;
        this.homeStrength = strength;
    }

    /** Flight speed; the homing steer keeps the wisp at this speed toward its target. */
    public void setSpeed(double speed) { this.speed = speed; }

    /** Lifetime cap, in ticks, before the wisp fizzles. */
    public void setMaxLife(int ticks) { this.maxLifeTicks = ticks; }

    @Override
    protected Item getDefaultItem() {
        return Items.COAL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0; // no arc
    }

    @Override
    public void tick() {
        // super.tick moves the wisp and may already fizzle it on a block. detonate and fizzle skip
        // work once it is removed, so their effects and discard run only once.
        super.tick();
        if (isRemoved()) return; // fizzled during the move - nothing more to do this tick
        // Homing, trail, contact and expiry run only on the server.
        if (!(level() instanceof ServerLevel sl)) return;

        if (targetId >= 0) {
            Entity t = sl.getEntity(targetId);
            if (t instanceof LivingEntity le && le.isAlive()) {
                Vec3 toT = le.getBoundingBox().getCenter().subtract(position());
                double len = toT.length();
                // At the target centre there is no direction to steer toward, so homing ends
                // instead of dividing by zero.
                if (len > 1.0E-3) {
                    Vec3 desired = toT.scale(1.0 / len);
                    Vec3 cur = getDeltaMovement();
                    double curLen = cur.length();
                    // A wisp with no velocity takes the target direction outright.
                    Vec3 dir = curLen > 1.0E-3 ? cur.scale(1.0 / curLen) : desired;
                    // lerp the heading toward the target, then re-normalise to constant speed
                    Vec3 steered = dir.add(desired.subtract(dir).scale(homeStrength)).normalize();
                    setDeltaMovement(steered.scale(speed));
                } else {
                    targetId = -1; // already at the target - stop homing
                }
            } else {
                targetId = -1; // target lost - drift on
            }
        }

        ReaperFx.boltTrail(sl, position(), visualRadius);

        // Victim detection: the first living non-owner entity inside the contact box is struck.
        Entity owner = getOwner();
        // Only the first entity the search returns is struck. One wisp deals at most one hit.
        for (LivingEntity victim : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(contactRadius), e -> e.isAlive() && e != owner)) {
            strike(sl, victim, owner);
            detonate(sl);
            return;
        }
        // The check is strict, so a life of 60 fizzles on tick 61.
        if (tickCount > maxLifeTicks) fizzle(sl); // lifetime expiry
    }

    private void strike(ServerLevel sl, LivingEntity target, Entity owner) {
        // Mastery is awarded only when the hurt call reports a hit, and only for a player owner.
        boolean hit = Dmg.hurt(target, sl, damageSources().thrown(this, owner), damage);
        if (hit && owner instanceof ServerPlayer player)
            MasterySystem.award(player, MasteryReason.HIT);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (level() instanceof ServerLevel sl) fizzle(sl);
    }

    /** Contact: impact burst FX, then gone. */
    private void detonate(ServerLevel sl) {
        if (isRemoved()) return; // already discarded
        ReaperFx.boltImpact(sl, position(), visualRadius);
        discard();
    }

    /** Fizzle: a faint wisp dissolve where it ended, no impact. */
    private void fizzle(ServerLevel sl) {
        if (isRemoved()) return; // already discarded
        ReaperFx.wisps(sl, position(), 4, visualRadius);
        discard();
    }
}

package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The shared Shadow projectile: flies along its aim, deals direct damage to the
 *  foes it meets, optionally slows, and detonates on a block, on its last foe, or
 *  when its life runs out (AoE burst if it has a radius, a visual burst otherwise).
 *
 *  <p>Size and crescent form are synced to the client.</p> */
public final class ShadowBolt extends ThrowableItemProjectile {
    /**
     * Defaults give a small bolt with direct damage only and no burst.
     */
    private float directDamage = 6f, aoeDamage = 0f, aoeRadius = 0f;
    private double visualRadius = 0.4, contactRadius = 0.4;
    private int pierce = 0;
    private int slowSeconds = 0;
    private int maxLifeTicks = 60;
    private Consumer<Vec3> onDetonate;
    /**
     * Entity ids of foes already struck. Each foe is hit at most once directly, and these foes are
     * also left out of the detonation burst.
     */
    private final Set<Integer> hit = new HashSet<>();

    /** Synced visual size of the bolt. */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(ShadowBolt.class, EntityDataSerializers.FLOAT);
    /** Synced flag marking a crescent-shaped bolt. */
    private static final EntityDataAccessor<Boolean> CRESCENT =
            SynchedEntityData.defineId(ShadowBolt.class, EntityDataSerializers.BOOLEAN);

    public ShadowBolt(EntityType<? extends ShadowBolt> type, Level level) {
        super(type, level);
    }

    public ShadowBolt(EntityType<? extends ShadowBolt> type, LivingEntity owner, Level level) {
        super(type, owner, level);
        // The item stack only sets the bolt's visible item.
        setItem(new ItemStack(Items.COAL));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SIZE, 0.4f);
        builder.define(CRESCENT, false);
    }

    /** @param direct   damage to each foe struck directly
     *  @param aoe      damage to foes caught in the detonation burst
     *  @param aoeR     detonation radius (0 = no burst damage)
     *  @param size     visual/contact scale */
    public void configure(float direct, float aoe, float aoeR, double size) {
        this.directDamage = direct;
        this.aoeDamage = aoe;
        this.aoeRadius = aoeR;
        this.visualRadius = size;
        // Contact never shrinks below 0.4, even when the visual size is smaller.
        this.contactRadius = Math.max(0.4, size);
        // The size is synced so the client draws the bolt at the same scale.
        entityData.set(SIZE, (float) size);
    }

    public void setCrescent(boolean crescent) {
        entityData.set(CRESCENT, crescent);
    }

    public float size() {
        return entityData.get(SIZE);
    }

    public boolean isCrescent() {
        return entityData.get(CRESCENT);
    }

    /** How many foes it strikes before detonating (at least one). */
    public void setPierce(int pierce) { this.pierce = pierce; }
    /**
     * Seconds become ticks at 20 per second; the slowness is applied at amplifier 1 on direct hits
     * and in the burst.
     */
    public void setSlow(int seconds) { this.slowSeconds = seconds; }
    /**
     * The bolt detonates once its tick count exceeds this value, e.g. at tick 61 for a life of 60.
     */
    public void setMaxLife(int ticks) { this.maxLifeTicks = ticks; }
    public void setOnDetonate(Consumer<Vec3> onDetonate) { this.onDetonate = onDetonate; }

    @Override protected Item getDefaultItem() { return Items.COAL; }

    @Override protected double getDefaultGravity() { return 0.01; }

    @Override public void tick() {
        super.tick();
        if (isRemoved()) return;
        // All hit and damage logic below runs on the server only.
        if (!(level() instanceof ServerLevel server)) return;

        if (entityData.get(CRESCENT)) {
            Vec3 p = position();
            server.sendParticles(ParticleTypes.SQUID_INK, p.x, p.y, p.z, 1, 0.04, 0.04, 0.04, 0);
        } else {
            ShadowFx.boltTrail(server, position(), visualRadius);
        }

        Entity owner = getOwner();
        // Each foe found this tick is struck, and marked, before the pierce count is checked.
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(contactRadius),
                e -> e.isAlive() && e != owner && !hit.contains(e.getId()))) {
            hit.add(target.getId());
            strike(server, target, owner);
            // A pierce of 0 or 1 detonates on the first foe. A pierce of 3 counts down 2, 1, 0 and
            // detonates on the third. Returning stops the tick once the bolt is gone.
            if (pierce <= 0) { detonate(server); return; }
            if (--pierce <= 0) { detonate(server); return; }
        }
        if (tickCount > maxLifeTicks) {
            detonate(server);
        }
    }

    private void strike(ServerLevel server, LivingEntity target, Entity owner) {
        // Damage may be refused, so mastery below depends on whether it was actually dealt.
        boolean dealt = Dmg.hurt(target, server, damageSources().thrown(this, owner), directDamage);
        if (slowSeconds > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowSeconds * 20, 1));
        }
        if (dealt && owner instanceof ServerPlayer shooter) {
            // Mastery for each foe actually hurt by a direct strike.
            MasterySystem.award(shooter, MasteryReason.HIT);
        }
    }

    @Override protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Hitting a block always ends the bolt with a detonation.
        if (level() instanceof ServerLevel server) detonate(server);
    }

    private void detonate(ServerLevel server) {
        // A foe hit and lifetime expiry can both reach detonation in one tick, and the bolt must
        // not burst twice.
        if (isRemoved()) return;   // may already have detonated this tick
        Vec3 center = position();
        Entity owner = getOwner();
        if (aoeRadius > 0) {
            // The search area is a cube, not a sphere: a radius of 3 covers a 6×6×6 box around the
            // center.
            for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(center, center).inflate(aoeRadius),
                    e -> e.isAlive() && e != owner && !hit.contains(e.getId()))) {
                Dmg.hurt(victim, server, damageSources().thrown(this, owner), aoeDamage);
                if (slowSeconds > 0) {
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowSeconds * 20, 1));
                }
            }
            ShadowFx.orbBurst(server, center, aoeRadius);
        } else if (isCrescent()) {
            // The crescent ends in a slash impact rather than a burst.
            ShadowFx.slashImpact(server, center, visualRadius);
        } else {
            // The visual burst is never smaller than 0.9; a visual radius of 0.4 gives 0.9, and
            // 1.0 gives 1.5.
            ShadowFx.orbBurst(server, center, Math.max(0.9, visualRadius * 1.5));
        }
        // The callback receives the detonation point before the bolt is discarded.
        if (onDetonate != null) onDetonate.accept(center);
        discard();
    }
}

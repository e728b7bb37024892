package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.content.summoning.MinionSupport;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The thrown projectile shared by several Kinetic-Charger abilities. Flies as a vanilla-physics
 * item projectile (inheriting gravity + drag), impacts a block or entity, then detonates an AoE
 * burst with outward knockback.
 */
public final class KineticProjectile extends ThrowableItemProjectile {

    /**
     * These defaults apply only if configure is never called. configure does not touch the lift,
     * effects, homing or hooks.
     */
    private float impactDamage = 6f;
    /** Set detonation reach and push after construction. */
    public void configure(float impactDamage, float aoeDamage, float aoeRadius, float knockback) {
        this.impactDamage = impactDamage;
        this.aoeDamage = aoeDamage;
        this.aoeRadius = aoeRadius;
        this.knockback = knockback;
    }
    private float aoeDamage = 2f;
    private float aoeRadius = 2.5f;
    private float knockback = 0.7f;
    private double knockbackLift = 0.3;

    /** The entity struck directly in flight, if any. */
    private net.minecraft.world.entity.Entity directHit;
    /**
     * Zero disables ignite and slow respectively.
     */
    private int igniteSeconds = 0;
    private int slowSeconds = 0;
    /** Radius of a particle flame field drawn around the projectile while airborne; 0 = none. */
    private double flameAura = 0.0;
    /** Optional aura particle (e.g. CHERRY_LEAVES); {@code null} draws the aura as flames. */
    private net.minecraft.core.particles.ParticleOptions auraParticle = null;
    /** While airborne, impact the first enemy within this radius, so a near miss still counts as a
     *  hit instead of only the single target it physically struck. */
    private double contactRadius = 0.0;
    /** Gravity override ({@code <0} keeps the default arc) and whether the default detonation
     *  visuals are skipped (so the caller can draw its own signature burst). */
    private double gravityOverride = -1.0;
    private boolean customDetonation = false;

    /** Homing: the entity ID this projectile steers toward, with per-tick turn strength; -1 = none. */
    private int homingTargetId = -1;
    private double homingStrength = 0.0;
    /** When > 0, flight speed is LOCKED to this every homing tick. A per-tick turn blend toward a
     *  converging direction would otherwise slow the dart down. 0 = keep the current speed. */
    private double homingSpeed = 0.0;
    /** Optional on-detonation hook, run after the AoE burst with the detonation position, so the
     *  caller can add its own visuals and effects. */
    private java.util.function.Consumer<net.minecraft.world.phys.Vec3> onDetonate;
    /** Per-tick flight hook, fired server-side each tick after the vanilla flight update — so a
     *  projectile can seed an effect along its path. Cull the projectile via {@link #detonateNow()}
     *  to end the effect. */
    private java.util.function.Consumer<net.minecraft.world.phys.Vec3> onTick;

    public KineticProjectile(EntityType<? extends KineticProjectile> type, Level level) {
        super(type, level);
    }

    public KineticProjectile(EntityType<? extends KineticProjectile> type, LivingEntity owner, Level level, ItemStack item) {
        super(type, owner, level);
        setItem(item);
    }

    /** Vertical component added to the AoE knockback (default 0.3). Higher values launch the
     *  targets into the air. */
    public void setKnockbackLift(double lift) { this.knockbackLift = lift; }

    /** Ignite the direct victim and AoE victims for this many seconds (Pyro). */
    public void setIgnite(int seconds) { this.igniteSeconds = seconds; }

    /** Apply Slowness II to the direct victim and AoE victims for this many seconds (Cryo). */
    public void setSlow(int seconds) { this.slowSeconds = seconds; }

    /** Draw a flame field of this radius around the projectile while airborne (Pyro). */
    public void setFlameAura(double radius) { this.flameAura = radius; }

    /** Color the aura particles (e.g. cherry-leaf petals). */
    public void setAuraParticle(net.minecraft.core.particles.ParticleOptions particle) { this.auraParticle = particle; }

    /** Impact as soon as any mob comes within this radius mid-flight (area seeking), in addition to
     *  a direct hit. */
    public void setContactRadius(double radius) { this.contactRadius = radius; }

    /** Run an extra handler at the detonation position, after the AoE burst. */
    public void setOnDetonate(java.util.function.Consumer<net.minecraft.world.phys.Vec3> handler) {
        this.onDetonate = handler;
    }

    /** The entity struck directly in flight. {@code null} if it only hit terrain or timed out. */
    public net.minecraft.world.entity.Entity directHit() { return directHit; }

    /** Register a per-tick flight hook (see {@link #onTick} field). Server-side only. */
    public void setOnTick(java.util.function.Consumer<net.minecraft.world.phys.Vec3> handler) {
        this.onTick = handler;
    }

    /** Steer toward {@code target} each tick at {@code strength} per tick, and pin flight speed to
     *  {@code speed} on every homing tick when it is > 0. Homing stops once the target is gone.
     *  Server-side while airborne. */
    public void setHoming(net.minecraft.world.entity.Entity target, double strength, double speed) {
        // A null target leaves homing off. Strength and speed are still stored.
        this.homingTargetId = target != null ? target.getId() : -1;
        this.homingStrength = strength;
        this.homingSpeed = speed;
    }

    /** Skip the default detonation visuals (explosion, particle burst and sound); the AoE damage and
     *  knockback still apply. */
    public void setCustomDetonation(boolean custom) { this.customDetonation = custom; }

    @Override
    protected Item getDefaultItem() { return Items.SNOWBALL; }

    /** Arc profile: 0.01/tick by default. A lower value gives a flatter arc. */
    public void setGravity(double gravity) { this.gravityOverride = gravity; }

    @Override
    protected double getDefaultGravity() { return gravityOverride >= 0 ? gravityOverride : 0.01; }

    /** True if the thrown item reads as <i>cold</i> (ice / snow), so it trails snowflakes in flight
     *  instead of purple witch-sparkles. */
    private boolean isColdItem() {
        ItemStack s = getItem();
        return s.is(Items.PACKED_ICE) || s.is(Items.ICE) || s.is(Items.BLUE_ICE)
                || s.is(Items.SNOWBALL) || s.is(Items.SNOW_BLOCK);
    }

    @Override
    public void tick() {
        super.tick();
        // Homing: blend the current heading toward the live target each tick so the dart converges.
        if (homingTargetId >= 0 && !isRemoved() && level() instanceof ServerLevel sl) {
            net.minecraft.world.entity.Entity t = sl.getEntity(homingTargetId);
            if (t instanceof LivingEntity lt && lt.isAlive()) {
                Vec3 to = lt.getBoundingBox().getCenter().subtract(position());
                double len = to.length();
                if (len > 1.0e-3) {
                    Vec3 want = to.scale(1.0 / len);
                    Vec3 cur = getDeltaMovement();
                    double sp = cur.length();
                    Vec3 curDir = sp > 1.0e-3 ? cur.scale(1.0 / sp) : want;
                    // Strength 0 keeps the current heading and 1 snaps fully onto the target.
                    // Values in between turn part of the way each tick.
                    Vec3 dir = curDir.add(want.subtract(curDir).scale(homingStrength)).normalize();
                    // Without a pinned speed the turn keeps the current speed, so drag from
                    // super.tick still applies.
                    setDeltaMovement(dir.scale(homingSpeed > 0 ? homingSpeed : sp));
                } else {
                    // Within 0.001 blocks of the target center there is no usable direction, so
                    // homing stops.
                    homingTargetId = -1; // already on the target — stop steering
                }
            } else {
                homingTargetId = -1; // target gone — fall back to ballistic physics
            }
        }
        // Runs even if the projectile was removed earlier this tick.
        if (onTick != null && level() instanceof ServerLevel) onTick.accept(position());
        if (flameAura > 0 && level() instanceof ServerLevel sl) {
            // Particle density scales with the aura radius; lava sparks scatter through the flame
            // version for a "molten" boil.
            int sparks = Math.max(8, (int) (flameAura * 45));
            if (auraParticle != null) {
                // A themed cloud: two nested shells of the chosen particle.
                Fx.sphereShell(sl, auraParticle, position(), flameAura, sparks);
                Fx.sphereShell(sl, auraParticle, position(), flameAura * 0.6, sparks / 2);
            } else {
                Fx.sphereShell(sl, net.minecraft.core.particles.ParticleTypes.FLAME, position(), flameAura, sparks);
                Fx.sphereShell(sl, net.minecraft.core.particles.ParticleTypes.SMALL_FLAME, position(), flameAura * 0.6, sparks / 2);
                Fx.burst(sl, net.minecraft.core.particles.ParticleTypes.LAVA, position(), 1, flameAura * 0.4, 0.0);
            }
        } else if (level().isClientSide() && !getItem().isEmpty()) {
            // Themed core trail (client-only visual): cold items trail snowflakes, everything else a
            // witch-sparkle. Skipped for aura bombs, whose field already draws the effect.
            level().addParticle(isColdItem() ? net.minecraft.core.particles.ParticleTypes.SNOWFLAKE
                            : net.minecraft.core.particles.ParticleTypes.WITCH,
                    getX(), getY(), getZ(), 0, 0, 0);
        }
        // Contact detonation: the instant a mob comes within reach it counts as a direct hit, so a
        // near miss still impacts and detonates.
        if (contactRadius > 0.0 && !isRemoved() && level() instanceof ServerLevel sl) {
            Entity owner = getOwner();
            for (LivingEntity close : sl.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(contactRadius),
                    e -> e.isAlive() && e != owner && !spares(e))) {
                impactOn(sl, close);
                // Only the first match is used, and impactOn discards the projectile, so later
                // matches never fire.
                break;
            }
        }
    }

    /** Shared impact handling for both true-flight and area-seeking hits: record the target, deal
     *  the direct impact (skipped for spared allies), then detonate. */
    private void impactOn(ServerLevel sl, Entity target) {
        directHit = target;
        // An allied target still sets directHit and detonates, but takes no impact damage or
        // effects.
        if (spares(target)) { detonate(sl, target); return; }
        Entity owner = getOwner();
        boolean dealt = Dmg.hurt(target, sl, damageSources().thrown(this, owner), impactDamage);
        if (igniteSeconds > 0) target.igniteForSeconds(igniteSeconds);
        if (slowSeconds > 0 && target instanceof LivingEntity le) {
            // Amplifier 1 is Slowness II. Seconds are converted to ticks at 20 per second.
            le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowSeconds * 20, 1));
        }
        // Mastery is awarded only when the direct hit actually dealt damage and the owner is a
        // player.
        if (dealt && owner instanceof ServerPlayer player) {
            MasterySystem.award(player, MasteryReason.HIT);
        }
        detonate(sl, target);
    }

    /** True if a mob shooter must not hurt this victim (an allied summon). */
    private boolean spares(Entity e) {
        // Only a Mob owner spares anything. A player-owned projectile hits every living entity
        // except the owner.
        return getOwner() instanceof net.minecraft.world.entity.Mob shooter
                && e instanceof LivingEntity le
                && MinionSupport.alliedSummonForbidden(shooter, le);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Entity hits go through the same path as contact hits, so the struck entity is excluded
        // from the AoE.
        if (level() instanceof ServerLevel sl) impactOn(sl, result.getEntity());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (level() instanceof ServerLevel sl) detonate(sl, null);
    }

    /** Trigger an immediate detonation at the current position. No-op once already discarded. */
    public void detonateNow() {
        // The removal check means a second call after detonation does nothing.
        if (!isRemoved() && level() instanceof ServerLevel sl) detonate(sl, null);
    }

    /** {@code directTarget} is excluded from the AoE so it isn't double-counted (its own impact
     *  damage/effects were applied in true flight). Pass {@code null} for a block impact. */
    private void detonate(ServerLevel sl, @Nullable Entity directTarget) {
        Vec3 pos = position();
        if (!customDetonation) {
            Fx.burst(sl, net.minecraft.core.particles.ParticleTypes.EXPLOSION, pos, 1, 0.0, 0.0);
            Fx.burst(sl, igniteSeconds > 0 ? net.minecraft.core.particles.ParticleTypes.FLAME
                            : net.minecraft.core.particles.ParticleTypes.WITCH,
                    pos, 16, 0.5, 0.2);
            // Impact thump so an area hit effect is unmistakable.
            Fx.sound(sl, pos, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.6F, 1.5F);
        }

        Entity owner = getOwner();
        // The search box is a cube, so a corner reaches aoeRadius × √3, about 4.3 blocks for the
        // default 2.5.
        List<LivingEntity> nearby = sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos, pos).inflate(aoeRadius),
                e -> e.isAlive() && e != owner && e != directTarget && !spares(e));
        for (LivingEntity e : nearby) {
            Dmg.hurt(e, sl, damageSources().thrown(this, owner), aoeDamage);
            if (igniteSeconds > 0) e.igniteForSeconds(igniteSeconds);
            if (slowSeconds > 0) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowSeconds * 20, 1));
            // Knock outward + up from the blast origin, so the pile scatters instead of piling up.
            Vec3 push = e.position().subtract(pos);
            // A victim exactly on the blast point is pushed toward +Z.
            if (push.lengthSqr() < 1.0e-4) push = new Vec3(0, 0, 1);
            // The direction is normalized in 3D but only x and z are used. A victim straight above
            // gets little sideways push, though it still gets the full lift.
            push = push.normalize();
            e.push(push.x * knockback, knockbackLift, push.z * knockback);
            e.hurtMarked = true;
        }

        // The hook runs after the AoE and before discard, once per projectile.
        if (onDetonate != null) onDetonate.accept(pos);
        discard();
    }
}

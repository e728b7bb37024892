/*
 * Implements a short-lived flying bomb mob, moved by hand at a fixed velocity along the heading
 * set by launch, because gravity and AI are turned off. On the server, each tick moves it and then
 * checks, in this order, for block collision, a player within reach, and expired flight time. The
 * first of these to hold triggers the detonation. The detonated flag is shared by tick, detonate,
 * die and isPickable, so the blast runs at most once. Without a launch call, heading stays null
 * and the entity hovers in place until its lifetime ends.
 */
package com.mimevel.awakened.content.entity.archevoker;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Archevoker's summoned construct. Flies in a straight line along its launch
 * heading and detonates on touching a player, on hitting a block, or when its
 * flight time runs out. The blast breaks no blocks: it damages nearby players
 * and knocks them outward.
 */
public final class VexplodeEntity extends Mob {

    private static final float AOE_RADIUS = 2.6f;
    private static final float AOE_DAMAGE = 6.0f;
    private static final int MAX_FLIGHT = 60;

    /**
     * Unit vector once launch has set it, so speed is in blocks per tick.
     */
    @Nullable private Vec3 heading;
    private double speed = 0.9D;
    @Nullable private LivingEntity owner;
    private int lifeTicks = MAX_FLIGHT;
    private boolean detonated;

    public VexplodeEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setNoAi(true);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    public void launch(@Nullable LivingEntity owner, Vec3 from, Vec3 toward, double speed) {
        this.owner = owner;
        this.speed = speed;
        Vec3 dir = toward.subtract(from);
        // A near-zero direction would normalize badly, so the heading falls back to +Z.
        if (dir.lengthSqr() < 1.0E-6D) dir = new Vec3(0, 0, 1);
        this.heading = dir.normalize();
        this.setPos(from.x, from.y, from.z);
        // Converts the direction into yaw, where 0 faces +Z. For example, (0,0,1) gives atan2(1,0)
        // = 90 degrees, and 90 − 90 = 0.
        float yaw = (float) (Mth.atan2(dir.z, dir.x) * (180D / Math.PI)) - 90F;
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        this.setYHeadRot(yaw);
    }

    @Override
    public void tick() {
        super.tick();
        // Also stops all work after a detonation from die, which leaves the body in the world.
        if (!(this.level() instanceof ServerLevel server) || detonated) return;

        if (heading != null) {
            Vec3 delta = heading.scale(speed);
            this.setDeltaMovement(delta);
            this.move(MoverType.SELF, delta);
        }

        // These collision flags are set by the move call just above.
        if (this.horizontalCollision || this.verticalCollision) {
            detonate(server, true);
            return;
        }

        if (nearestVictim(server) != null) {
            detonate(server, true);
            return;
        }

        // Decremented only on ticks with no other detonation. Starting at 60, it reaches 0 on the
        // 60th server tick.
        if (--lifeTicks <= 0) detonate(server, true);
    }

    @Nullable
    private Player nearestVictim(ServerLevel server) {
        // Returns the first matching player in the box grown by 1 block, which is not necessarily
        // the closest.
        AABB box = this.getBoundingBox().inflate(1.0D);
        for (Player player : server.getEntitiesOfClass(Player.class, box,
                pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator())) {
            return player;
        }
        return null;
    }

    private void detonate(ServerLevel server, boolean removeSelf) {
        // Guards against a second blast, for example when die runs after a detonation in tick.
        if (detonated) return;
        detonated = true;
        Vec3 c = this.position();
        Fx.burst(server, ParticleTypes.EXPLOSION, c, 14, 1.0D, 0.1D);
        Fx.burst(server, ParticleTypes.EXPLOSION_EMITTER, c, 1, 0.0D, 0.0D);
        Fx.sound(server, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.1f, 1.1f);

        // Credits the owner while it is alive, and otherwise the bomb itself.
        LivingEntity src = owner != null && owner.isAlive() ? owner : this;
        // The box is a cube of half-size 2.6. The distance filter below trims it to a sphere with
        // radius squared 6.76.
        AABB area = new AABB(c, c).inflate(AOE_RADIUS);
        double radiusSq = AOE_RADIUS * AOE_RADIUS;
        for (Player player : server.getEntitiesOfClass(Player.class, area,
                pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator()
                        && pl.position().distanceToSqr(c) <= radiusSq)) {
            Dmg.hurt(player, server, damageSources().mobAttack(src), AOE_DAMAGE);
            Vec3 push = player.position().subtract(c);
            // A player standing at the blast centre is pushed straight up instead.
            if (push.lengthSqr() < 1.0E-4D) push = new Vec3(0, 1, 0);
            push = push.normalize();
            player.push(push.x * 0.6D, 0.35D, push.z * 0.6D);
            // Marks the velocity change so it is sent to the player's client.
            player.hurtMarked = true;
        }

        if (removeSelf) this.discard();
    }

    @Override
    public void die(DamageSource source) {
        // Passes false because super.die carries on with the normal death handling.
        if (this.level() instanceof ServerLevel server) detonate(server, false);
        super.die(source);
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean isPickable() { return !detonated && this.isAlive(); }
}

package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.Fx;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped soul shard. It lies where it appears; when its owner comes within
 * range, the shard drifts to them on a curved path and feeds the pool on
 * contact. Other players neither trigger nor take orbs.
 */
public final class SoulOrbEntity extends Entity {
    /** Ticks before a fresh orb can be banked. */
    private static final int PICKUP_DELAY = 12;
    /** Owner-near radius that starts the drift toward them. */
    private static final double HOME_RANGE = 7.0;
    /** Distance to the owner that banks the soul. */
    private static final double BANK_DISTANCE = 1.1;
    /** Orb lifetime (5 minutes); unclaimed souls dissipate. */
    private static final int MAX_AGE = 6000;

    /**
     * Stands for "no owner" so the owner field is never null.
     */
    private static final UUID NIL = new UUID(0L, 0L);

    private UUID owner = NIL;
    private String soulType = "";
    private int pickupDelay = PICKUP_DELAY;

    public SoulOrbEntity(EntityType<? extends SoulOrbEntity> type, Level level) {
        super(type, level);
    }

    /** Bind the orb to its owner and soul type. */
    public void configure(UUID owner, String soulType) {
        this.owner = owner != null ? owner : NIL;
        this.soulType = soulType == null ? "" : soulType;
    }

    @Override
    public void tick() {
        super.tick();
        // All orb behaviour runs on the server; clients only run the base tick.
        if (!(level() instanceof ServerLevel level)) return;

        // An orb with no soul type is removed on its first server tick.
        if (tickCount >= MAX_AGE || soulType.isEmpty()) {
            discard();
            return;
        }
        // Counts down to 0 and stays there; bank() can raise it again.
        if (pickupDelay > 0) pickupDelay--;

        Vec3 v = getDeltaMovement();
        if (!onGround()) {
            v = v.add(0.0, -0.03, 0.0);   // light gravity: the drop arcs, then settles
        }

        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(this.owner);
        if (pickupDelay == 0 && owner != null && owner.isAlive()) {
            // Aims at the owner's mid-body height.
            Vec3 toOwner = owner.position().add(0.0, owner.getBbHeight() * 0.5, 0.0).subtract(position());
            double dist = toOwner.length();
            // Banking is checked before homing, so an orb already in reach is taken at once.
            if (dist <= BANK_DISTANCE) {
                bank(level, owner);
                return;
            }
            if (dist <= HOME_RANGE) {
                // Curved approach: pull toward the owner while bleeding off the
                // current velocity, stronger the closer it gets.
                Vec3 pull = toOwner.scale(1.0 / Math.max(dist, 1.0e-3))
                        .scale(0.18 + 0.12 * (1.0 - dist / HOME_RANGE));
                // Keeps 60% of the old velocity each tick, which bends the path into a curve.
                v = v.scale(0.6).add(pull);
            }
        }

        // Drag applies every tick, whether the orb is falling or homing.
        setDeltaMovement(v.scale(0.92));   // drag keeps drift from runaway
        move(MoverType.SELF, getDeltaMovement());

        if (tickCount % 2 == 0) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 0.2, getZ(),
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        if (random.nextInt(6) == 0) {
            level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 0.15, getZ(),
                    1, 0.05, 0.02, 0.05, 0.01);
        }
    }

    private void bank(ServerLevel level, ServerPlayer owner) {
        int stored = SummonAttachments.souls(owner).add(soulType, 1, SummonSouls.cap(owner));
        if (stored <= 0) {
            // Pool full: stop the shard and wait a few ticks before trying again.
            setDeltaMovement(Vec3.ZERO);
            // Retries every 8 ticks for as long as the pool stays full.
            pickupDelay = 8;
            return;
        }
        owner.setData(SummonAttachments.SOULS, SummonAttachments.souls(owner));
        Fx.sound(level, owner.position(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 0.35f, 0.6f);
        level.sendParticles(ParticleTypes.SCULK_SOUL, owner.getX(), owner.getY() + owner.getBbHeight() * 0.6,
                owner.getZ(), 6, 0.2, 0.3, 0.2, 0.01);
        // The orb is removed only after a soul was actually stored.
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;   // shards can't be damaged
    }

    @Override
    public boolean isPickable() {
        return false;   // not targetable by clicks
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing owner loads as no owner; a missing type loads as empty, which removes the orb
        // on its next tick. A missing delay loads as 0.
        this.owner = tag.hasUUID("owner") ? tag.getUUID("owner") : NIL;
        this.soulType = tag.getString("soulType");
        this.pickupDelay = tag.getInt("pickupDelay");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putUUID("owner", owner);
        tag.putString("soulType", soulType);
        tag.putInt("pickupDelay", pickupDelay);
    }
}

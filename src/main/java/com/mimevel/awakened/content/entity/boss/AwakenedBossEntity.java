package com.mimevel.awakened.content.entity.boss;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.content.entity.TelegraphedAoe;
import com.mimevel.awakened.core.AwakenedThreat;
import com.mimevel.awakened.core.Fx;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Shared parent for the Awakened bosses. Provides the boss bar, escalation
 * phases at 66% / 33% health, the shared defenses (snipe deflection, per-hit
 * damage cap, hidden-target handling and block breaking), synced cast state
 * for the client telegraphs, and a timed death sequence during which the
 * death loot is held back and released at its end.
 */
public abstract class AwakenedBossEntity extends Monster implements Enemy, AwakenedThreat {

    /** No action running. */
    public static final byte ACTION_NONE = 0;

    /** Escalation phase 1..3, synced for client effects. */
    private static final EntityDataAccessor<Byte> DATA_ESCALATION =
            SynchedEntityData.defineId(AwakenedBossEntity.class, EntityDataSerializers.BYTE);
    /**
     * Synced action code; ACTION_NONE while idle.
     */
    private static final EntityDataAccessor<Byte> DATA_ACTION =
            SynchedEntityData.defineId(AwakenedBossEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_ACTION_PROGRESS =
            SynchedEntityData.defineId(AwakenedBossEntity.class, EntityDataSerializers.FLOAT);
    /** Wind-up ticks of the committed move. */
    private static final EntityDataAccessor<Byte> DATA_MOVE_WINDUP =
            SynchedEntityData.defineId(AwakenedBossEntity.class, EntityDataSerializers.BYTE);
    /** Recover (punish window) ticks of the committed move. */
    private static final EntityDataAccessor<Byte> DATA_MOVE_RECOVER =
            SynchedEntityData.defineId(AwakenedBossEntity.class, EntityDataSerializers.BYTE);

    // ---- fields ---------------------------------------------------------------

    protected final ServerBossEvent bossEvent;
    /**
     * Server-side phase, mirrored into DATA_ESCALATION. It only ever rises.
     */
    protected int escalation = 1;

    @Nullable private MoveScheduler<?> moveScheduler;

    /** Telegraphed zones ticked by this boss (see {@link #addAoe}). */
    private final List<TelegraphedAoe.Zone> aoeZones = new ArrayList<>();

    private int hiddenTicks;
    @Nullable private LivingEntity hiddenTarget;
    private int destroyBlocksTick;
    /**
     * Starts at -100 so the very first deflect always shows the hint.
     */
    private int lastDeflectMsgTick = -100;
    private boolean lootReleased;
    /**
     * Death loot source recorded while the loot is held back; used when the loot is released.
     */
    @Nullable private DamageSource pendingLootSource;
    /**
     * Killer credit captured at death and restored just before the loot drops.
     */
    @Nullable private Player savedKiller;
    private int savedKillerMemory;

    protected AwakenedBossEntity(EntityType<? extends Monster> type, Level level,
                                 Component name, BossEvent.BossBarColor color,
                                 BossEvent.BossBarOverlay overlay) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(name, color, overlay);
    }

    /** Per-boss numbers for the shared defenses. */
    protected abstract BossDefenses.Profile defenseProfile();

    /** Escalation hook — phase 2 below 66% health, phase 3 below 33%. */
    protected abstract void onEscalate(ServerLevel level, int phase);

    /** Called when the target has stayed out of sight or 3+ blocks below the boss for the grace period. Empty default. */
    protected void onTargetHidden(ServerLevel level, LivingEntity target) {}

    /** Subclass damage handling — called after the shared defenses ran. */
    protected boolean bossHurt(ServerLevel level, DamageSource source, float amount) {
        // Hands straight to the Monster damage logic. hurt() is final here, so subclasses change
        // damage handling through this method instead.
        return super.hurt(source, amount);
    }

    /** Ticks the death sequence lasts before the loot is released. */
    protected int deathDuration() { return 20; }

    /** One cinematic beat per death tick. Empty default. */
    protected void deathBeat(ServerLevel level, int time) {}

    /** Extra drops spawned right after the death loot is released. Empty default. */
    protected void dropCinematicLoot(ServerLevel level) {}

    /** One-time hook when the death sequence starts. Empty default. */
    protected void onDeathSequenceStart() {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ESCALATION, (byte) 1);
        builder.define(DATA_ACTION, ACTION_NONE);
        builder.define(DATA_ACTION_PROGRESS, 0.0f);
        builder.define(DATA_MOVE_WINDUP, (byte) 0);
        builder.define(DATA_MOVE_RECOVER, (byte) 0);
    }

    // ---- synced cast state + scheduler hooks ----------------------------------

    /** The action this boss is running ({@link #ACTION_NONE} when idle). */
    public final byte getAction() { return this.entityData.get(DATA_ACTION); }

    public final void setAction(byte action) { this.entityData.set(DATA_ACTION, action); }

    /** Normalized progress within the current action. */
    public final float getActionProgress() { return this.entityData.get(DATA_ACTION_PROGRESS); }

    protected final void setActionProgress(float progress) { this.entityData.set(DATA_ACTION_PROGRESS, progress); }

    /** Wind-up budget (ticks) of the committed move. */
    public final byte getMoveWindup() { return this.entityData.get(DATA_MOVE_WINDUP); }

    /** Punish window (ticks) right after the strike. */
    public final byte getMoveRecover() { return this.entityData.get(DATA_MOVE_RECOVER); }

    /** Publishes the wind-up/recover budget of the committed move, clamped to 0..127. */
    protected final void setMoveBudget(int windupTicks, int recoverTicks) {
        // The values are synced as bytes, so they are clamped first. For example, 200 is published
        // as 127 instead of wrapping negative.
        this.entityData.set(DATA_MOVE_WINDUP, (byte) Math.min(127, Math.max(0, windupTicks)));
        this.entityData.set(DATA_MOVE_RECOVER, (byte) Math.min(127, Math.max(0, recoverTicks)));
    }

    /**
     * Only one scheduler is held. A later call replaces the earlier one.
     */
    final void attachScheduler(MoveScheduler<?> scheduler) {
        this.moveScheduler = scheduler;
    }

    /** Is AI locomotion suppressed by the committed move right now? */
    public final boolean aiMovementSuppressed() {
        return this.moveScheduler != null && this.moveScheduler.suppressesMovement();
    }

    /** The committed move's locked aim point, or null. */
    @Nullable
    public final Vec3 committedAim() {
        // Every scheduler query below has a neutral answer when no scheduler is attached: null,
        // false, -1 or 0.
        return this.moveScheduler != null ? this.moveScheduler.committedAim() : null;
    }

    /** The committed move's anchor point, or null. */
    @Nullable
    public final Vec3 moveAnchor() {
        return this.moveScheduler != null ? this.moveScheduler.moveAnchor() : null;
    }

    public final void steerCommittedFacing(float yawDeg) {
        if (this.moveScheduler != null) this.moveScheduler.steerLockedFacing(yawDeg);
    }

    public final boolean latchMoveEvent() {
        return this.moveScheduler != null && this.moveScheduler.latchMoveEvent();
    }

    /** The committed move's event tick, or -1. */
    public final int moveEventTick() {
        return this.moveScheduler != null ? this.moveScheduler.moveEventTick() : -1;
    }

    public final int currentWindup() {
        return this.moveScheduler != null ? this.moveScheduler.currentWindup() : 0;
    }

    public final int currentTotal() {
        return this.moveScheduler != null ? this.moveScheduler.currentTotal() : 0;
    }

    public final int currentMoveTick() {
        return this.moveScheduler != null ? this.moveScheduler.currentMoveTick() : 0;
    }

    public final boolean isInRecover() {
        return this.moveScheduler != null && this.moveScheduler.isInRecover();
    }

    /** Register a telegraphed zone to be ticked by this boss. */
    public final void addAoe(TelegraphedAoe.Zone zone) {
        this.aoeZones.add(zone);
    }

    public final byte getEscalation() { return this.entityData.get(DATA_ESCALATION); }

    /** Escalation phase 1..3 (server-authoritative). */
    public final int escalationPhase() { return this.escalation; }

    /** +25% damage per escalation phase above the first. */
    public float scaleDamage(float base) { return base * (1.0f + (this.escalation - 1) * 0.25f); }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel server)) return;
        // Updated every tick, even while dying, so the bar drains to empty.
        this.bossEvent.setProgress(getHealth() / getMaxHealth());
        // Zones keep ticking during the death sequence, so telegraphs already placed still
        // resolve.
        TelegraphedAoe.tick(server, this, this.aoeZones);
        // Escalation, hidden-target handling and block breaking stop once the boss is dying.
        if (isDeadOrDying()) return;
        updateEscalation(server);
        Fx.wearVent(server, this, this.escalation);
        tickHidden(server);
        // A countdown armed by hurt(). Blocks break once when it reaches zero, and nothing happens
        // while it is 0.
        if (this.destroyBlocksTick > 0 && --this.destroyBlocksTick <= 0) {
            BossDefenses.blockBreakTick(server, this);
        }
    }

    private void updateEscalation(ServerLevel level) {
        float frac = getHealth() / getMaxHealth();
        // Exactly 66% counts as phase 2 and exactly 33% as phase 3. For example, 60% gives phase 2
        // and 30% gives phase 3.
        int tier = frac > 0.66f ? 1 : frac > 0.33f ? 2 : 3;
        // Healing never lowers the phase. A single big hit can skip a phase (70% to 20% goes 1 to
        // 3), and then onEscalate runs once, with 3.
        if (tier > this.escalation) {
            this.escalation = tier;
            this.entityData.set(DATA_ESCALATION, (byte) this.escalation);
            Fx.tierCrack(level, this);
            Fx.shake(level, position(), 30.0, 0.4f, 10, 40);
            onEscalate(level, this.escalation);
        }
    }

    /** Counts ticks the target is out of sight or 3+ blocks below; fires {@link #onTargetHidden} after the grace period. */
    private void tickHidden(ServerLevel level) {
        LivingEntity target = getTarget();
        // A new or cleared target restarts the hidden count.
        if (target != this.hiddenTarget) {
            this.hiddenTarget = target;
            this.hiddenTicks = 0;
        }
        if (target == null) return;
        boolean hidden = !hasLineOfSight(target) || target.getY() <= getY() - 3.0;
        if (!hidden) {
            this.hiddenTicks = 0;
            return;
        }
        if (++this.hiddenTicks >= defenseProfile().hiddenGraceTicks()) {
            onTargetHidden(level, target);
            // Drops back to half the grace period, so the hook refires every half period while the
            // target stays hidden. With a grace of 40 it fires at 40, then every 20 ticks.
            this.hiddenTicks = defenseProfile().hiddenGraceTicks() / 2;
        }
    }

    // ---- defenses -------------------------------------------------------------

    @Override
    public final boolean hurt(DamageSource source, float amount) {
        // The defenses are server-only.
        if (!(level() instanceof ServerLevel level)) return super.hurt(source, amount);
        // Once dying, damage skips the defenses.
        if (isDeadOrDying()) return bossHurt(level, source, amount);

        // Damage that bypasses invulnerability skips the snipe deflect, the cap and the
        // block-break trigger.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            BossDefenses.Profile profile = defenseProfile();
            if (Config.BOSS_RANGE_IMMUNITY.get()
                    && BossDefenses.isSnipe(this, source, profile.sniperRange())) {
                deflectWithHint(level, source.getEntity());
                return false;
            }
            if (Config.BOSS_DAMAGE_CAP.get()) {
                amount = Math.min(amount, profile.perHitCap());
            }
            // Hit while the target hides: break out of the enclosure shortly after.
            if (this.hiddenTicks > 0 && Config.BOSS_BLOCK_BREAKING.get()
                    && EventHooks.canEntityGrief(level, this)) {
                // Breaks blocks one second later. Every such hit restarts the countdown.
                this.destroyBlocksTick = 20;
            }
        }
        return bossHurt(level, source, amount);
    }

    /** Deflect effects, with a rate-limited hint for player attackers. */
    protected final void deflectWithHint(ServerLevel level, @Nullable Entity attacker) {
        // Particles and sound play on every deflect. The action-bar hint goes only to players, at
        // most once per 30 ticks.
        boolean hint = attacker instanceof ServerPlayer && this.tickCount - this.lastDeflectMsgTick >= 30;
        if (hint) this.lastDeflectMsgTick = this.tickCount;
        BossDefenses.deflectFx(level, this, hint ? attacker : null);
    }

    // ---- death sequence -------------------------------------------------------

    @Override
    public void die(DamageSource source) {
        // The sequence starts only on a real alive-to-dead transition. A repeated call, or one
        // after which the boss is still alive, starts nothing.
        boolean wasAlive = !this.dead;
        super.die(source);
        if (!level().isClientSide() && wasAlive && this.dead) {
            // Remember the killer so the deferred loot is credited at release time.
            this.savedKiller = this.lastHurtByPlayer;
            this.savedKillerMemory = this.lastHurtByPlayerTime;
            if (level() instanceof ServerLevel server) {
                Fx.shake(server, position(), 35.0, 0.5f, 10, 50);
            }
            onDeathSequenceStart();
        }
    }

    /** Death loot is held back until the death sequence releases it. */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // The first call, from the vanilla death path, only records the source. releaseLoot sets
        // lootReleased first, so its own call goes through.
        if (!this.lootReleased) {
            this.pendingLootSource = source;
            return;
        }
        super.dropAllDeathLoot(level, source);
    }

    /** Runs the death sequence, then releases the loot and removes the corpse. */
    protected void tickDeath() {
        this.deathTime++;
        // Horizontal motion stops and upward motion is cut. Only falling continues.
        setDeltaMovement(0.0, Math.min(0.0, getDeltaMovement().y), 0.0);
        if (!(level() instanceof ServerLevel server)) return;
        boolean cinematic = Config.BOSS_DEATH_CINEMATICS.get();
        // With cinematics off, the sequence is a fixed 20 ticks with no beats.
        int duration = cinematic ? deathDuration() : 20;
        if (cinematic) deathBeat(server, this.deathTime);
        // The isRemoved check keeps the release and removal to a single run.
        if (this.deathTime >= duration && !isRemoved()) {
            releaseLoot(server);
            // Entity event 60 plays the vanilla death poof on clients.
            server.broadcastEntityEvent(this, (byte) 60);
            remove(Entity.RemovalReason.KILLED);
        }
    }

    private void releaseLoot(ServerLevel server) {
        if (this.lootReleased) return;
        this.lootReleased = true;
        if (this.savedKiller != null) {
            this.lastHurtByPlayer = this.savedKiller;
            // Player-kill credit needs a positive timer. An expired memory of 0 is raised to 1 so
            // the restored killer still counts.
            this.lastHurtByPlayerTime = Math.max(1, this.savedKillerMemory);
        }
        // If dropAllDeathLoot was never called during death, the loot is released under a generic
        // kill source.
        dropAllDeathLoot(server, this.pendingLootSource != null ? this.pendingLootSource : damageSources().genericKill());
        dropCinematicLoot(server);
    }

    /** Releases the loot if the boss is removed mid-sequence. */
    @Override
    public void remove(Entity.RemovalReason reason) {
        // Covers removal before the sequence ends. The normal path has already released the loot
        // by the time it calls remove(), so nothing drops twice.
        if (!this.lootReleased && isDeadOrDying() && level() instanceof ServerLevel server) {
            releaseLoot(server);
        }
        super.remove(reason);
    }

    /** Released loot floats up, glows and lingers. */
    @Nullable
    public static ItemEntity bless(@Nullable ItemEntity e) {
        if (e == null) return null;
        e.setDeltaMovement(0.0, 0.45, 0.0);
        e.setGlowingTag(true);
        e.setExtendedLifetime();
        e.setDefaultPickUpDelay();
        return e;
    }

    @Override
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        ItemEntity e = super.spawnAtLocation(stack, yOffset);
        // Only drops spawned after release are blessed. This includes dropCinematicLoot, but not
        // drops spawned while the boss is alive.
        return this.lootReleased ? bless(e) : e;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Boss bar membership follows entity tracking, so only players tracking the boss see the
        // bar.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * The boss never despawns from distance.
     */
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public boolean isBoss() { return true; }
}

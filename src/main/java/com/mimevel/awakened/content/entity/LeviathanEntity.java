package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.content.entity.boss.AwakenedBossEntity;
import com.mimevel.awakened.content.entity.boss.BossDefenses;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.relic.RelicDrops;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/** Leviathan — a boss with two destructible cannon parts ({@code cannon_r}/{@code cannon_l}).
 *  Damage to a cannon goes through {@link #hurtPart}: it wears the cannon down and bleeds a
 *  fraction into the boss itself. Attacks:
 * <ul>
 *   <li><b>Salvo</b>: the cannons lob shells that leave hazard zones around the target; fewer
 *       shells with one cannon, and a badly worn cannon scatters wider.</li>
 *   <li><b>Beam sweep</b>: a flat beam from the cannons sweeps an arc towards the target; shorter
 *       and narrower with one cannon, cancelled once both are gone.</li>
 *   <li><b>Stomp</b>: a telegraphed shockwave at close range.</li>
 *   <li><b>Core vent</b>: replaces the salvo once both cannons are destroyed.</li>
 * </ul>
 * Escalation tiers shorten windups and cooldowns. On death: a scripted cook-off sequence, then
 * the Tidecaller Pearl signature drop, echo shards (more per destroyed cannon) and a Cordon Core.
 */
public final class LeviathanEntity extends AwakenedBossEntity implements MultipartThreat {

    /**
     * Base-tier tick counts; e.g. 14 × 10 = 140 ticks.
     */
    private static final int SALVO_INTERVAL = 14 * 10;
    private static final int BEAM_INTERVAL  = 22 * 10;
    private static final int STOMP_INTERVAL = 9 * 10;

    // Windups/sweeps by tier: tier 2 shortens the windups, tier 3 shortens them further.
    // With a single cannon left the beam sweep is shorter and narrower.
    public static int salvoWindupTicks(int tier) { return tier <= 1 ? 32 : tier == 2 ? 27 : 22; }
    public static int beamWindupTicks(int tier)  { return tier <= 1 ? 28 : tier == 2 ? 24 : 20; }
    /**
     * Takes the number of cannons alive, not the tier.
     */
    public static int beamSweepTicks(int alive)  { return alive >= 2 ? BEAM_SWEEP_TICKS : 30; }
    public static double beamArcDegrees(int alive) { return alive >= 2 ? 70.0 : 50.0; }

    private static final BossDefenses.Profile DEFENSE_PROFILE =
            new BossDefenses.Profile(40.0, 40.0F, 4.0, 100);

    private static final int HAZARD_COLOR = 0xFFB020;
    private static final float CANNON_POOL_HIT_CAP = 30.0F;
    private static final double BEAM_LENGTH = 26.0;
    private static final double SCALE = 1.5;
    private static final double STOMP_RADIUS = 10.0;

    public static final int BEAM_SWEEP_TICKS = 36;
    public static final int STOMP_TELL_TICKS = 20;
    public static final int SALVO_RECOVER_TICKS = 12;
    public static final int STOMP_RECOVER_TICKS = 10;

    public static final byte PHASE_NONE = 0;
    public static final byte PHASE_SALVO = 1;
    public static final byte PHASE_BEAM = 2;
    public static final byte PHASE_STOMP = 3;
    public static final byte PHASE_DEATH = 4;

    private static final EntityDataAccessor<Byte> DATA_PHASE =
            SynchedEntityData.defineId(LeviathanEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_PHASE_PROGRESS =
            SynchedEntityData.defineId(LeviathanEntity.class, EntityDataSerializers.FLOAT);

    // Cannon state per SIDE (0 = right, 1 = left): 0 intact, 1 worn, 2 badly worn, 3 destroyed.
    private static final EntityDataAccessor<Byte> DATA_CANNON_R =
            SynchedEntityData.defineId(LeviathanEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_CANNON_L =
            SynchedEntityData.defineId(LeviathanEntity.class, EntityDataSerializers.BYTE);

    private final List<SiegeHazards.Zone> hazards = new ArrayList<>();

    private final BossPart<LeviathanEntity>[] parts = new BossPart[]{
            new BossPart<>(this, "cannon_r", 2.1F, 3.9F),
            new BossPart<>(this, "cannon_l", 2.1F, 3.9F)
    };
    // Per-side cannon hit points; hits on a cannon also bleed a fraction into the boss.
    private final float[] cannonHp = new float[2];
    private final java.util.UUID[] cannonLastHurtBy = new java.util.UUID[2];
    /** Ticks left of the cook-off pops after a cannon is destroyed. */
    private final int[] cookOffTicks = new int[2];

    private int cannonsDestroyed;
    /** Per-side hurt cooldown, so each cannon has its own invulnerability window. */
    private final int[] cannonNextHurtTick = new int[2];
    /** Players who have already been shown the cannon-hit hint. */
    private final java.util.Set<java.util.UUID> cannonHintShown = new java.util.HashSet<>();

    /**
     * The first salvo can come after 60 ticks, sooner than the regular interval.
     */
    private int salvoCooldown = 60, beamCooldown = BEAM_INTERVAL, stompCooldown = STOMP_INTERVAL;
    private int salvoWindup, salvoWindupTotal = salvoWindupTicks(1), salvoRecover;
    private int beamWindup, beamWindupTotal = beamWindupTicks(1), beamSweep, beamSweepTotal = beamSweepTicks(2);
    /**
     * Starting values match tier 1 with both cannons; each attack start overwrites them.
     */
    private double beamArc = Math.toRadians(70), beamAngle, beamStartAngle;
    private int stompTell, stompRecover;
    private int roarTicks;

    public LeviathanEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.awakened.leviathan"),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_12);
        this.xpReward = 80;
        this.setPersistenceRequired();
        // the parts did not exist yet when the super constructor assigned the id; give them
        // their ids (id + 1, id + 2) now
        this.setId(this.getId());
        // The pools are filled once from config here, while cannonMaxHp reads config on every
        // call, so a changed value shifts the wear fractions.
        float hp = (float) ((double) Config.LEVIATHAN_CANNON_HP.get());
        this.cannonHp[0] = hp;
        this.cannonHp[1] = hp;
    }

    @Override
    protected BossDefenses.Profile defenseProfile() { return DEFENSE_PROFILE; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.ATTACK_DAMAGE, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PHASE, PHASE_NONE);
        builder.define(DATA_PHASE_PROGRESS, 0.0f);
        builder.define(DATA_CANNON_R, (byte) 0);
        builder.define(DATA_CANNON_L, (byte) 0);
    }

    public byte getPhase() { return entityData.get(DATA_PHASE); }
    private void setPhase(byte p) { entityData.set(DATA_PHASE, p); }

    /** Telegraph progress 0..1 across the current windup/sweep (renderer-side). */
    public float getPhaseProgress() { return entityData.get(DATA_PHASE_PROGRESS); }
    private void setPhaseProgress(float p) { entityData.set(DATA_PHASE_PROGRESS, p); }

    /** Cannon state of one side: 0 intact, 1 worn, 2 badly worn, 3 destroyed (renderer-side). */
    public byte getCannonState(int side) {
        // Any side other than 0 reads the left cannon.
        return entityData.get(side == 0 ? DATA_CANNON_R : DATA_CANNON_L);
    }
    private void setCannonState(int side, byte s) {
        entityData.set(side == 0 ? DATA_CANNON_R : DATA_CANNON_L, s);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 0.9, true));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int getMaxHeadYRot() { return 30; }

    @Override
    public int getHeadRotSpeed() { return 4; }

    @Override // scan-lock cue when a target is first acquired
    public void setTarget(@org.jetbrains.annotations.Nullable LivingEntity target) {
        LivingEntity prev = getTarget();
        super.setTarget(target);
        // Plays only when going from no target to a target, not when switching targets.
        if (target != null && prev == null && level() instanceof ServerLevel server) {
            Fx.scanLock(server, position().add(0.0, getBbHeight() * 0.85, 0.0),
                    SoundEvents.BEACON_ACTIVATE, 2.0F, 0.6F);
        }
    }

    // ---------- MultipartThreat ----------

    @Override public boolean isMultipartEntity() { return true; }
    @Override public PartEntity<?>[] getParts() { return parts; }

    @Override
    public void setId(int id) {
        super.setId(id);
        // During the superclass constructor this array is still null, because field initialisers
        // run after it. This guard skips the parts then, and the constructor's second setId call
        // gives them their ids.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) parts[i].setId(id + i + 1);
        }
    }

    // Pin the cannon parts to their sockets every tick.
    @Override
    public void tick() {
        super.tick();
        for (int i = 0; i < 2; i++) {
            BossPart<LeviathanEntity> part = parts[i];
            // The old position is saved before moving so the part interpolates between ticks.
            part.setOldPosAndRot();
            Vec3 s = cannonSocket(i);
            // A part's position is the bottom of its box, so half the height is subtracted to
            // centre it on the socket.
            part.setPos(s.x, s.y - part.getBbHeight() * 0.5, s.z); // socket is the part's centre
        }
    }

    @Override
    public boolean hurtPart(BossPart<?> part, ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        if (isInvulnerableTo(source)) return false;
        // Damage that bypasses invulnerability also skips range immunity and the per-hit cap.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if ((boolean) Config.BOSS_RANGE_IMMUNITY.get()
                    && BossDefenses.isSnipe(this, source, DEFENSE_PROFILE.sniperRange())) {
                deflectWithHint(level, source.getEntity());
                return false;
            }
            if ((boolean) Config.BOSS_DAMAGE_CAP.get()) {
                amount = Math.min(amount, DEFENSE_PROFILE.perHitCap());
            }
        }
        // a destroyed cannon passes damage straight to the boss
        int side = "cannon_r".equals(part.partName()) ? 0 : 1;
        // A destroyed cannon forwards the whole, possibly capped, amount. It applies no bleed
        // factor and no per-side hurt cooldown.
        if (getCannonState(side) >= 3) { return hurtSelf(level, source, amount); }
        // Each cannon has its own window of invulnerableTime ticks. A hit inside it is dropped
        // entirely, including the bleed to the boss.
        if (tickCount < cannonNextHurtTick[side]) return false;
        cannonNextHurtTick[side] = tickCount + invulnerableTime;
        // The pool loses at most 30 per hit, while the bleed below uses the whole amount; e.g. a
        // 50-point hit takes 30 off the cannon.
        cannonHp[side] -= Math.min(amount, CANNON_POOL_HIT_CAP);
        // remember who hit this cannon last; show the hint once per player
        if (source.getEntity() instanceof ServerPlayer player) {
            cannonLastHurtBy[side] = player.getUUID();
            // Set.add is true only the first time, so each player sees the hint once per boss; the
            // set is not saved.
            if (cannonHintShown.add(player.getUUID())) {
                player.displayClientMessage(Component.translatable("entity.awakened.leviathan.cannon_hit").withStyle(net.minecraft.ChatFormatting.YELLOW), true);
            }
        }
        Vec3 hit = part.position().add(0.0, part.getBbHeight() * 0.5, 0.0);
        // impact feedback: metal strike, sparks, embers
        Fx.sound(level, hit, SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 1.3F, 1.35F);
        Fx.sound(level, hit, SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.7F, 1.5F);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, hit, 12, 0.4, 0.12);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.CRIT, hit, 8, 0.5, 0.1);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LAVA, hit, 3, 0.2, 0.05);
        Vfx.ring(level, cannonMuzzle(side), 0.9, HAZARD_COLOR, 4);
        maybeAdvanceWearTier(level, side);
        if (cannonHp[side] <= 0.0F) {
            destroyCannon(level, side);
        }
        // The bleed factor comes from config; e.g. at 0.25, a 20-point hit removes 20 from the
        // cannon and 5 from the boss. The result is the boss's hurt result, not whether the cannon
        // was damaged.
        return hurtSelf(level, source, amount * (float) (double) Config.LEVIATHAN_CANNON_BLEED.get());
    }

    private boolean hurtSelf(ServerLevel level, DamageSource source, float amount) {
        return hurt(source, amount);
    }

    private float cannonMaxHp() { return (float) ((double) Config.LEVIATHAN_CANNON_HP.get()); }
    /** Number of cannons not yet destroyed. */
    private int aliveCannons() { return (getCannonState(0) < 3 ? 1 : 0) + (getCannonState(1) < 3 ? 1 : 0); }

    /** Raises this side's wear state as its hp drops. Only ever moves up. */
    private void maybeAdvanceWearTier(ServerLevel level, int side) {
        // At zero hp the state is left for destroyCannon to set to 3, so a killing hit never
        // passes through a wear tier first.
        if (cannonHp[side] <= 0.0F) return;
        float f = cannonHp[side] / cannonMaxHp();
        // Above 0.66 is intact, above 0.33 worn, otherwise badly worn; e.g. 45 of 100 hp is 0.45,
        // worn.
        byte tier = f > 0.66F ? (byte) 0 : f > 0.33F ? (byte) 1 : (byte) 2;
        // Only raises the state; a lower tier computed later is ignored.
        if (tier > getCannonState(side)) {
            setCannonState(side, tier);
            Fx.sound(level, cannonSocket(side), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0F, 0.7F);
            Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, cannonMuzzle(side), 12, 0.4, 0.04);
        }
    }

    /** Destroys a cannon: explosion effects, a delayed next salvo, mastery for the last player to
     *  hit it, and a notice to nearby players once both cannons are gone. */
    private void destroyCannon(ServerLevel level, int side) {
        setCannonState(side, (byte) 3);
        cannonHp[side] = 0.0F;
        // tickCannons decrements before comparing, so the pops fire at 11, 7 and 2: 5, 9 and 14
        // ticks after destruction.
        cookOffTicks[side] = 16;
        Vec3 muzzle = cannonMuzzle(side);
        Vfx.sphere(level, muzzle, 2.2, HAZARD_COLOR, 12);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, muzzle, 2, 0.3, 0.0);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LAVA, muzzle, 20, 0.8, 0.1);
        Fx.sound(level, muzzle, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.6F, 0.6F);
        Fx.shake(level, muzzle, 24.0, 0.45F, 14, 20);
        Fx.sound(level, position(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.6F, 0.9F);
        // Pushes the next salvo back 60 ticks; the end of salvo recovery keeps this larger value
        // through Math.max.
        salvoCooldown += 60;
        cannonsDestroyed++;
        // The last hitter is looked up by UUID. If that player is no longer on the server, nobody
        // gets the mastery or the message.
        ServerPlayer breaker = cannonLastHurtBy[side] == null ? null : level.getServer().getPlayerList().getPlayer(cannonLastHurtBy[side]);
        if (breaker != null) {
            MasterySystem.grant(breaker, 40.0);
            breaker.displayClientMessage(Component.translatable("entity.awakened.leviathan.cannon_destroyed").withStyle(net.minecraft.ChatFormatting.GOLD), true);
        }
        // Only the second destruction sends the disarmed notice, to players within 48 blocks.
        if (aliveCannons() == 0) actionbarNear(level, 48.0, Component.translatable("entity.awakened.leviathan.disarmed").withStyle(net.minecraft.ChatFormatting.GOLD));
    }

    /** Per-tick cannon effects: ember drift while intact, smoke and flames by wear state, and the
     *  cook-off pops after a cannon is destroyed. */
    private void tickCannons(ServerLevel level) {
        for (int side = 0; side < 2; side++) {
        Vec3 muzzle = cannonMuzzle(side);
        byte state = getCannonState(side);
        if (state < 3 && tickCount % 16 == 0) {
            Fx.burst(level, Fx.HAZARD_AMBER, muzzle, 2, 0.15, 0.01); // ember drift, sparse
        }
        if (state == 1 && tickCount % 6 == 0) {
            Fx.burst(level, net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    muzzle.add(0.0, 0.6, 0.0), 5, 0.3, 0.06);
        }
        if (state == 2) {
            if (tickCount % 4 == 0) {
                Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                        muzzle.add(0.0, 0.8, 0.0), 7, 0.4, 0.08);
                Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LAVA, muzzle, 2, 0.15, 0.03);
            }
            if (tickCount % 24 == 0) { // flame pop + fizz
                Fx.burst(level, net.minecraft.core.particles.ParticleTypes.FLAME, muzzle, 4, 0.25, 0.04);
                Fx.sound(level, muzzle, SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.7F, 1.5F);
            }
        }
        if (cookOffTicks[side] > 0) {
            int t = --cookOffTicks[side];
            if (t == 11 || t == 7 || t == 2) {
                Fx.sound(level, muzzle, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.HOSTILE, 1.4F, 0.7F);
                Fx.burst(level, net.minecraft.core.particles.ParticleTypes.FLAME, muzzle, 6, 0.3, 0.05);
            }
        }
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();
        // The superclass step still runs. After that, a dying boss skips hazards, cannon effects
        // and attacks.
        if (isDeadOrDying()) return;
        SiegeHazards.tick(level, this, hazards, tickCount);
        tickCannons(level);
        LivingEntity target = getTarget();

        if (target == null) {
            if (getPhase() != PHASE_NONE) setPhase(PHASE_NONE);
            // Losing the target drops any attack in progress but keeps the cooldowns as they are.
            clearAttackTimers();
            return;
        }

        if (roarTicks > 0) {
            roarTicks--;
            // onEscalate sets roarTicks to 30, so the salutes land 6 and 12 ticks in and the dome
            // 22 ticks in.
            if (roarTicks == 24) cannonSalute(level, 0); // each surviving cannon salutes in turn
            if (roarTicks == 18) cannonSalute(level, 1);
            if (roarTicks == 8) Vfx.dome(level, position(), 5.0, escalation >= 3 ? 0xB070FF : HAZARD_COLOR, 16);
            // Returning here also freezes the attack cooldowns, which only count down in the
            // branches below.
            return; // no attacks during the escalation roar
        }

        double dsq = distanceToSqr(target);
        boolean towerGun = target.getY() - getY() >= DEFENSE_PROFILE.towerHeight();
        // a target above tower height makes the salvo come around faster
        if (towerGun && salvoCooldown > 0) salvoCooldown -= 2;

        // ---- stomp (close range, telegraphed shockwave) ----
        if (stompRecover > 0) {
            stompRecover--;
            if (stompRecover <= 0) {
                if (getPhase() == PHASE_STOMP) setPhase(PHASE_NONE);
                setPhaseProgress(0.0f);
                stompCooldown = stompInterval();
            } else {
                // Tell and recovery share one 0..1 bar: the tell fills 20/30 and recovery the last
                // 10/30. E.g. 5 recovery ticks left gives (20 + 5) / 30 ≈ 0.83.
                setPhaseProgress((float) (STOMP_TELL_TICKS + (STOMP_RECOVER_TICKS - stompRecover)) / (STOMP_TELL_TICKS + STOMP_RECOVER_TICKS));
            }
        } else if (stompTell > 0) {
            stompTell--;
            setPhaseProgress((float) (STOMP_TELL_TICKS - stompTell) / (STOMP_TELL_TICKS + STOMP_RECOVER_TICKS));
            // The ring's radius matches the shockwave below and the range check that starts the
            // stomp.
            Telegraphs.groundMarker(level, position(), STOMP_RADIUS, 0xFFFFFF, stompTell, STOMP_TELL_TICKS); // ground ring marks the shockwave radius
            if (stompTell == 3) {
                Telegraphs.commitCue(level, position(), SoundEvents.IRON_GOLEM_ATTACK, 1.3F);
                Telegraphs.dangerClose(level, position(), STOMP_RADIUS);
            }
            if (stompTell <= 0) {
                // Shockwave damage is 7 plus the escalation tier.
                ThreatMoves.shockwave(level, this, STOMP_RADIUS, 7.0F + escalation, 0.05F, 80, 1.4, 0.5);
                stompRecover = STOMP_RECOVER_TICKS;
            }
        } else if (getPhase() == PHASE_NONE && --stompCooldown <= 0 && dsq <= STOMP_RADIUS * STOMP_RADIUS) {
            // target within stomp range
            setPhase(PHASE_STOMP);
            stompTell = STOMP_TELL_TICKS;
            Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2F, 0.5F);
        }

        // ---- beam sweep ----
        if (beamSweep > 0) {
            // Losing the last cannon mid-sweep cancels the beam at once.
            if (aliveCannons() == 0) {
                beamSweep = 0;
                if (getPhase() == PHASE_BEAM) setPhase(PHASE_NONE);
                setPhaseProgress(0.0f);
            } else {
                sweepBeam(level);
                beamSweep--;
                // The bar spans windup plus sweep. E.g. tier 1 with two cannons is 28 + 36 = 64
                // ticks, so after the first sweep tick it reads 29/64.
                setPhaseProgress((float) (beamWindupTotal + (beamSweepTotal - beamSweep)) / (beamWindupTotal + beamSweepTotal));
                if (beamSweep <= 0) {
                    if (getPhase() == PHASE_BEAM) setPhase(PHASE_NONE);
                    setPhaseProgress(0.0f);
                }
            }
        } else if (beamWindup > 0) {
            if (--beamWindup <= 0) {
                // Damage starts on the next tick, through the beamSweep branch above.
                startSweep(level);
            } else {
                setPhaseProgress((float) (beamWindupTotal - beamWindup) / (beamWindupTotal + beamSweepTotal));
                // the surviving cannons glow while charging
                for (int side = 0; side < 2; side++) {
                    if (getCannonState(side) < 3) Fx.burst(level, Fx.OPTIC_RED, cannonMuzzle(side), 6, 0.2, 0.02);
                }
                Vec3 dirStart = new Vec3(Math.cos(beamStartAngle), 0.0, Math.sin(beamStartAngle));
                Vec3 beamEnd = beamOrigin().add(dirStart.scale(BEAM_LENGTH)).add(0.0, 0.6, 0.0);
                // thin preview beam along the starting edge, after the first few windup ticks
                if (beamWindup <= beamWindupTotal - 4) { Vfx.beam(level, beamOrigin(), beamEnd, 0.35, 0xFF3B30, 3); }
                // aim tracer in the last 10 ticks
                if (beamWindup <= 10) Telegraphs.aimTracer(level, beamOrigin(), beamEnd, 0xFF3B30);
                if (beamWindup == 2) {
                    Telegraphs.commitCue(level, position(), SoundEvents.WARDEN_SONIC_CHARGE, 1.4F);
                    Telegraphs.dangerCloseCone(level, beamOrigin(), dirStart, BEAM_LENGTH, 10.0);
                }
            }
        } else if (getPhase() == PHASE_NONE && --beamCooldown <= 0 && dsq <= 900.0
                && target.getY() - getY() < DEFENSE_PROFILE.towerHeight() && aliveCannons() > 0) {
            // only at targets below tower height, and only while a cannon is left
            setPhase(PHASE_BEAM);
            beamWindupTotal = beamWindupTicks(escalation);
            beamWindup = beamWindupTotal;
            beamCooldown = beamInterval();
            // Sweep length and arc are fixed here from the cannons alive at the start. Losing one
            // during the windup does not shorten them, though beamOrigin moves to the survivor.
            beamSweepTotal = beamSweepTicks(aliveCannons());
            beamArc = Math.toRadians(beamArcDegrees(aliveCannons()));
            Vec3 toTarget = target.position().subtract(position());
            // Angles are atan2(z, x) in the horizontal plane. Starting half the arc before the
            // target's bearing makes the sweep cross it midway; e.g. a 70° arc starts 35° before
            // it.
            beamStartAngle = Math.atan2(toTarget.z, toTarget.x) - beamArc / 2.0;
            Fx.sound(level, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.4F, 0.5F);
        }

        // ---- salvo (windup, fire, recover) ----
        if (salvoRecover > 0) {
            salvoRecover--;
            if (salvoRecover <= 0) {
                if (getPhase() == PHASE_SALVO) setPhase(PHASE_NONE);
                setPhaseProgress(0.0f);
                // keep a longer pending cooldown, e.g. after a cannon was destroyed
                salvoCooldown = Math.max(salvoCooldown, salvoInterval());
            } else {
                setPhaseProgress((float) (salvoWindupTotal + (SALVO_RECOVER_TICKS - salvoRecover)) / (salvoWindupTotal + SALVO_RECOVER_TICKS));
            }
        } else if (salvoWindup > 0) {
            salvoWindup--;
            setPhaseProgress((float) (salvoWindupTotal - salvoWindup) / (salvoWindupTotal + SALVO_RECOVER_TICKS));
            if (salvoWindup <= 0) {
                fireSalvo(level, target);
                salvoRecover = SALVO_RECOVER_TICKS;
            } else {
                if (salvoWindup == 3) Telegraphs.commitCue(level, position(), SoundEvents.FIREWORK_ROCKET_LAUNCH, 0.8F);
                if (salvoWindup % 2 == 0) {
                    // charge effects every other tick, growing denser and wider over the windup
                    int count = 6 + (salvoWindupTotal - salvoWindup) / 2;
                    double swell = 0.8 + 1.4 * ((double) (salvoWindupTotal - salvoWindup) / salvoWindupTotal);
                    for (int side = 0; side < 2; side++) {
                    if (getCannonState(side) < 3) { Vec3 muzzle = cannonMuzzle(side); Telegraphs.chargeMotes(level, Fx.HAZARD_AMBER, muzzle, salvoWindupTotal - salvoWindup, salvoWindupTotal, 1.6); Fx.burst(level, Fx.HAZARD_AMBER, muzzle, count, 0.25, 0.02); Vfx.ring(level, muzzle, swell, HAZARD_COLOR, 3); }
                    }
                }
            }
        } else if (getPhase() == PHASE_NONE && --salvoCooldown <= 0 && dsq <= 1296.0) {
            if (aliveCannons() > 0) {
                setPhase(PHASE_SALVO);
                salvoWindupTotal = salvoWindupTicks(escalation);
                salvoWindup = salvoWindupTotal;
                Fx.sound(level, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.5F, 0.4F);
            } else {
                // disarmed: vent hazards from the core instead
                coreVent(level, target);
                // Core vents repeat 40 ticks slower than the salvo interval.
                salvoCooldown = salvoInterval() + 40;
            }
        }
    }

    private void clearAttackTimers() {
        salvoWindup = 0; salvoRecover = 0; beamWindup = 0; beamSweep = 0;
        stompTell = 0; stompRecover = 0;
        setPhaseProgress(0.0f);
    }

    @Override // a hidden target gets a salvo right away
    protected void onTargetHidden(ServerLevel level, LivingEntity target) {
        // The cooldown is still decremented in the salvo branch. The salvo starts on the next step
        // if no attack holds the phase and the target is within 36 blocks.
        salvoCooldown = 0;
    }

    /** Salvo: shells arc to hazard zones around the target, alternating between the cannons; with
     *  one cannon left, half as many shells (rounded up). */
    private void fireSalvo(ServerLevel level, LivingEntity target) {
        int alive = aliveCannons();
        if (alive <= 0) return;
        int shells = 2 + escalation;
        // E.g. tier 3: 5 shells with two cannons, (5 + 1) / 2 = 3 with one.
        if (alive == 1) shells = (shells + 1) / 2;
        // Only used with one cannon left: the left one when the right is destroyed.
        int survivor = getCannonState(0) < 3 ? 0 : 1;
        Vec3 base = target.position();
        for (int i = 0; i < shells; i++) {
            // With both cannons, even shells come from the right cannon and odd ones from the
            // left.
            int side = alive >= 2 ? (i % 2) : survivor;
            // Shells are spaced evenly around the target, shell 0 at angle 0.
            double ang = Math.PI * 2.0 / shells * i;
            // Spread is 2 to 5 blocks, or 4 to 10 from a badly worn cannon.
            double spread = 2.0 + getRandom().nextDouble() * 3.0;
            // a badly worn cannon scatters twice as wide
            if (getCannonState(side) == 2) spread *= 2.0;
            // the first shell lands on the target itself, unless its cannon is badly worn
            Vec3 land = (i == 0 && getCannonState(side) < 2) ? base : base.add(Math.cos(ang) * spread, 0.0, Math.sin(ang) * spread);
            Vfx.arc(level, cannonMuzzle(side), land.add(0.0, 0.5, 0.0), 0.4, HAZARD_COLOR, 18);
            hazards.add(new SiegeHazards.Zone(land, 2.6, 4.0F + escalation, 24, 60 + escalation * 25));
        }
        Fx.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4F, 0.6F);
    }

    /** Disarmed attack: a hazard zone at the boss's feet plus two scattered around the target. */
    private void coreVent(ServerLevel level, LivingEntity target) {
        Vec3 core = position().add(0.0, getBbHeight() * 0.45, 0.0);
        Fx.burst(level, Fx.HAZARD_AMBER, core, 14, 0.6, 0.08);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LAVA, core, 6, 0.5, 0.08);
        Fx.sound(level, position(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.3F, 0.5F);
        hazards.add(new SiegeHazards.Zone(position(), 2.6, 3.0F, 28, 50));
        for (int i = 0; i < 2; i++) {
            // Each vent zone lands up to 4 blocks from the target on each horizontal axis.
            Vec3 land = target.position().add((getRandom().nextDouble() - 0.5) * 8.0, 0.0, (getRandom().nextDouble() - 0.5) * 8.0);
            hazards.add(new SiegeHazards.Zone(land, 2.2, 3.0F, 28, 50));
        }
    }

    private void startSweep(ServerLevel level) {
        beamAngle = beamStartAngle;
        beamSweep = beamSweepTotal;
        Fx.sound(level, position(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.3F, 0.8F);
    }

    private void sweepBeam(ServerLevel level) {
        // beamSweep is decremented after this call, so progress runs 0, 1/36 … 35/36 over a
        // 36-tick sweep. The beam stops one step short of the far edge of the arc.
        double progress = 1.0 - (double) beamSweep / beamSweepTotal;
        beamAngle = beamStartAngle + beamArc * progress;
        Vec3 muzzle = beamOrigin();
        Vec3 dir = new Vec3(Math.cos(beamAngle), 0.0, Math.sin(beamAngle));
        // The beam end, like the hit test below, is measured from the boss's position, not from
        // the muzzle where the beam is drawn from.
        Vec3 end = position().add(dir.scale(BEAM_LENGTH)).add(0.0, 0.6, 0.0);
        Vfx.beam(level, muzzle, end, 0.8, 0xFF3B30, 3);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.FLAME, end, 6, 0.5, 0.02);
        // less damage with only one cannon left
        float damage = aliveCannons() >= 2 ? 6.0F + escalation : 4.0F + 0.5F * escalation;
        net.minecraft.world.phys.AABB area = getBoundingBox().inflate(BEAM_LENGTH);
        java.util.List<Player> players = level.getEntitiesOfClass(Player.class, area,
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator());
        // hits players between 1.5 and the beam length away, within 7° of the beam's angle
        for (Player p : players) {
            Vec3 flat = new Vec3(p.getX() - getX(), 0.0, p.getZ() - getZ());
            double d = flat.length();
            // Distance is horizontal only; height matters only through the inflated box search
            // above.
            if (d < 1.5 || d > BEAM_LENGTH) continue;
            double pAng = Math.atan2(flat.z, flat.x);
            // atan2 of sin and cos wraps the difference into -π..π, so a player just across the
            // ±180° seam from the beam still counts as close.
            double diff = Math.abs(Math.atan2(Math.sin(pAng - beamAngle), Math.cos(pAng - beamAngle)));
            // This is 7° either side of the beam. At the full 26-block length the wedge reaches
            // about 3.2 blocks to each side.
            if (diff < Math.toRadians(7.0)) {
                Dmg.hurt(p, level, damageSources().mobAttack(this), damage);
                p.setRemainingFireTicks(30);
            }
        }
    }

    /** Beam origin: midway between the cannons, or the surviving cannon's muzzle. */
    private Vec3 beamOrigin() {
        if (getCannonState(0) >= 3) return cannonMuzzle(1);
        if (getCannonState(1) >= 3) return cannonMuzzle(0);
        return cannonMuzzle(0).add(cannonMuzzle(1)).scale(0.5);
    }

    /** Muzzle point of one cannon (side 0 = right). */
    private Vec3 cannonMuzzle(int side) {
        return cannonPoint(side, 0.82, 1.2, -0.6);
    }

    /** Rest socket of one cannon; its part hitbox is centred here. */
    private Vec3 cannonSocket(int side) {
        return cannonPoint(side, 0.7, 1.25, -0.9);
    }

    /** A point on one cannon's mount: a fraction of the body height, offset sideways and forward
     *  relative to the body yaw. */
    private Vec3 cannonPoint(int side, double heightFrac, double rightOffset, double fwdOffset) {
        float yaw = (float) Math.toRadians(yBodyRot);
        // The vector (cos yaw, sin yaw) points to the body's left in Minecraft's yaw convention,
        // so side 0 takes -1 to land on the right.
        double s = side == 0 ? -1.0 : 1.0;
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        return position().add(0.0, getBbHeight() * heightFrac, 0.0)
                .add(right.scale(s * rightOffset * SCALE)).add(fwd.scale(fwdOffset * SCALE));
    }

    /**
     * Intervals shrink per tier above 1: salvo 140/105/70, beam 220/170/120 and stomp 90/70/50
     * ticks. They never drop below those floors.
     */
    private int salvoInterval() { return Math.max(70, SALVO_INTERVAL - (escalation - 1) * 35); }
    private int beamInterval() { return Math.max(120, BEAM_INTERVAL - (escalation - 1) * 50); }
    private int stompInterval() { return Math.max(50, STOMP_INTERVAL - (escalation - 1) * 20); }

    // ---------- Escalation ----------

    @Override
    protected void onEscalate(ServerLevel level, int newTier) {
        Vec3 mid = position().add(0.0, getBbHeight() * 0.6, 0.0);
        Fx.burst(level, Fx.OPTIC_RED, mid, 50, 1.6, 0.18);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.SONIC_BOOM, mid, 1, 0.0, 0.0);
        Fx.sound(level, position(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.8F, 0.5F);

        roarTicks = 30;
        clearAttackTimers();
        setPhase(PHASE_NONE);
        beamCooldown = 50;
        // These only count once the roar ends and no attack holds the phase, so beam and salvo
        // wait at least 50 ticks after the 30-tick roar. The stomp cooldown is left as it was.
        salvoCooldown = 50;

        boolean desperate = newTier >= 3;
        bossEvent.setName(Component.translatable(
                desperate ? "entity.awakened.leviathan.overload" : "entity.awakened.leviathan.enraged"));
        bossEvent.setColor(desperate ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.YELLOW);
        // Darkening is switched on from tier 3; the death sequence switches it off.
        if (desperate) bossEvent.setDarkenScreen(true);
    }

    /** One cannon fires a salute shot straight up; a destroyed cannon stays silent. */
    private void cannonSalute(ServerLevel level, int side) {
        if (getCannonState(side) >= 3) return;
        Vec3 muzzle = cannonMuzzle(side);
        Vfx.arc(level, muzzle, muzzle.add(0.0, 10.0, 0.0), 0.3, HAZARD_COLOR, 14);
        Fx.burst(level, Fx.HAZARD_AMBER, muzzle, 12, 0.3, 0.1);
        Fx.sound(level, muzzle, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2F, 1.6F);
    }

    // ---------- Audio ----------

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_HEARTBEAT; }
    @Override protected SoundEvent getHurtSound(DamageSource damageSource) { return SoundEvents.NETHERITE_BLOCK_HIT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    // ---------- Death sequence ----------

    @Override
    protected void onDeathSequenceStart() {
        setPhase(PHASE_DEATH);
        bossEvent.setProgress(0.0f);
        bossEvent.setDarkenScreen(false);
        roarTicks = 0;
        clearAttackTimers(); // a dead boss fires nothing
    }

    @Override
    protected int deathDuration() { return 140; }

    @Override
    protected void deathBeat(ServerLevel level, int t) {
        // t1 power-down, t20/t45 cannon cook-offs, scattered hull blasts until t110, t70 collapse,
        // t110 final blast, then rising smoke
        if (t == 1) Fx.sound(level, position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2.0F, 0.4F);
        // Both cook-offs play at their muzzles whether or not that cannon was destroyed in the
        // fight.
        if (t == 20) deathCookOff(level, 0, 1.6, 1.4F, 1.1F, 0.2F);
        if (t == 45) deathCookOff(level, 1, 2.0, 1.6F, 0.9F, 0.25F);
        // random blasts across the hull
        if (t >= 20 && t <= 110 && t % 9 == 0) {
            Vec3 pos = randHullPos();
            Fx.burst(level, net.minecraft.core.particles.ParticleTypes.LAVA, pos, 4, 0.3, 0.1);
            Fx.burst(level, Fx.HAZARD_AMBER, pos, 6, 0.3, 0.05);
            Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F, 1.5F);
        }
        if (t == 70) {
            // collapse: ringing metal and a dust dome
            Fx.sound(level, position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.6F, 0.3F);
            Fx.disk(level, Fx.HAZARD_AMBER, position().add(0.0, 0.2, 0.0), 5.0);
            Vfx.dustDome(level, position(), 5.0, 20);
            Fx.shake(level, position(), 28.0, 0.3F, 0, 18);
        }
        if (t >= 70 && t <= 110) {
            if (t % 4 == 0) {
                Fx.burst(level, net.minecraft.core.particles.ParticleTypes.CLOUD, randHullPos(), 2, 0.2, 0.04);
            }
            if (t % 20 == 0) {
                Fx.sound(level, position(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1.0F, 0.7F);
            }
        }
        if (t == 110) {
            Vfx.mushroom(level, position().add(0.0, getBbHeight() * 0.5, 0.0), 4.0, 30);
            ThreatMoves.shockwave(level, this, 8.0, 0.0F, 0.9, 0.35); // damage-free pressure ring
            Fx.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0F, 0.5F);
            Fx.sound(level, position(), SoundEvents.WARDEN_DEATH, SoundSource.HOSTILE, 1.2F, 0.4F);
            Fx.shake(level, position(), 40.0, 0.5F, 4, 40);
        }
        // Smoke comes every third tick from 111 until the 140-tick sequence ends.
        if (t > 110 && t % 3 == 0) {
            Fx.burst(level, net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    position().add(0.0, getBbHeight() * 0.7, 0.0), 3, 1.0, 0.04);
        }
    }

    // one cannon blows up during the death sequence
    private void deathCookOff(ServerLevel level, int side, double r, float boom, float pitch, float shakeStrength) {
        Vec3 muzzle = cannonMuzzle(side);
        Vfx.sphere(level, muzzle, r, HAZARD_COLOR, 12, 1.4F);
        Fx.burst(level, net.minecraft.core.particles.ParticleTypes.EXPLOSION, muzzle, 6, 0.4, 0.05);
        Fx.sound(level, muzzle, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, boom, pitch);
        Fx.shake(level, position(), 24.0, shakeStrength, 0, 14);
    }

    /** A random point within the hitbox. */
    private Vec3 randHullPos() {
        return position().add((getRandom().nextDouble() - 0.5) * getBbWidth(), getRandom().nextDouble() * getBbHeight(), (getRandom().nextDouble() - 0.5) * getBbWidth());
    }

    @Override
    protected void dropCinematicLoot(ServerLevel level) {
        bless(RelicDrops.dropSignature(level, position().add(0.0, 1.0, 0.0), "tidecaller_pearl"));
        // 2 + destroyed cannons + 0 to 2; e.g. both cannons destroyed gives 4 to 6 shards.
        bless(spawnAtFeet(level, new ItemStack(Items.ECHO_SHARD, 2 + cannonsDestroyed + getRandom().nextInt(3))));
        bless(spawnAtFeet(level, new ItemStack(com.mimevel.awakened.content.AwakenedItems.CORDON_CORE.get())));
    }

    private net.minecraft.world.entity.item.ItemEntity spawnAtFeet(ServerLevel level, ItemStack stack) {
        net.minecraft.world.entity.item.ItemEntity drop =
                new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + 0.5, getZ(), stack);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
        return drop;
    }

    /** Action-bar message to players within the radius. */
    private void actionbarNear(ServerLevel level, double radius, Component message) {
        // Compares squared distances; 48 blocks is 2304.
        for (ServerPlayer p : level.getPlayers(pl -> pl.position().distanceToSqr(position()) <= radius * radius)) {
            p.displayClientMessage(message, true);
        }
    }

    // ---------- Save ----------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the pools and the destroyed count are saved. Wear states are rebuilt from hp on
        // load, while cook-offs, cooldowns, last hitters and the hint set start fresh.
        tag.putFloat("CannonHpR", cannonHp[0]);
        tag.putFloat("CannonHpL", cannonHp[1]);
        tag.putInt("CannonsDestroyed", cannonsDestroyed);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without saved cannon data the pools keep the full config hp from the constructor.
        if (tag.contains("CannonHpR")) {
            cannonHp[0] = tag.getFloat("CannonHpR");
            cannonHp[1] = tag.getFloat("CannonHpL");
            cannonsDestroyed = tag.getInt("CannonsDestroyed");
        }
        refreshCannonStates();
    }

    private void refreshCannonStates() {
        for (int side = 0; side < 2; side++) {
            // no hp left means destroyed; otherwise the wear tier from the hp fraction
            float f = cannonHp[side] / cannonMaxHp();
            // Uses the same thresholds as maybeAdvanceWearTier, but this sets the state outright
            // and can lower it.
            byte state = cannonHp[side] <= 0.0F ? (byte) 3 : f > 0.66F ? (byte) 0 : f > 0.33F ? (byte) 1 : (byte) 2;
            setCannonState(side, state);
        }
    }

    /** Records the boss kill in the credited player's progress, syncs it and advances quests. */
    @Override
    public void onCreditedKill(ServerPlayer player) {
        AwakenedAttachments.progress(player).bossDefeated();
        PowerService.syncProgress(player);
        com.mimevel.awakened.core.quest.QuestSystem.onBossDefeated(player);
    }

    @Override public double bonusMastery() { return 200.0; }
    @Override public double bonusXp() { return 700.0; }
}

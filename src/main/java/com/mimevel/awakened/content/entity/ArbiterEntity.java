/*
 * Runs a server-side boss that, on each AI step while it has a target, advances several move
 * timers and uses the synced phase byte as a lock, so only one telegraphed move starts at a time.
 * Each move stores a windup or an anchor, plays its tell, then fires and releases its own phase.
 * The health fraction maps to a phase from 1 to 4 that only rises. Each rise raises the ward,
 * pulls the summon and the shockwave forward, and shortens later cooldowns. The ward flag, read in
 * hurt, cuts incoming damage and stings melee attackers, while the boss bar follows health and the
 * players who track the boss.
 */
package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.ai.GatedGoal;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.content.summoning.MinionSupport;
import com.mimevel.awakened.content.summoning.PossessMelee;
import com.mimevel.awakened.core.AwakenedThreat;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.relic.RelicDrops;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Arbiter boss.
 *
 * <p>Its moves, each announced by a synced phase telegraph:
 *
 * <ul>
 *   <li><b>Loss Arc barrage</b> — a fanned ranged volley of {@code 3 + healthPhase} bolts.</li>
 *   <li><b>Ward Phase</b> — a personal barrier that soaks most damage and reflects direct hits;
 *       raised periodically (tighter cadence each health phase) and on every health-threshold
 *       crossing.</li>
 *   <li><b>Verdict Beam</b> — a long windup (target glowing and slowed, rising trail) that ends in
 *       one heavy detonation on the locked spot. Sidestep before impact.</li>
 *   <li>Execution Shockwave, Warp Dash, ground eruptions and Tribunal summons.</li>
 * </ul>
 */
public final class ArbiterEntity extends Monster implements Enemy, RangedAttackMob, AwakenedThreat, PossessMelee {

    // ----- Cooldowns & budgets (ticks) -----
    private static final int SUMMON_INTERVAL = 320;
    /**
     * Values are server ticks at 20 per second, so 150 is 7.5 seconds; each is only the phase 1
     * interval, shortened by the matching interval method as healthPhase rises.
     */
    private static final int SHOCKWAVE_INTERVAL = 150;
    private static final int BLINK_INTERVAL = 130;
    private static final int ERUPT_INTERVAL = 90;
    private static final int VERDICT_INTERVAL = 220;
    private static final int WARD_INTERVAL = 360;
    private static final int WARD_DURATION = 90;
    /**
     * Cap on EnforcerEntity instances within 30 blocks, as counted in summonTribunal, whoever
     * spawned them.
     */
    private static final int MAX_ADDS = 2;

    /** Loss Arc windup telegraph before the barrage. */
    public static final int BARRAGE_WINDUP_TICKS = 45;
    /** Verdict Beam telegraph before the heavy detonation. */
    public static final int VERDICT_TELL_TICKS = 30;
    /**
     * Tick methods count these down, and a move's effect lands on the tick its counter reaches
     * zero.
     */
    private static final int BLINK_TELL_TICKS = 12;
    private static final int SHOCKWAVE_TELL_TICKS = 18;
    private static final int ERUPT_TELL_TICKS = 16;

    // ----- Phase model (render/telegraph cue, synced) -----
    public static final byte PHASE_NONE = 0;
    /**
     * At most one value is held at a time: a move starts only while the phase is PHASE_NONE, and
     * it resets the phase only if it still holds its own value, so the byte acts as a lock between
     * moves.
     */
    public static final byte PHASE_BARRAGE = 1;
    public static final byte PHASE_SHOCKWAVE = 2;
    public static final byte PHASE_BLINK = 3;
    public static final byte PHASE_ERUPT = 4;
    public static final byte PHASE_SENTENCE = 5;

    // ----- Ward Phase tuning -----
    private static final float WARD_DAMAGE_TAKEN = 0.25f; // 75% reduction while warded
    /**
     * Fraction of the hit before reduction that goes back to a melee attacker, so a 20 damage blow
     * stings them for 7 while the boss keeps 5.
     */
    private static final float WARD_REFLECT = 0.35f; // direct attackers take a stinger

    private static final DustParticleOptions JUDGE_CYAN = Fx.dust(0x18E0FF, 1.3f);
    private static final DustParticleOptions JUDGE_VIOLET = Fx.dust(0xB026FF, 1.4f);

    /**
     * Synced phase + warded flags for the renderer (the signature telegraph).
     */
    private static final EntityDataAccessor<Byte> DATA_PHASE =
            SynchedEntityData.defineId(ArbiterEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_WARDED =
            SynchedEntityData.defineId(ArbiterEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Notched bar whose progress is reset from health on every server AI step; onPhaseEscalate
     * changes its color and name.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.awakened.arbiter"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);

    // ----- Server-side cadence & beat state -----
    private int summonCooldown = SUMMON_INTERVAL;
    private int shockwaveCooldown = SHOCKWAVE_INTERVAL;
    private int blinkCooldown = BLINK_INTERVAL;
    private int eruptCooldown = ERUPT_INTERVAL;
    /**
     * Starts at 110 rather than VERDICT_INTERVAL, so the first beam can come after about half the
     * usual wait; later resets use verdictInterval().
     */
    private int verdictCooldown = 110;
    private int wardCooldown = WARD_INTERVAL;
    /**
     * Ticks left on an active ward, zero when none; the tell counters and barrageWindup below are
     * likewise zero while their move is idle.
     */
    private int wardTimer = 0;
    private int barrageWindup = 0;
    private int shockwaveTell = 0;
    private int blinkTell = 0;
    private int eruptTell = 0;
    private int verdictTell = 0;

    /**
     * Pending area/beam anchors (server side; not synced).
     */
    private Vec3 eruptCenter = Vec3.ZERO;

    /**
     * Each anchor is written when its tell starts and read only while that tell is above zero, so
     * the Vec3.ZERO defaults never serve as a target.
     */
    private Vec3 verdictCenter = Vec3.ZERO;

    /**
     * Highest health phase reached (1..4); escalates cadence as the duel goes on.
     */
    private int healthPhase = 1;

    public ArbiterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 80;
    }

    /**
     * Knockback resistance 1.0 means knockback never moves the boss, and follow range 48 bounds
     * target finding, wider than the 32 block verdict and 28 block eruption checks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 520.0)
                .add(Attributes.ATTACK_DAMAGE, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both flags are changed only by server-side code here, and clients read them through
        // getPhase and isWarded.
        builder.define(DATA_PHASE, PHASE_NONE);
        builder.define(DATA_WARDED, false);
    }

    /**
     * The current synced phase telegraph (for the renderer).
     */
    public byte getPhase() {
        return entityData.get(DATA_PHASE);
    }

    private void setPhase(byte phase) {
        entityData.set(DATA_PHASE, phase);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The health phase is taken again from the loaded health, so a reload does not escalate.
        healthPhase = phaseForHealth();
    }

    /**
     * Whether the Ward Phase is active (synced).
     */
    public boolean isWarded() {
        return entityData.get(DATA_WARDED);
    }

    private void setWarded(boolean warded) {
        entityData.set(DATA_WARDED, warded);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Melee yields while the Loss Arc is ready, so the ranged goal can fire it.
        goalSelector.addGoal(1, new GatedGoal(new MeleeAttackGoal(this, 1.0, true), () -> getPhase() != PHASE_BARRAGE));
        // Range 22 and attack interval BARRAGE_WINDUP_TICKS match the 484 squared-distance check
        // and the windup length in tickBarrageWindup.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 0.85, BARRAGE_WINDUP_TICKS, 22f));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 26f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Being hit takes precedence over the nearest-player search, which requires line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void setTarget(LivingEntity target) {
        // The previous target is read before super.setTarget overwrites it, so a fresh acquisition
        // can be told apart from a switch.
        LivingEntity prev = getTarget();
        super.setTarget(target);
        // Trace the target lock on acquisition.
        if (target != null && prev == null && level() instanceof ServerLevel server) {
            Fx.scanLock(server, position().add(0, getBbHeight() * 0.85, 0), SoundEvents.BEACON_ACTIVATE, 1.7f, 1.4f);
            Fx.burst(server, JUDGE_CYAN, position().add(0, getBbHeight() * 0.85, 0), 16, 0.3, 0.02);
        }
    }

    // ============================================================ RANGED (Loss Arc)

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
        int count = 3 + healthPhase; // 4 bolts in health phase 1, up to 7 in phase 4

        // Bolt angles are (i - spread) * 9 degrees about the vertical axis: with 4 bolts, spread
        // is 1.5 and the angles are -13.5, -4.5, 4.5 and 13.5; with 7 bolts they run from -27 to
        // 27.
        double spread = (count - 1) / 2.0;
        for (int i = 0; i < count; i++) {
            KineticProjectile bolt = new KineticProjectile(AwakenedEntities.KINETIC_CHARGE.get(),
                    this, server, new ItemStack(Items.FIRE_CHARGE));
            bolt.configure(7.0f, 2.0f, 2.0f, 0.4f);
            Vec3 dir = aim.subtract(bolt.position()).yRot((float) Math.toRadians((i - spread) * 9.0));
            bolt.shoot(dir.x, dir.y, dir.z, 1.9f, 1.6f);
            Fx.burst(server, JUDGE_CYAN, bolt.position(), 8, 0.2, 0.05);
            server.addFreshEntity(bolt);
        }
        // Zeroing the windup and releasing PHASE_BARRAGE reopens the melee goal and the other
        // moves, and the next volley needs the windup to climb again.
        barrageWindup = 0;
        if (getPhase() == PHASE_BARRAGE) setPhase(PHASE_NONE);
        Fx.sound(server, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.3f, 1.3f);
    }

    // ============================================================ ABILITIES

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // This step runs on the server, so the level is cast without a check.
        ServerLevel level = (ServerLevel) level();

        bossEvent.setProgress(getHealth() / getMaxHealth());
        // The health phase is updated before the ward ticks, so a ward raised by a threshold
        // crossing starts counting down on the same tick.
        updateHealthPhase(level);
        tickWard(level); // ward runs even with no target

        LivingEntity target = getTarget();
        // With no target, only the barrage windup is cancelled; every other cooldown and the ward
        // scheduling pause because nothing below runs.
        if (target == null) {
            if (barrageWindup > 0) { barrageWindup = 0; if (getPhase() == PHASE_BARRAGE) setPhase(PHASE_NONE); }
            return;
        }
        // The moves below tick in a fixed order, with the barrage first, so when several are ready
        // on one tick the earliest takes the lock. The others keep their cooldowns at or below
        // zero and start as soon as the lock frees.
        double distSq = distanceToSqr(target);

        // Loss Arc windup (close range only, phase-gated)
        tickBarrageWindup(target, distSq);

        // Verdict Beam (long wind-up, heavy point detonation)
        tickVerdict(level, target);

        // Warp Dash onto the target
        tickBlink(level, target, distSq);

        // Eruption zones
        tickErupt(level, target, distSq);

        // Execution Shockwave
        tickShockwave(level);

        // Tribunal summon (capped adds)
        if (--summonCooldown <= 0) {
            // The interval resets before the attempt, so when the add cap blocks a summon the next
            // try still waits a full interval.
            summonCooldown = summonInterval();
            summonTribunal(level);
        }

        // Ward Phase scheduling
        if (--wardCooldown <= 0 && wardTimer <= 0) raiseWard(level);
    }

    private void tickBarrageWindup(LivingEntity target, double distSq) {
        // 484 is 22 squared, the ranged goal's range. The phase is claimed once the count reaches
        // 44 while the lock is free, and leaving range drops the count to zero and releases
        // PHASE_BARRAGE.
        if (distSq <= 484) { // ~22 blocks
            if (barrageWindup < BARRAGE_WINDUP_TICKS) barrageWindup++;
            if (barrageWindup >= BARRAGE_WINDUP_TICKS - 1 && getPhase() == PHASE_NONE)
                setPhase(PHASE_BARRAGE);
        } else if (barrageWindup > 0) {
            barrageWindup = 0;
            if (getPhase() == PHASE_BARRAGE) setPhase(PHASE_NONE);
        }
    }

    private void tickVerdict(ServerLevel level, LivingEntity target) {
        if (verdictTell > 0) {
            // Trail climbing above the anchor — the beam lock is readable, not hidden.
            double p = 1.0 - verdictTell / (double) VERDICT_TELL_TICKS;
            Fx.burst(level, JUDGE_VIOLET, verdictCenter.add(0, 0.1, 0), 8, 0.35, 0.01);
            Fx.burst(level, JUDGE_VIOLET, verdictCenter.add(0, 0.5 + p * 3.0, 0), 4, 0.15, 0.02);
            // The detonation and the cooldown reset happen on the tick the counter hits zero; the
            // return below keeps the cooldown from running during the tell.
            if (--verdictTell <= 0) {
                detonateVerdict(level);
                if (getPhase() == PHASE_SENTENCE) setPhase(PHASE_NONE);
                verdictCooldown = verdictInterval();
            }
            return;
        }
        // 1024 is 32 squared. The anchor is the target's position at this moment, so leaving the
        // spot within the 30 tick tell avoids the blast; the glow outlasts the tell by 10 ticks.
        if (--verdictCooldown <= 0 && getPhase() == PHASE_NONE && distanceToSqr(target) <= 1024) {
            verdictCenter = target.position();
            verdictTell = VERDICT_TELL_TICKS;
            setPhase(PHASE_SENTENCE);
            // Tagged + slowed during the tell.
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, VERDICT_TELL_TICKS + 10, 0));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, VERDICT_TELL_TICKS, 0));
            Fx.sound(level, position(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 1.4f, 1.2f);
        }
    }

    private void detonateVerdict(ServerLevel level) {
        // One heavy detonation on the locked anchor.
        Fx.burst(level, JUDGE_VIOLET, verdictCenter.add(0, 1.0, 0), 60, 1.2, 0.2);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, verdictCenter.add(0, 0.5, 0), 1, 0.0, 0.0);
        // The fifth argument scales as 12 + 2 * healthPhase, 14 in phase 1 up to 20 in phase 4,
        // against 8 + healthPhase for the eruption zones.
        ThreatMoves.groundErupt(level, this, verdictCenter, 4.5, 12.0f + healthPhase * 2.0f, 0.8);
    }

    private void tickBlink(ServerLevel level, LivingEntity target, double distSq) {
        if (blinkTell > 0) {
            // The dash fires 12 ticks after the tell starts, toward wherever the target then is,
            // with no distance recheck.
            if (--blinkTell <= 0) {
                ThreatMoves.blinkNear(this, target, 3.0, JUDGE_CYAN);
                if (getPhase() == PHASE_BLINK) setPhase(PHASE_NONE);
                blinkCooldown = blinkInterval();
            }
            return;
        }
        // 100 is 10 squared, so a dash only starts against a target at least 10 blocks away.
        if (--blinkCooldown <= 0 && distSq >= 100 && getPhase() == PHASE_NONE) { // >=10 blocks
            setPhase(PHASE_BLINK);
            blinkTell = BLINK_TELL_TICKS;
            Fx.sound(level, position(), SoundEvents.ENDERMAN_AMBIENT, SoundSource.HOSTILE, 1.4f, 0.7f);
            Fx.burst(level, JUDGE_CYAN, position().add(0, getBbHeight() * 0.6, 0), 12, 0.5, 0.04);
        }
    }

    private void tickErupt(ServerLevel level, LivingEntity target, double distSq) {
        if (eruptTell > 0) {
            Fx.burst(level, JUDGE_CYAN, eruptCenter.add(0, 0.1, 0), 6, 0.35, 0.01);
            if (--eruptTell <= 0) {
                // 8 + healthPhase gives 9 in phase 1 up to 12 in phase 4, on the spot fixed when
                // the tell began.
                ThreatMoves.groundErupt(level, this, eruptCenter, 3.5, 8.0f + healthPhase, 0.55);
                if (getPhase() == PHASE_ERUPT) setPhase(PHASE_NONE);
                eruptCooldown = eruptInterval();
            }
            return;
        }
        // 784 is 28 squared; the zone is fixed at the target's feet when the tell starts and
        // erupts 16 ticks later.
        if (--eruptCooldown <= 0 && distSq <= 784 && getPhase() == PHASE_NONE) { // <=28 blocks
            setPhase(PHASE_ERUPT);
            eruptTell = ERUPT_TELL_TICKS;
            eruptCenter = target.position();
            Fx.sound(level, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0f, 0.5f);
        }
    }

    private void tickShockwave(ServerLevel level) {
        // The cooldown only falls while no tell runs, and the tell is taken from its last 18
        // ticks: from 150, 132 ticks of countdown, then the tell, so blasts stay about one
        // interval apart. If another move holds the lock, the count keeps falling and the tell
        // starts once the lock is free.
        if (shockwaveTell <= 0 && --shockwaveCooldown <= SHOCKWAVE_TELL_TICKS && getPhase() == PHASE_NONE) {
            setPhase(PHASE_SHOCKWAVE);
            shockwaveTell = SHOCKWAVE_TELL_TICKS;
        }
        // The tell is decremented on the tick it is set. The cooldown resets before the blast, so
        // the next cycle counts from the following tick.
        if (shockwaveTell > 0 && --shockwaveTell <= 0) {
            shockwaveCooldown = shockwaveInterval();
            if (getPhase() == PHASE_SHOCKWAVE) setPhase(PHASE_NONE);
            ThreatMoves.shockwave(level, this, 6.0, 7.0f, 1.3, 0.55);
        }
    }

    /**
     * Raise the Ward Phase: a personal barrier soaking damage and reflecting direct hits until it fades.
     */
    private void raiseWard(ServerLevel level) {
        // The cooldown is set at the raise, so the cadence runs from raise to raise and includes
        // the ward's own duration; a ward raised by a threshold crossing also pushes back the
        // scheduled one.
        setWarded(true);
        wardTimer = wardDuration();
        wardCooldown = wardInterval();
        Fx.burst(level, JUDGE_VIOLET, position().add(0, getBbHeight() * 0.55, 0), 40, 1.0, 0.05);
        Fx.sound(level, position(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.5f, 0.8f);
    }

    private void tickWard(ServerLevel level) {
        // A flag still set with no time left is cleared once here; otherwise idle ticks do
        // nothing.
        if (wardTimer <= 0) {
            if (isWarded()) {
                setWarded(false);
                Fx.sound(level, position(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 1.2f, 0.9f);
            }
            return;
        }
        wardTimer--;
        // Normal expiry lands on the tick the count reaches zero, about wardDuration() ticks after
        // the raise.
        if (wardTimer <= 0) {
            setWarded(false);
            Fx.sound(level, position(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 1.2f, 0.9f);
            return;
        }
        // The shell is redrawn every third tick, with a radius a little wider than the hitbox.
        if (wardTimer % 3 == 0) {
            Fx.sphereShell(level, JUDGE_VIOLET, position().add(0, getBbHeight() * 0.55, 0), getBbWidth() * 0.9 + 0.4, 40);
        }
    }

    // ----- Ward Phase: damage reduction + reflect -----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the client the level is null, so the reduction and the sting apply only on the
        // server.
        ServerLevel level = level() instanceof ServerLevel s ? s : null;
        // Damage tagged as bypassing invulnerability, such as falling out of the world, ignores
        // the ward entirely.
        if (level != null && isWarded() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Direct hits: the attacker takes a scaled sting; projectiles are simply soaked.
            net.minecraft.world.entity.Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity picker && attacker != this && source.getDirectEntity() == attacker) {
                // The sting uses the full incoming amount, taken before the reduction below, and
                // is dealt as thorns damage from the boss.
                float sting = amount * WARD_REFLECT;
                Dmg.hurt(picker, level, damageSources().thorns(this), sting);
                Fx.burst(level, JUDGE_VIOLET, picker.position().add(0, picker.getBbHeight() * 0.5, 0), 10, 0.3, 0.05);
            }
            Fx.burst(level, JUDGE_CYAN, position().add(0, getBbHeight() * 0.55, 0), 6, getBbWidth(), 0.02);
            Fx.sound(level, position(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.0f, 0.6f);
            // A 20 damage hit while warded reaches super.hurt as 5, before armor.
            amount *= WARD_DAMAGE_TAKEN;
        }
        return super.hurt(source, amount);
    }

    // ----- Health-phased cadence -----

    private int summonInterval() {
        // 320, 270, 220 and 170 ticks across phases 1 to 4, never below 160.
        return Math.max(160, SUMMON_INTERVAL - (healthPhase - 1) * 50);
    }

    private int shockwaveInterval() {
        // 150, 125, 100 and 75 across phases 1 to 4, never below 70.
        return Math.max(70, SHOCKWAVE_INTERVAL - (healthPhase - 1) * 25);
    }

    private int blinkInterval() {
        // 130, 110, 90 and 70 across phases 1 to 4, never below 60.
        return Math.max(60, BLINK_INTERVAL - (healthPhase - 1) * 20);
    }

    private int eruptInterval() {
        // 90, 75, 60 and 45 across phases 1 to 4, never below 45.
        return Math.max(45, ERUPT_INTERVAL - (healthPhase - 1) * 15);
    }

    private int verdictInterval() {
        // 220, 190, 160 and 130 across phases 1 to 4, never below 120.
        return Math.max(120, VERDICT_INTERVAL - (healthPhase - 1) * 30);
    }

    private int wardInterval() {
        // 360, 305, 250 and 195 across phases 1 to 4, never below 160.
        return Math.max(160, WARD_INTERVAL - (healthPhase - 1) * 55);
    }

    private int wardDuration() {
        // 90, 110, 130 and 150 ticks for phases 1 to 4, with no cap.
        return WARD_DURATION + (healthPhase - 1) * 20;
    }

    private int phaseForHealth() {
        // Thresholds are strict: with 520 max health, 391 is phase 1 while 390, exactly 75%, is
        // already phase 2.
        float pct = getHealth() / getMaxHealth();
        // three threshold crossings -> 4 ladder phases
        return pct > 0.75f ? 1 : pct > 0.5f ? 2 : pct > 0.25f ? 3 : 4;
    }

    private void updateHealthPhase(ServerLevel level) {
        int newPhase = phaseForHealth();
        // Only a higher phase is taken, so healing never winds the cadence back, and one hit that
        // crosses two thresholds jumps straight there with a single escalation.
        if (newPhase > healthPhase) {
            healthPhase = newPhase;
            onPhaseEscalate(level);
        }
    }

    private void onPhaseEscalate(ServerLevel level) {
        // Each crossing raises the Ward Phase and brings the summon and shockwave forward.
        Vec3 c = position().add(0, getBbHeight() * 0.6, 0);
        Fx.burst(level, JUDGE_VIOLET, c, 50, 1.3, 0.15);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, c, 1, 0.0, 0.0);
        Fx.sound(level, position(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.7f, 1.2f);
        raiseWard(level);
        // The next summon attempt comes 30 ticks later. A shockwave cooldown equal to its tell
        // length starts the shockwave tell on the next tick the lock is free.
        summonCooldown = 30;
        shockwaveCooldown = SHOCKWAVE_TELL_TICKS;
        // Phase 4 turns the bar red with the frenzy name; phases 2 and 3 share purple and the
        // enraged name.
        if (healthPhase >= 4) {
            bossEvent.setColor(BossEvent.BossBarColor.RED);
            bossEvent.setName(Component.translatable("entity.awakened.arbiter.frenzy"));
        } else {
            bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
            bossEvent.setName(Component.translatable("entity.awakened.arbiter.enraged"));
        }
    }

    private void summonTribunal(ServerLevel level) {
        // Counts every EnforcerEntity within 30 blocks of the hitbox, including ones this boss did
        // not summon.
        long existing = level.getEntitiesOfClass(EnforcerEntity.class, getBoundingBox().inflate(30)).size();
        if (existing >= MAX_ADDS) return;
        EnforcerEntity add = new EnforcerEntity(AwakenedEntities.ENFORCER.get(), level);
        // Offsets fall between -2 and 2 blocks on x and z; the add spawns one block up with a
        // random yaw.
        double dx = (getRandom().nextDouble() - 0.5) * 4.0;
        double dz = (getRandom().nextDouble() - 0.5) * 4.0;
        add.moveTo(getX() + dx, getY() + 1.0, getZ() + dz, getRandom().nextFloat() * 360f, 0.0f);
        // Target and allegiance are set before addFreshEntity, so the add enters the level already
        // set up.
        add.setTarget(getTarget());
        // The summoned add inherits the Arbiter's allegiance.
        MinionSupport.inheritAllegiance(this, add);
        level.addFreshEntity(add);
        Fx.burst(level, JUDGE_CYAN, add.position().add(0, 1.0, 0), 24, 0.4, 0.1);
        Fx.burst(level, ParticleTypes.PORTAL, add.position().add(0, 1.0, 0), 20, 0.4, 0.05);
        Fx.sound(level, position(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.3f, 1.1f);
    }

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity target) {
        // Melee goals call this on the server, so the cast holds, and the effects play only when
        // the hit lands.
        ServerLevel level = (ServerLevel) level();
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            Fx.burst(level, JUDGE_VIOLET, target.position().add(0, 0.5, 0), 5, 0.3, 0.05);
            Fx.sound(level, position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0f, 0.7f);
        }
        return hit;
    }

    // ============================================================ SOUND & DEATH

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_HEARTBEAT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.NETHERITE_BLOCK_HIT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return SoundEvents.WARDEN_DEATH;
    }

    @Override
    public void onCreditedKill(ServerPlayer player) {
        // Records the defeat first, so the sync and the quest hook that follow see the updated
        // progress.
        AwakenedAttachments.progress(player).bossDefeated();
        PowerService.syncProgress(player);
        QuestSystem.onBossDefeated(player);
    }

    @Override
    public void die(DamageSource cause) {
        // super.die runs first; particles and the two relic drops spawn only on the server, 0.3
        // blocks to either side of center.
        super.die(cause);
        if (level() instanceof ServerLevel server) {
            Vec3 c = position().add(0, getBbHeight() * 0.5, 0);
            Fx.burst(server, ParticleTypes.SCULK_SOUL, c, 50, 1.1, 0.15);
            Fx.burst(server, JUDGE_VIOLET, c, 50, 1.3, 0.2);
            // Signature relic plus one random relic.
            RelicDrops.dropSignature(server, position().add(0.3, 1.0, 0), "scales_of_judgment");
            RelicDrops.dropAt(server, position().add(-0.3, 1.0, 0), getRandom(),
                    net.minecraft.world.item.Rarity.RARE, net.minecraft.world.item.Rarity.EPIC, true);
        }
    }

    // ============================================================ THREAT REWARDS

    @Override
    public boolean isBoss() {
        return true;
    }

    @Override
    public double bonusMastery() {
        // Fixed rewards reported through AwakenedThreat; they do not scale with healthPhase.
        return 200;
    }

    @Override
    public double bonusXp() {
        return 650;
    }

    // ============================================================ BOSS BAR

    @Override
    public void startSeenByPlayer(ServerPlayer serverPlayer) {
        super.startSeenByPlayer(serverPlayer);
        // The bar is shown while a player tracks the boss and removed when tracking stops.
        bossEvent.addPlayer(serverPlayer);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer serverPlayer) {
        super.stopSeenByPlayer(serverPlayer);
        bossEvent.removePlayer(serverPlayer);
    }
}

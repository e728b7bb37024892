package com.mimevel.awakened.content.entity.sentinel;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.SuppressorEntity;
import com.mimevel.awakened.content.entity.ai.GatedGoal;
import com.mimevel.awakened.content.entity.boss.AwakenedBossEntity;
import com.mimevel.awakened.content.entity.boss.BossDefenses;
import com.mimevel.awakened.content.entity.boss.MoveScheduler;
import com.mimevel.awakened.content.summoning.MinionSupport;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.relic.RelicDrops;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The SENTINEL — an escalating adaptive boss.
 *
 * <p>When a player with a power hits it, the Sentinel absorbs that power and permanently
 * adds mirror moves of it to its own kit for the rest of the fight.
 *
 * <p>Each escalation tier staggers it for a damage window. From tier 2 it raises a frontal
 * shield, summons Suppressors and hovers; from tier 3 it chains moves into combos.
 *
 * <p>700 HP, 18 melee, 12 armor, 2.25x damage taken while staggered.
 */
public final class SentinelEntity extends AwakenedBossEntity {

    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final int STAGGER_DURATION = 100;        // ticks (~5s)
    private static final float STAGGER_DMG_MULT = 2.25F;
    private static final float SHIELD_REDUCT = 0.25F;

    // ---- defense profile and timers ----

    private static final BossDefenses.Profile DEFENSE_PROFILE =
            new BossDefenses.Profile(34.0, 45.0F, 5.0, 100);

    private static final int SHIELD_INTERVAL = 220;
    private static final int SHIELD_DURATION = 90;
    private static final int SUMMON_INTERVAL = 360;
    private static final int HOVER_INTERVAL = 300;
    private static final int HOVER_DURATION = 90;
    private static final int MAX_ADDS = 2;
    private static final int COMBO_INTERVAL = 140;

    private static final EntityDataAccessor<Integer> DATA_ABSORBED =
            SynchedEntityData.defineId(SentinelEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_STAGGERED =
            SynchedEntityData.defineId(SentinelEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SHIELDED =
            SynchedEntityData.defineId(SentinelEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.defineId(SentinelEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_IN_COMBAT =
            SynchedEntityData.defineId(SentinelEntity.class, EntityDataSerializers.BOOLEAN);

    // ---- adaptation state ----

    /** Powers whose abilities have been absorbed into this boss's mirror. */
    private final EnumSet<AbsorbedPower> arsenal = EnumSet.noneOf(AbsorbedPower.class);
    /** Cached mirror move pool derived from {@link #arsenal}. */
    private final List<SentinelMove> stolen = new ArrayList<>();

    /** Shared move-scheduler state (active move and its progress). */
    private final MoveScheduler<SentinelEntity> scheduler = new MoveScheduler<>(this);

    /** Ticks until a new move may start, shared across the base and stolen pool. */
    private int globalCooldown = 30;

    /**
     * This boss's ability COMBO: a queue of prepared moves fired in sequence with
     * minimal gaps. Filled at tier 3.
     */
    private final Deque<SentinelMove> comboQueue = new ArrayDeque<>();
    private boolean comboRunning;

    // ---- stagger break-point ----

    private int staggerTicks;
    /**
     * This is the denominator of the stagger progress ramp in tickStagger, so it must stay
     * non-zero.
     */
    private int staggerDuration = STAGGER_DURATION;      // per-instance, set when the bar breaks

    // ---- defensive shield ----

    private int shieldTicks;
    private int shieldCooldown = SHIELD_INTERVAL;

    // ---- summons ----

    private int summonCooldown = SUMMON_INTERVAL;

    // ---- aerial hover ----

    private int hoverTicks;                // >0 = currently airborne
    private int hoverCooldown = HOVER_INTERVAL;
    private double hoverDesiredY;

    private int comboCooldown = COMBO_INTERVAL;

    public SentinelEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.awakened.sentinel"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
        this.xpReward = 80;
        // Persistence keeps the boss from despawning when players move away.
        this.setPersistenceRequired();
    }

    /** The Sentinel's boss defense profile. */
    @Override protected BossDefenses.Profile defenseProfile() { return DEFENSE_PROFILE; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 700.0)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                // steps up terrain rather than stalling on a ledge
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ABSORBED, 0);
        builder.define(DATA_STAGGERED, false);
        builder.define(DATA_SHIELDED, false);
        builder.define(DATA_FLYING, false);
        builder.define(DATA_IN_COMBAT, false);   // replicated so clients know when it is fighting
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new GatedGoal(new MeleeAttackGoal(this, 1.0, true), () -> !aiMovementSuppressed()));
        this.goalSelector.addGoal(3, new GatedGoal(new MoveTowardsTargetGoal(this, 0.85, 40.0F), () -> !aiMovementSuppressed()));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players are hunted proactively.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ---- sync accessors ----

    public int getAbsorbedMask() {
        return this.entityData.get(DATA_ABSORBED);
    }

    public boolean isStaggered() {
        return this.entityData.get(DATA_STAGGERED);
    }

    public boolean isShielded() {
        return this.entityData.get(DATA_SHIELDED);
    }

    public boolean isHovering() {
        return this.entityData.get(DATA_FLYING);
    }

    /** True while the boss has a target. */
    public boolean isInCombat() {
        return this.entityData.get(DATA_IN_COMBAT);
    }

    /** An actual player, and neither spectator nor creative — the only valid targets. */
    public static boolean isHostileTarget(LivingEntity e) {
        // Creative and spectator players are excluded even though they are Player instances.
        return e instanceof Player p && !p.isCreative() && !p.isSpectator();
    }

    // ---- AI tick ----

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();
        // This is refreshed every tick, including during a stagger, so clients track combat state
        // throughout.
        this.entityData.set(DATA_IN_COMBAT, getTarget() != null);

        // While staggered nothing else runs.
        if (staggerTicks > 0) {
            tickStagger(level);
            return;
        }

        LivingEntity target = getTarget();
        tickHover(level);
        tickShield(level);

        // In-flight move: advances via the shared scheduler; when it finishes the global
        // cooldown is set to the cadence — or, mid-combo, a near-zero gap.
        if (scheduler.isRunning()) {
            scheduler.advance(level, target);
            if (!scheduler.isRunning()) {
                // A finished move leaves a 4-tick gap while combo moves remain queued; otherwise
                // the normal cadence applies. comboRunning stays set until the queue drains, so
                // every move of a combo gets the short gap.
                globalCooldown = comboRunning && !comboQueue.isEmpty() ? 4 : cadence();
                if (comboQueue.isEmpty()) comboRunning = false;
            }
            return;
        }

        if (target == null) {
            // With no target, the boss drops back to the idle action.
            setAction((byte) 0);
            return;
        }

        // Summons take the turn when they fire; the hover lift does not.
        if (escalation >= 2 && trySummon(level, target)) return;
        if (escalation >= 2) tryHoverLift(level, target);

        // Global cooldown gates new attacks.
        if (--globalCooldown > 0) return;

        // Overloaded fights fire ability COMBOS; otherwise a single weighted pick.
        if (escalation >= 3 && comboQueue.isEmpty()
                && --comboCooldown <= 0) buildCombo(level, target);
        // Either branch may return null. Nothing starts then, and with globalCooldown already at
        // or below zero the pick is retried next tick.
        SentinelMove next = !comboQueue.isEmpty() ? pollComboQueue(level, target) : pickMove(level, target);
        if (next != null) scheduler.start(level, next, target);
    }

    /** Pick the next move from the base kit + stolen mirrors. */
    private SentinelMove pickMove(ServerLevel level, LivingEntity target) {
        // Assemble the mixed pool; the shared scheduler does the grounded-aware,
        // canStart-filtered pick.
        List<SentinelMove> pool = new ArrayList<>(SentinelMoves.BASE_KIT);
        pool.addAll(stolen);
        // A hovering boss counts as not grounded even if onGround() reports true, so ground-only
        // moves are excluded while airborne.
        return scheduler.pickMove(level, target, pool, onGround() && hoverTicks <= 0);
    }

    /** Ticks between moves — faster as the boss escalates. */
    private int cadence() {
        int base = switch (escalation) {
            case 1 -> 40;
            case 2 -> 24;
            default -> 14;
        };
        // Adds up to 50% random jitter, e.g. tier 1 gives 40 + nextInt(21) = 40..60 ticks, tier 2
        // gives 24..36, and any other tier 14..21.
        return base + getRandom().nextInt(base / 2 + 1);
    }

    /** At tier 3, stock a short back-to-back COMBO of moves. */
    private void buildCombo(ServerLevel level, LivingEntity target) {
        // nextInt(2) yields 0 or 1, so 2 or 3 picks are made. Null picks are skipped, so the queue
        // can end up shorter or empty.
        int n = 2 + getRandom().nextInt(2);   // 2..3 in the chain
        for (int i = 0; i < n; i++) {
            SentinelMove m = pickMove(level, target);
            if (m != null) comboQueue.add(m);
        }
        if (!comboQueue.isEmpty()) {
            comboRunning = true;
            // The cooldown and fanfare only fire if at least one move was queued. Otherwise the
            // combo is retried on the next attack-ready tick.
            comboCooldown = COMBO_INTERVAL;
            Fx.burst(level, Fx.OPTIC_RED, position().add(0, getBbHeight() * 0.6, 0),
                    30, 1.0, 0.1);
            Fx.sound(level, position(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.4F, 1.1F);
        }
    }

    /** Next startable combo move (dropping ones that can no longer start); falls back to a fresh pick. */
    @Nullable
    private SentinelMove pollComboQueue(ServerLevel level, LivingEntity target) {
        boolean grounded = onGround() && hoverTicks <= 0;
        while (!comboQueue.isEmpty()) {
            SentinelMove m = comboQueue.poll();
            // Moves that can no longer start are discarded, not re-queued. If the whole queue is
            // discarded, a fresh single pick is returned instead.
            if ((!m.requiresGround() || grounded) && m.canStart(this, level, target)) return m;
        }
        return pickMove(level, target);
    }

    // ---- combat hooks ----

    @Override
    protected boolean bossHurt(ServerLevel level, DamageSource source, float amount) {
        // ADAPTATION: being hit by a player lets this boss absorb the attacker's power.
        if (staggerTicks <= 0 && source.getEntity() instanceof ServerPlayer attacker) {
            // Absorption is skipped while staggered. getEntity() is the responsible entity, so a
            // player's projectile also counts as the attacker.
            tryAbsorb(level, attacker);
        }

        // Scale the incoming damage before the base handling.
        if (staggerTicks > 0) {
            // The multiplier runs before super.bossHurt, so base defenses see the scaled amount,
            // e.g. 10 damage becomes 22.5 while staggered and 2.5 through the shield. Stagger is
            // checked first, so it wins over the shield.
            amount *= STAGGER_DMG_MULT;          // staggered window: hit hard
        } else if (isShielded() && blockedByShield(source)) {
            amount *= SHIELD_REDUCT;             // frontal shield reduction
            Fx.burst(level, Fx.dust(0xFFB070FF, 1.2F),
                    position().add(0, getBbHeight() * 0.55, 0), 6, 0.6, 0.02);
            Fx.sound(level, position(), SoundEvents.ANVIL_PLACE, SoundSource.HOSTILE, 1.0F, 1.7F);
            Fx.burst(level, ParticleTypes.ELECTRIC_SPARK,
                    position().add(getLookAngle().scale(1.4)).add(0, getBbHeight() * 0.55, 0),
                    8, 0.4, 0.08);
        }

        return super.bossHurt(level, source, amount);
    }

    /** Follows the player's CURRENT power; absorbs it once, re-grows the mirror set. */
    private void tryAbsorb(ServerLevel level, ServerPlayer attacker) {
        PowerData data = AwakenedAttachments.get(attacker);
        if (!data.hasPower()) return;       // powerless players have nothing to absorb
        AbsorbedPower power = AbsorbedPower.byPowerId(data.powerId());
        // arsenal.add returns false for a power already held, so each power is mirrored at most
        // once per fight.
        if (power == null || !arsenal.add(power)) return;   // unknown, or already mirrored
        rebuildStolen();
        // The synced mask is rebuilt from the whole set after stolen is regrown, one bit per
        // absorbed power.
        this.entityData.set(DATA_ABSORBED, maskOf(arsenal));
        onAdapted(level, power);
    }

    private void rebuildStolen() {
        stolen.clear();
        // Mirrors follow the enum order of AbsorbedPower, not the order in which powers were
        // absorbed.
        for (AbsorbedPower p : arsenal) stolen.addAll(p.moves());
    }

    private static int maskOf(EnumSet<AbsorbedPower> set) {
        int mask = 0;
        for (AbsorbedPower p : set) mask |= p.bit();
        return mask;
    }

    /** The visceral "it just became you" moment. */
    private void onAdapted(ServerLevel level, AbsorbedPower power) {
        Vec3 mid = position().add(0, getBbHeight() * 0.6, 0);
        // The mask keeps the low 24 RGB bits and drops the top byte of the glow colour.
        DustParticleOptions tint = Fx.dust(power.glowColor() & 0xFFFFFF, 1.6F);
        // This draws a column of bursts every 0.4 blocks from feet to head height.
        for (double h = 0; h <= getBbHeight(); h += 0.4) {
            Fx.burst(level, tint, position().add(0, h, 0),
                    3, getBbWidth() * 0.6, 0.0);
        }
        Fx.burst(level, tint, mid, 40, 1.2, 0.08);
        Fx.sound(level, position(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.6F, 1.4F);
        Fx.sound(level, position(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 1.4F, 0.8F);
        Component msg = Component.translatable("entity.awakened.sentinel.adapted",
                Component.translatable("power.awakened." + power.powerId())).withStyle(ChatFormatting.RED);
        // Only players within 64 blocks are told; the radius is compared squared.
        for (ServerPlayer p : level.getPlayers(p -> p.distanceToSqr(this) <= 64.0 * 64.0)) {
            p.displayClientMessage(msg, true);    // actionbar — a reveal, not log spam
        }
    }

    // ---- management phases ----

    @Override
    protected void onEscalate(ServerLevel level, int newTier) {
        enterStagger(level);
    }

    // ---- stagger break-point ----

    private void enterStagger(ServerLevel level) {
        // staggerTicks is the only gate on the stagger branch in customServerAiStep. Setting it
        // here is what freezes all other AI for the next 100 ticks.
        this.staggerTicks = STAGGER_DURATION;
        this.staggerDuration = STAGGER_DURATION;
        // The running move, queued combo, shield and hover are all cleared so nothing resumes
        // mid-stagger.
        scheduler.interrupt();                       // cut the running move
        comboQueue.clear();
        comboRunning = false;
        setShield(false);                            // drop the shield so the stagger is fully open
        endHover();
        setAction((byte) 14);
        setActionProgress(0);
        setMoveBudget(8, staggerDuration - 8);
        this.entityData.set(DATA_STAGGERED, true);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, position().add(0, getBbHeight() * 0.6, 0), 1, 0.0, 0.0);
        Fx.sound(level, position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.8F, 0.4F);
        Fx.sound(level, position(), SoundEvents.WARDEN_DEATH, SoundSource.HOSTILE, 0.8F, 1.6F);
        bossEvent.setName(stageName());
    }

    private void tickStagger(ServerLevel level) {
        // Progress goes from 0 on the first stagger tick to 0.99 on the last, because staggerTicks
        // is 100 down to 1 here.
        setActionProgress(1f - (float) staggerTicks / staggerDuration);   // stagger progress ramp
        // A puff every 4 ticks gives 25 puffs over a 100-tick stagger.
        if (staggerTicks % 4 == 0) {                 // dazed: smoke + sparks
            Vec3 v = position().add((getRandom().nextDouble() - 0.5) * getBbWidth(),
                    getRandom().nextDouble() * getBbHeight(),
                    (getRandom().nextDouble() - 0.5) * getBbWidth());
            Fx.burst(level, ParticleTypes.LARGE_SMOKE, v, 2, 0.1, 0.01);
            Fx.burst(level, Fx.HAZARD_AMBER, v, 3, 0.1, 0.02);
        }
        if (--staggerTicks <= 0) {
            this.entityData.set(DATA_STAGGERED, false);
            setAction((byte) 0);
            setActionProgress(0);
            setMoveBudget(0, 0);   // clear the budget (scheduler is idle)
            // These are short grace periods after break-out: the first move after 6 ticks, no
            // combo for 40 attack-ready ticks, and no shield for 110 ticks.
            globalCooldown = 6;
            comboCooldown = 40;                       // no combo rebuild right at break-out
            shieldCooldown = 110;
            Fx.burst(level, Fx.OPTIC_RED, position().add(0, getBbHeight() * 0.6, 0), 50, 1.4, 0.18);
            Fx.sound(level, position(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.8F, 0.7F);
        }
    }

    private Component stageName() {
        String key = switch (escalation) {
            case 1 -> "entity.awakened.sentinel";
            case 2 -> "entity.awakened.sentinel.aggressive";
            default -> "entity.awakened.sentinel.overload";
        };
        return Component.translatable(key);
    }

    // ---- defensive shield ----

    private void setShield(boolean on) {
        this.entityData.set(DATA_SHIELDED, on);
    }

    private void tickShield(ServerLevel level) {
        if (escalation < 2) return;                  // only an aggressive Sentinel defends
        if (shieldTicks > 0) {
            // The shield lasts SHIELD_DURATION (90) ticks. The cooldown only counts while the
            // shield is down.
            if (--shieldTicks <= 0) {
                setShield(false);
            } else if (shieldTicks % 6 == 0) {       // keep the dome visible while up
                Vec3 fwd = getLookAngle();
                // The dome is centred 1.6 blocks ahead of the facing, at 55% of body height.
                Vec3 c = position().add(fwd.x * 1.6, getBbHeight() * 0.55, fwd.z * 1.6);
                Fx.sphereShell(level, Fx.dust(0xFFB070FF, 1.0F), c, 1.6, 18);
            }
        } else if (--shieldCooldown <= 0 && !scheduler.isRunning()) {
            shieldTicks = SHIELD_DURATION;
            shieldCooldown = SHIELD_INTERVAL;
            setShield(true);
            Fx.sound(level, position(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.6F, 0.5F);
        }
    }

    /** A shield only covers a frontal hit — flanked around, full damage lands. */
    private boolean blockedByShield(DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            Vec3 to = attacker.position().subtract(position());
            // An attacker standing on the boss's position cannot give a direction, so the hit
            // counts as frontal.
            if (to.lengthSqr() < 1.0E-4) return true;
            // The dot product is compared to unit vectors. acos(0.2) is about 78°, so hits from
            // roughly the front 157° arc are reduced.
            return to.normalize().dot(getLookAngle()) > 0.2;   // within ~78° of the boss's facing
        }
        // Damage with no living source entity always lands in full.
        return false;   // no living attacker: never blocked
    }

    // ---- summons ----

    private boolean trySummon(ServerLevel level, LivingEntity target) {
        // The count only runs on tier-2+ ticks with a target and no running move. It resets before
        // the cap check, so a full cap waits a whole interval.
        if (--summonCooldown > 0) return false;
        summonCooldown = SUMMON_INTERVAL;
        // This counts every Suppressor within 30 blocks, not only this boss's own adds.
        if (level.getEntitiesOfClass(SuppressorEntity.class,
                getBoundingBox().inflate(30.0)).size() >= MAX_ADDS) return false;
        // Open the summon action so the call-out reads before the adds appear.
        setAction((byte) 13);
        setActionProgress(0f);
        int count = 1;
        for (int i = 0; i < count; i++) {
            SuppressorEntity add = new SuppressorEntity(
                    AwakenedEntities.SUPPRESSOR.get(), level);
            // The spawn is offset up to ±2.5 blocks on each horizontal axis and 1 block up.
            double dx = (getRandom().nextDouble() - 0.5) * 5.0;
            double dz = (getRandom().nextDouble() - 0.5) * 5.0;
            // Randomize facing so adds don't all spawn looking the same way.
            add.moveTo(getX() + dx, getY() + 1.0, getZ() + dz,
                    getRandom().nextFloat() * 360f, 0f);
            add.setTarget(target);
            MinionSupport.inheritAllegiance(this, add);
            level.addFreshEntity(add);
            Fx.burst(level, Fx.HAZARD_AMBER, add.position().add(0, 1, 0), 18, 0.4, 0.1);
        }
        Fx.sound(level, position(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.4F, 0.7F);
        // A summon delays the next attack by 16 ticks.
        globalCooldown = 16;
        return true;
    }

    // ---- aerial hover ----

    private boolean tryHoverLift(ServerLevel level, LivingEntity target) {
        // The hover cooldown only counts while grounded.
        if (hoverTicks > 0 || --hoverCooldown > 0) return false;
        // If the target is within 8 blocks, the lift is retried after 100 ticks instead of the
        // full 300.
        if (distanceToSqr(target) < 8.0 * 8.0) {
            hoverCooldown = HOVER_INTERVAL / 3;   // already close: stay grounded for now
            return false;
        }
        hoverTicks = HOVER_DURATION;
        hoverCooldown = HOVER_INTERVAL;
        // The boss aims for 4 blocks above its lift-off height.
        hoverDesiredY = getY() + 4.0;
        this.entityData.set(DATA_FLYING, true);
        Fx.sound(level, position(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 1.5F, 1.2F);
        return true;
    }

    private void tickHover(ServerLevel level) {
        if (hoverTicks <= 0) return;
        this.setNoGravity(true);
        double dy = hoverDesiredY - getY();
        // The boss climbs or sinks at 0.18 blocks per tick until within 0.3 of the goal, then bobs
        // by ±0.03.
        double vy = Math.abs(dy) > 0.3 ? Math.signum(dy) * 0.18 : Math.sin(tickCount * 0.2) * 0.03;
        this.setDeltaMovement(getDeltaMovement().x * 0.8, vy, getDeltaMovement().z * 0.8);
        // Flagging the entity as hurt makes the server resend the overridden velocity to clients.
        this.hurtMarked = true;
        if (tickCount % 6 == 0) {
            Fx.burst(level, Fx.OPTIC_RED, position().add(0, 0.2, 0), 6, 0.5, 0.02);
        }
        if (--hoverTicks <= 0) endHover();
    }

    private void endHover() {
        // This guard makes the call harmless when the boss is not hovering, as when entering a
        // stagger.
        if (hoverTicks > 0 || isHovering()) {
            hoverTicks = 0;
            this.setNoGravity(false);
            this.entityData.set(DATA_FLYING, false);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Hover state is not saved, so a boss reloaded mid-hover falls back to normal gravity.
        this.setNoGravity(false);
    }

    // ---- sensing: aggro sting ----

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        LivingEntity prev = getTarget();
        super.setTarget(target);
        // Lock-on sting when it acquires a target from none.
        if (target != null && prev == null && level() instanceof ServerLevel server) {
            Fx.scanLock(server, position().add(0, getBbHeight() * 0.86, 0),
                    SoundEvents.BEACON_ACTIVATE, 1.7F, 0.6F);
        }
    }

    // ---- attack + feedback ----

    @Override
    public boolean doHurtTarget(Entity target) {
        ServerLevel level = (ServerLevel) level();
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            Fx.burst(level, ParticleTypes.EXPLOSION, target.position().add(0, 0.5, 0), 4, 0.3, 0.05);
            Fx.sound(level, position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0F, 0.5F);
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_HEARTBEAT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.NETHERITE_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WARDEN_DEATH;
    }

    @Override
    public void die(DamageSource cause) {
        super.die(cause);
        if (level() instanceof ServerLevel server) {
            // Soul burst, then a relic drop.
            Vec3 mid = position().add(0, getBbHeight() * 0.5, 0);
            Fx.burst(server, ParticleTypes.SCULK_SOUL, mid, 50, 1.2, 0.18);
            Fx.burst(server, ParticleTypes.SOUL, mid, 50, 1.4, 0.2);
            RelicDrops.dropAt(server, position().add(0, 1, 0), getRandom(), Rarity.RARE, Rarity.EPIC, true);
        }
    }

    // ---- boss progression ----

    @Override
    public double bonusMastery() { return 160.0; }

    @Override
    public double bonusXp() { return 550.0; }

    @Override
    public void onCreditedKill(net.minecraft.server.level.ServerPlayer player) {
        AwakenedAttachments.progress(player).bossDefeated();
        PowerService.syncProgress(player);
        QuestSystem.onBossDefeated(player);
    }
}

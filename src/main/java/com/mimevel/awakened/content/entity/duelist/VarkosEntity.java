package com.mimevel.awakened.content.entity.duelist;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.entity.ThreatMoves;
import com.mimevel.awakened.content.entity.ai.GatedGoal;
import com.mimevel.awakened.content.entity.boss.AwakenedBossEntity;
import com.mimevel.awakened.content.entity.boss.BossDefenses;
import com.mimevel.awakened.content.entity.boss.MoveScheduler;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.relic.RelicDrops;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Varkos: duelista de 3 fases con daga, iaí y martillo. Elige un intent ponderado por distancia,
 * cooldown del arma y repetición; reacciona a abrazos, huidas, whiffs y proyectiles, y guarda una
 * etiqueta de reverencias y regreso a su puesto. */
public final class VarkosEntity extends AwakenedBossEntity {

    private static final BossDefenses.Profile DEFENSE_PROFILE =
            new BossDefenses.Profile(14.0, 18.0F, 4.0, 60);

    private static final int WEAPON_COOLDOWN = 40;
    private static final int NEUTRAL_GAP_P1 = 20;
    private static final int NEUTRAL_GAP_P2 = 14;
    private static final int NEUTRAL_GAP_P3 = 10;
    /** Un intent estancado (elegido pero no disparado) se repickea tras estos ticks. */
    private static final int INTENT_TIMEOUT = 80;
    /** Horizonte de cooldown tolerado al elegir un arma. */
    private static final int INTENT_COOLDOWN_HORIZON = 30;

    private static final double TRAVEL_DISCOUNT_RANGE = 14.0;
    private static final double TRAVEL_DISCOUNT_FLOOR = 0.1;
    private static final double REPEAT_PENALTY = 0.6;
    private static final double THIRD_REPEAT_PENALTY = 0.2;
    /** Sobre esta distancia un slam cuenta como largo. */
    private static final double HAMMER_LONG_RANGE = 18.0;
    /** Slams largos fallados seguidos antes del click-beat. */
    private static final int FUTILITY_WHIFFS = 4;
    /** Peso que conserva el slam largo tras el click-beat. */
    private static final double POST_CLICK_LONG_HAMMER_FACTOR = 0.25;
    /** Duración del click-beat (sin golpe). */
    private static final int CLICK_BEAT_TICKS = 8;
    private static final double REACTIVE_BOOST = 20.0;
    private static final double HUG_RADIUS = 4.0;
    private static final int HUG_TRIGGER_TICKS = 60;
    private static final int HUG_ANSWER_GAP = 6;
    /** Ventana de medición de huida. */
    private static final int FLEE_WINDOW = 20;
    private static final double FLEE_GAIN = 2.5;

    private static final int COMBO_COOLDOWN = 200;
    private static final int COMBO_GAP = 8;
    private static final double COMBO_CHANCE = 0.5;
    private static final double DAGGER_CLOSE_RANGE = 7.0;
    private static final double DAGGER_CLOSE_BOOST = 3.0;
    /** Un swing del target a esta distancia que no conecta cuenta como whiff. */
    private static final double WHIFF_RADIUS = 4.5;
    private static final int WHIFF_ANSWER_GAP = 6;

    private static final EntityDataAccessor<Byte> DATA_WEAPON =
            SynchedEntityData.defineId(VarkosEntity.class, EntityDataSerializers.BYTE);

    private final MoveScheduler<VarkosEntity> scheduler = new MoveScheduler<>(this);

    private int globalCooldown = 20;
    private int daggerReadyAt;
    private int iaiReadyAt;
    private int hammerReadyAt;
    @Nullable private VarkosMove intentMove;
    private int intentChosenAt;
    /** El último pick fue el hammer forzado: el siguiente intent dispara sin exigir banda. */
    private boolean lastPickForcedHammer;
    private boolean intentBandWaived;
    /**
     * MAX_VALUE lets the first sample count as a crossing into the minimum range.
     */
    private double lastTargetDist = Double.MAX_VALUE;
    private byte lastUsed = 0;
    private byte usedBeforeLast = 0;
    private boolean pendingCombo;
    private int comboReadyAt;
    /** Al terminar la iaí, encadena una flurry. */
    boolean iaiChainArmed;
    private int hugSince = Integer.MIN_VALUE;
    private boolean hugged;
    /** Detector de huida sostenida: distancia muestreada cada FLEE_WINDOW ticks. */
    private int fleeSampleTick = Integer.MIN_VALUE;
    private double fleeSampleDist;
    private boolean fleeing;
    /** Estado del detector de whiff (borde de swing del target). */
    private boolean prevTargetSwinging;
    private int prevTargetSwingTime;
    private int targetSwingTick = Integer.MIN_VALUE;
    private boolean targetSwingNear;
    /**
     * Starting 1000 ticks in the past means a fresh entity counts as neither recently hit nor
     * recently hurt.
     */
    private int lastTargetHitAt = -1000;
    private int lastHurtAt = -1000;

    /** Esquiva lateral reactiva a proyectil. */
    private int sidestepTicks;
    private Vec3 sidestepDir = Vec3.ZERO;
    private int sidestepReadyAt;

    private int staggerTicks;
    private int staggerDuration;

    // --- Futility-whiff ---
    /** El próximo pick es el hammer, sin pasar por el ponderado. */
    private boolean forceHammer;
    /** Hits del slam largo vigilado; se comparan por identidad con los de sus cracks. */
    @Nullable private Set<UUID> watchedSlamHits;
    private int watchedSlamCracks;
    /** Slams largos fallados seguidos en este combate. */
    private int longRangeWhiffs;
    private boolean pendingFutilityClick;
    /** Ya hizo el click-beat en este combate. */
    private boolean futilityRealized;
    /** Click-beat activo hasta este tick. */
    private int clickBeatUntil;

    private boolean p2SetPieceDone;
    private boolean p3SetPieceDone;

    private final List<HammerCrack.Crack> cracks = new ArrayList<>();

    // campos de telegraph del move activo (los escribe el move, no la IA directa)
    double flurryDriftLeft;
    double iaiDashSpeed;

    // ===== Puesto y ceremonia =====
    @Nullable private BlockPos postPos;
    private static final byte CEREMONY_NONE = 0;
    private static final byte CEREMONY_INTRO_BOW = 1;
    private static final byte CEREMONY_VICTORY_BOW = 2;
    private static final byte CEREMONY_RETURN = 3;
    private static final byte CEREMONY_IDLE_AT_POST = 4;
    private static final double ETIQUETTE_CLEAR_RADIUS = 24.0;
    private static final double RETURN_ARRIVE_DIST = 2.0;
    private static final int RETURN_TIMEOUT = 600;
    private static final float IDLE_REGEN = 0.35F;

    private byte ceremonyStage = CEREMONY_NONE;
    private int ceremonyTicks;
    @Nullable private Vec3 fallPos;
    private int returnStartedAt;
    private boolean wasInCombat;
    @Nullable private LivingEntity lastCombatTarget;
    @Nullable private Vec3 lastCombatTargetPos;
    private final Set<UUID> damagedThisFight = new HashSet<>();

    // ===== Footwork =====
    private static final double DAGGER_ENGAGE = 3.0;
    private static final double DAGGER_ORBIT = 3.0;
    private static final double IAI_ORBIT = 8.0;
    private static final double IAI_FAR = 20.0;
    private static final double SERPENTINE_AMP_MIN = 1.5;
    private static final double SERPENTINE_AMP_MAX = 2.5;
    private static final double SERPENTINE_STRIDE = 8.0;
    private static final double FOOTWORK_BACKOFF_INSIDE = 4.0;
    private int retreatUntil;
    private int repathAt;
    private boolean serpentineRight;

    // ===== Esquiva =====
    private static final double SIDESTEP_MIN = 6.0;
    private static final double SIDESTEP_MAX = 15.0;
    private static final double SIDESTEP_MISS_BY = 1.5;
    private static final int SIDESTEP_TICKS = 6;
    private static final double SIDESTEP_SPEED = 0.3;
    private static final int SIDESTEP_COOLDOWN = 80;
    private static final int SIDESTEP_SCAN_INTERVAL = 2;

    public VarkosEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.awakened.varkos"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_6);
        this.xpReward = 100;
        // This keeps the boss from despawning when players move away.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 420.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override protected BossDefenses.Profile defenseProfile() { return DEFENSE_PROFILE; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WEAPON, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Strolling and looking around happen only when idle and outside a ceremony, so they do
        // not move him during a fight.
        this.goalSelector.addGoal(5, new GatedGoal(new WaterAvoidingRandomStrollGoal(this, 0.7),
                () -> this.getTarget() == null && this.ceremonyStage == CEREMONY_NONE));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(7, new GatedGoal(new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this),
                () -> this.getTarget() == null && this.ceremonyStage == CEREMONY_NONE));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public byte getWeapon() { return this.entityData.get(DATA_WEAPON); }
    private void setWeapon(byte weapon) { this.entityData.set(DATA_WEAPON, weapon); }

    /** Objetivo hostil: solo Players que no estén en creativo ni espectador. */
    public static boolean isHostileTarget(LivingEntity e) {
        return e instanceof net.minecraft.world.entity.player.Player p
                && !p.isCreative() && !p.isSpectator();
    }

    /** Acción de arma → byte de DATA_WEAPON (0 = sin arma). */
    private static byte weaponFor(byte action) {
        // Actions 1, 4 and 9 map to weapon bytes 1, 2 and 3. Anything else shows no weapon.
        return switch (action) {
            case 1 -> 1;
            case 4 -> 2;
            case 9 -> 3;
            default -> 0;
        };
    }

    /** Registra un crack del martillo y lo cuenta si pertenece al slam vigilado. */
    void spawnHammerCrack(HammerCrack.Crack crack) {
        cracks.add(crack);
        if (watchedSlamHits != null && crack.sharesHits(watchedSlamHits)) watchedSlamCracks++;
    }

    /** Vigila un slam largo para contar sus fallos; no vigila si ya hubo click-beat, hay uno
     * pendiente, el intent no exigía banda o el slam no era largo. */
    void watchSlamForFutility(Set<UUID> slamHits, double launchDist) {
        // Only slams launched from more than 18 blocks are watched. Slams fired on a waived band
        // are not watched either. After the click-beat has happened once in a fight, no more slams
        // are watched until the ledger is reset.
        if (futilityRealized || pendingFutilityClick || intentBandWaived
                || launchDist <= HAMMER_LONG_RANGE) {
            watchedSlamHits = null;
            return;
        }
        watchedSlamHits = slamHits;
        watchedSlamCracks = 0;
    }

    /** Lo llama HammerCrack al terminar cada crack. */
    void onHammerCrackFinished(Set<UUID> slamHits) {
        // Cracks are matched to the watched slam by set identity, not contents. A finished crack
        // from an older slam is ignored even if it hit the same players.
        if (watchedSlamHits == null || slamHits != watchedSlamHits) return;
        if (--watchedSlamCracks > 0) return;
        // Último crack del slam vigilado: ¿conectó con alguien?
        boolean landed = !watchedSlamHits.isEmpty();
        watchedSlamHits = null;
        if (landed) {
            longRangeWhiffs = 0;
        } else if (++longRangeWhiffs >= FUTILITY_WHIFFS) {
            pendingFutilityClick = true;
        }
    }

    /** Click-beat: se planta sin arma durante CLICK_BEAT_TICKS y elige un nuevo intent. */
    private void performFutilityClick(ServerLevel level, LivingEntity target) {
        pendingFutilityClick = false;
        // futilityRealized stays set until resetFutilityLedger runs, at the intro bow or when
        // settling at the post. The click-beat therefore happens at most once per fight.
        futilityRealized = true;
        clickBeatUntil = tickCount + CLICK_BEAT_TICKS;
        sidestepTicks = 0;
        setWeapon((byte) 0);
        scheduler.stopCircling();
        getNavigation().stop();
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        Fx.sound(level, this.position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.7F, 0.45F);
        setIntent(pickIntent(target, false));
    }

    /** Mientras dura el click-beat mira al target y suena una nota de bajo. Devuelve true si
     *  el beat está activo. */
    private boolean tickClickBeat(ServerLevel level, LivingEntity target) {
        if (tickCount >= clickBeatUntil) return false;
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        // The bass note plays 4 ticks before the beat ends, on tick 4 of the 8.
        if (tickCount == clickBeatUntil - 4) {
            Fx.sound(level, this.position(), SoundEvents.NOTE_BLOCK_BASS.value(),
                    SoundSource.HOSTILE, 0.8F, 0.55F);
        }
        return true;
    }

    private void resetFutilityLedger() {
        watchedSlamHits = null;
        watchedSlamCracks = 0;
        longRangeWhiffs = 0;
        pendingFutilityClick = false;
        futilityRealized = false;
        clickBeatUntil = 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Cracks are ticked here, not in customServerAiStep. That method returns early while
        // staggered or dying, so this way cracks keep running in those states.
        if (!cracks.isEmpty() && level() instanceof ServerLevel server) {
            HammerCrack.tick(server, this, cracks);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();
        // Every later step is skipped during the death sequence. Only the parent step above still
        // runs.
        if (this.deathTime > 0) return;

        // A stagger takes priority over moves, detectors, the ceremony and footwork. None of them
        // advance until it expires.
        if (staggerTicks > 0) {
            tickStagger(level);
            return;
        }

        LivingEntity target = this.getTarget();

        // The tether and the threat detectors run before the scheduler check. This keeps them
        // current even while a move is running.
        tickTetherKite(level, target);
        tickThreatDetectors(target);
        if (target != null) {
            wasInCombat = true;
            lastCombatTarget = target;
            lastCombatTargetPos = target.position();
        }

        // While a move runs, nothing else in this method acts. The weapon is cleared and the next
        // intent chosen on the same tick the move finishes.
        if (scheduler.isRunning()) {
            scheduler.advance(level, target);
            if (!scheduler.isRunning()) {
                setWeapon((byte) 0);
                onMoveEnded(target);
            }
            return;
        }

        if (ceremonyStage != CEREMONY_NONE) {
            tickCeremony(level, target);
            return;
        }

        if (target == null) {
            intentMove = null;
            pendingCombo = false;
            maybeStartVictoryEtiquette(level);
            return;
        }
        if (intentMove == null) setIntent(pickIntent(target, false));
        // globalCooldown only counts down with a target, outside moves and ceremonies.
        if (globalCooldown > 0) globalCooldown--;

        // The click-beat is handled before the sidestep and the firing step, so it cannot be
        // postponed by them.
        if (pendingFutilityClick) {
            performFutilityClick(level, target);
            return;
        }
        if (tickClickBeat(level, target)) return;

        if (sidestepTicks > 0) {
            driveSidestep(target);
            return;
        }
        // Projectiles are scanned only every second tick, and not within 80 ticks of the last
        // sidestep.
        if (tickCount >= sidestepReadyAt && tickCount % SIDESTEP_SCAN_INTERVAL == 0
                && tryStartSidestep(level, target)) {
            driveSidestep(target);
            return;
        }
        if (globalCooldown <= 0 && tryFireIntent(level, target)) return;
        tickFootwork(target);

        // Intent estancado: se repickea (solo en banda, salvo que esté cerrando desde lejos).
        if (tickCount - intentChosenAt >= INTENT_TIMEOUT) {
            if (isCommittedClosing(target)) {
                // Tras el click-beat solo a veces cambia al hammer; si no, sigue esperando.
                if (futilityRealized) {
                    // After the click-beat, a stalled far-away intent switches to the hammer only
                    // a quarter of the time, and only if the hammer is ready within 30 ticks.
                    // Otherwise the timer restarts and it keeps closing.
                    if (getRandom().nextDouble() < 0.25 && weaponReadyWithin((byte) 9, INTENT_COOLDOWN_HORIZON)) {
                        setIntent(VarkosMoves.HAMMER_SLAM);
                    } else intentChosenAt = tickCount;
                } else {
                    setIntent(pickIntent(target, false));
                }
            } else {
                setIntent(pickIntent(target, true));
            }
        }
    }

    /** El intent no es el hammer y el target está lejos: sigue cerrando distancia. */
    private boolean isCommittedClosing(LivingEntity target) {
        // Action 9 is the hammer. Any other intent beyond 20 blocks counts as still closing in.
        return intentMove != null && intentMove.action() != 9
                && distanceTo(target) > IAI_FAR;
    }

    private void onMoveEnded(@Nullable LivingEntity target) {
        globalCooldown = neutralGap();
        pendingCombo = false;
        // Iaí armada para encadenar: sigue una flurry con hueco corto.
        if (iaiChainArmed && lastUsed == 4 && target != null) {
            iaiChainArmed = false;
            pendingCombo = true;
            // After a chain, another chain cannot be armed for 200 ticks. The flurry follows after
            // 8 ticks instead of a neutral gap.
            comboReadyAt = tickCount + COMBO_COOLDOWN;
            globalCooldown = COMBO_GAP;
            setIntent(VarkosMoves.DAGGER_FLURRY);
            return;
        }
        iaiChainArmed = false;
        if (target != null) setIntent(pickIntent(target, false));
        else intentMove = null;
    }

    /** Desde la fase 2, fuera del cooldown de combo, arma la cadena iaí→flurry con probabilidad COMBO_CHANCE. */
    void tryArmIaiChain() {
        // This is re-rolled on every call, so a failed roll disarms a chain armed earlier.
        iaiChainArmed = escalationPhase() >= 2 && tickCount >= comboReadyAt
                && getRandom().nextDouble() < COMBO_CHANCE;
    }

    private void setIntent(VarkosMove move) {
        intentMove = move;
        intentChosenAt = tickCount;
        // The band waiver lasts for exactly one intent: the one set right after pickIntent
        // returned the forced hammer. The flag is then cleared, so any later setIntent again
        // requires the band.
        intentBandWaived = lastPickForcedHammer;
        lastPickForcedHammer = false;
    }

    /** Elige el intent por sorteo ponderado entre los moves del kit de la fase. */
    private VarkosMove pickIntent(LivingEntity target, boolean inBandOnly) {
        if (forceHammer) {
            forceHammer = false;
            lastPickForcedHammer = true;
            return VarkosMoves.HAMMER_SLAM;
        }
        List<VarkosMove> pool =
                escalationPhase() >= 2 ? VarkosMoves.KIT_P2 : VarkosMoves.KIT_P1;
        double dist = distanceTo(target);
        double total = 0.0;
        double[] weights = new double[pool.size()];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = intentWeight(pool.get(i), dist, inBandOnly);
            total += weights[i];
        }
        // Running out of weight with inBandOnly retries once without the band filter. forceHammer
        // was already consumed on entry, so the retry uses the weighted path. Without the filter
        // it falls back to soonestReady, which needs a non-empty pool.
        if (total <= 0.0) {
            return inBandOnly ? pickIntent(target, false) : soonestReady(pool, dist);
        }
        // The roll is uniform in [0, total). Each weight is subtracted in turn until the roll goes
        // negative. For example, weights 2, 1, 1 and a roll of 2.5 pick the second move.
        double roll = getRandom().nextDouble() * total;
        for (int i = 0; i < weights.length; i++) {
            if ((roll -= weights[i]) < 0.0) return pool.get(i);
        }
        // Reached only if floating-point rounding leaves the roll at or just above zero after the
        // last subtraction.
        return pool.get(pool.size() - 1);
    }

    private double intentWeight(VarkosMove m, double dist, boolean inBandOnly) {
        // This is how far dist lies outside [minRange, maxRange], and 0 inside the band. For
        // example, a band of 3–7 at dist 10 gives 3, and at dist 1 gives 2.
        double distToBand = Math.max(0.0, Math.max(m.minRange() - dist, dist - m.maxRange()));
        if (inBandOnly && distToBand > 0.0) return 0.0;
        // El hammer solo se elige en banda.
        if (m.action() == 9 && distToBand > 0.0) return 0.0;
        // Arma que no estará lista dentro del horizonte: no se elige.
        if (!weaponReadyWithin(m.action(), INTENT_COOLDOWN_HORIZON)) return 0.0;
        double w = m.weight();
        // While the target flees, the hammer ignores the long-range factor.
        if (m.action() == 9 && !fleeing) {
            w *= hammerRangeFactor(dist);
        }
        // Descuento por viaje, salvo la iaí ya en su banda.
        boolean iaiAtRange = m.action() == 4
                && dist >= m.minRange() && dist <= m.maxRange();
        // The travel factor drops by 1/14 per block outside the band. Three blocks out keeps about
        // 0.79 of the weight. From 12.6 blocks out it stays at the 0.1 floor.
        if (!iaiAtRange) w *= Mth.clamp(1.0 - distToBand / TRAVEL_DISCOUNT_RANGE,
                TRAVEL_DISCOUNT_FLOOR, 1.0);
        if (m.action() == 1 && dist <= DAGGER_CLOSE_RANGE) w *= DAGGER_CLOSE_BOOST;
        // The first repeat of the last action keeps 0.6 of its weight. A third use in a row keeps
        // 0.2.
        if (m.action() == lastUsed) w *= lastUsed == usedBeforeLast ? THIRD_REPEAT_PENALTY : REPEAT_PENALTY;
        // The move that answers a hug gets 20 times its weight while the hug lasts. The hammer
        // gets the same boost while the target flees.
        if (hugged && m.action() == hugAnswer()) w *= REACTIVE_BOOST;
        if (fleeing && m.action() == 9) w *= REACTIVE_BOOST;
        return w;
    }

    /** Peso del hammer según distancia: completo hasta HAMMER_LONG_RANGE; más allá, recortado
     *  solo después del click-beat. */
    private double hammerRangeFactor(double dist) {
        // Up to 18 blocks the hammer keeps full weight. Beyond that it keeps 0.25 only after the
        // click-beat, and full weight before it.
        if (dist <= HAMMER_LONG_RANGE) return 1.0;
        if (futilityRealized) return 0.25;
        return 1.0;
    }

    /** Respuesta al abrazo: flurry desde la fase 2, iaí antes. */
    private byte hugAnswer() {
        return escalationPhase() >= 2 ? (byte) 1 : (byte) 4;
    }

    /** Sin ningún peso positivo: el move cuya arma esté lista antes; el hammer fuera de banda se excluye. */
    private VarkosMove soonestReady(List<VarkosMove> pool, double distance) {
        VarkosMove best = null;
        for (VarkosMove m : pool) {
            // The same hammer exclusions used in weighting apply here: outside its band, or
            // long-range after the click-beat unless the target flees.
            if (m.action() == 9
                    && (distance < m.minRange() || distance > m.maxRange()
                        || (futilityRealized && !fleeing && distance > HAMMER_LONG_RANGE))) {
                continue;
            }
            if (best == null || weaponReadyAt(m.action()) < weaponReadyAt(best.action())) best = m;
        }
        // If every move was excluded, the first move of the pool is used.
        return best != null ? best : pool.get(0);
    }

    private boolean tryFireIntent(ServerLevel level, LivingEntity target) {
        VarkosMove move = intentMove;
        if (move == null) return false;

        // Follow-up de combo: ignora banda y cooldown del arma.
        if (pendingCombo) {
            pendingCombo = false;
            // && binds tighter than ||. This reads as "needs ground and is airborne" or "canStart
            // refuses". Either way the combo is dropped, and a new intent is picked with a fresh
            // neutral gap.
            if (move.requiresGround() && !this.onGround() || !move.canStart(this, level, target)) {
                setIntent(pickIntent(target, false));
                globalCooldown = neutralGap();
                return false;
            }
            scheduler.stopCircling();
            startWeaponMove(level, move, target);
            return true;
        }

        if (!weaponReady(move.action())) return false;
        double dsq = distanceToSqr(target);
        // Squared distances avoid a square root. Both ends of the band are inclusive.
        boolean inBand = dsq >= move.minRange() * move.minRange()
                && dsq <= move.maxRange() * move.maxRange();
        if (!inBand && !intentBandWaived) return false;
        if (move.requiresGround() && !this.onGround()) return false;

        // A new hold of 10–30 ticks is rolled on every firing attempt, including attempts that
        // canStart then rejects.
        if (move.action() == 4) VarkosMoves.iaiHold = 10 + this.getRandom().nextInt(21);
        if (!move.canStart(this, level, target)) return false;

        scheduler.stopCircling();
        startWeaponMove(level, move, target);
        return true;
    }

    private int weaponReadyAt(byte action) {
        return switch (action) {
            case 1 -> daggerReadyAt;
            case 4 -> iaiReadyAt;
            case 9 -> hammerReadyAt;
            default -> 0;
        };
    }

    private boolean weaponReady(byte action) {
        return tickCount >= weaponReadyAt(action);
    }

    /** ¿El arma estará lista dentro de {@code ticks}? */
    private boolean weaponReadyWithin(byte action, int ticks) {
        // This is negative when the weapon is already ready. With a horizon of 30, a weapon ready
        // 25 ticks from now qualifies.
        return weaponReadyAt(action) - tickCount <= ticks;
    }

    private void startWeaponMove(ServerLevel level, VarkosMove move, LivingEntity target) {
        byte action = move.action();
        setWeapon(weaponFor(action));
        switch (action) {
            case 1 -> daggerReadyAt = tickCount + WEAPON_COOLDOWN;
            case 4 -> iaiReadyAt = tickCount + WEAPON_COOLDOWN;
            case 9 -> hammerReadyAt = tickCount + WEAPON_COOLDOWN;
        }
        // Two actions of history feed the repeat penalty in intentWeight.
        usedBeforeLast = lastUsed;
        lastUsed = action;
        scheduler.start(level, move, target);
    }

    // ===== Detectores =====

    private void tickThreatDetectors(@Nullable LivingEntity target) {
        if (target == null) {
            // Integer.MIN_VALUE marks "not sampling". It is tested before any subtraction, because
            // tickCount minus MIN_VALUE would overflow.
            hugSince = Integer.MIN_VALUE;
            hugged = false;
            fleeSampleTick = Integer.MIN_VALUE;
            fleeing = false;
            lastTargetDist = Double.MAX_VALUE;
            targetSwingTick = Integer.MIN_VALUE;
            prevTargetSwinging = false;
            return;
        }
        double dist = distanceTo(target);
        tickWhiffWatch(target, dist);

        // Abrazo: el target se queda pegado HUG_TRIGGER_TICKS ticks.
        boolean wasHugged = hugged;
        if (dist <= HUG_RADIUS) {
            if (hugSince == Integer.MIN_VALUE) hugSince = tickCount;
            // A hug needs 60 consecutive ticks within 4 blocks. Stepping out for one tick restarts
            // the count.
            hugged = tickCount - hugSince >= HUG_TRIGGER_TICKS;
        } else {
            hugSince = Integer.MIN_VALUE;
            hugged = false;
        }
        // This reacts only on the rising edge, so a long hug re-picks once.
        if (hugged && !wasHugged) onThreatShift(target, true);

        // Huida: la distancia crece al menos FLEE_GAIN en FLEE_WINDOW ticks.
        if (fleeSampleTick == Integer.MIN_VALUE) {
            fleeSampleTick = tickCount;
            fleeSampleDist = dist;
        } else if (tickCount - fleeSampleTick >= FLEE_WINDOW) {
            boolean wasFleeing = fleeing;
            // A target counts as fleeing if the distance grew by at least 2.5 blocks over the last
            // 20-tick window, about 0.125 blocks per tick. The flag is re-evaluated only once per
            // window.
            fleeing = dist - fleeSampleDist >= FLEE_GAIN;
            fleeSampleTick = tickCount;
            fleeSampleDist = dist;
            if (fleeing && !wasFleeing) onThreatShift(target, false);
        }

        // Re-pick cuando el target entra por debajo del rango mínimo del intent.
        if (intentMove != null && !scheduler.isRunning() && !pendingCombo
                && dist < intentMove.minRange() && lastTargetDist >= intentMove.minRange()) {
            setIntent(pickIntent(target, false));
        }
        lastTargetDist = dist;
    }

    /** Detecta un swing cercano del target que no conectó y acorta el cooldown para responder. */
    private void tickWhiffWatch(LivingEntity target, double dist) {
        // A swing is judged on the tick after it started. A hit recorded on the tick before the
        // swing or later counts as connecting.
        if (targetSwingTick != Integer.MIN_VALUE && tickCount > targetSwingTick) {
            boolean whiffed = targetSwingNear && lastTargetHitAt < targetSwingTick - 1;
            targetSwingTick = Integer.MIN_VALUE;
            if (whiffed && !scheduler.isRunning() && !pendingCombo) {
                // A near miss cuts the remaining cooldown to at most 6 ticks. It never lengthens
                // it.
                globalCooldown = Math.min(globalCooldown, WHIFF_ANSWER_GAP);
            }
        }
        // A new swing is either the start of swinging or swingTime going backwards, which is a
        // restarted swing. Only one swing is tracked at a time.
        boolean swingEdge = target.swinging && (!prevTargetSwinging || target.swingTime < prevTargetSwingTime);
        if (swingEdge && targetSwingTick == Integer.MIN_VALUE) {
            targetSwingTick = tickCount;
            targetSwingNear = dist <= WHIFF_RADIUS;
        }
        prevTargetSwinging = target.swinging;
        prevTargetSwingTime = target.swingTime;
    }

    /** Abrazo o huida detectados: re-pick fuera de un move; el abrazo además acorta el cooldown. */
    private void onThreatShift(LivingEntity target, boolean hug) {
        // The threat reaction is skipped while a move or a pending combo owns the next action.
        if (scheduler.isRunning() || pendingCombo) return;
        setIntent(pickIntent(target, false));
        if (hug) globalCooldown = Math.min(globalCooldown, HUG_ANSWER_GAP);
    }

    // ===== Footwork =====

    /** Daga: se acerca y orbita cerca. Hammer: se planta. Resto: orbita a media distancia,
     * se acerca si está lejos y retrocede si el target se le pega. */
    private void tickFootwork(LivingEntity target) {
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        double dist = distanceTo(target);
        byte want = intentMove == null ? 0 : intentMove.action();
        if (want == 1) {
            if (dist > DAGGER_ORBIT) approach(target);
            else scheduler.tickCircling(target, true, 0.0, 4.5, DAGGER_ENGAGE, footworkSpeed());
            return;
        }
        if (want == 9) {
            scheduler.stopCircling();
            getNavigation().stop();
            return;
        }
        // Once the target is inside 4 blocks, the retreat lasts at least 15 ticks, even if the
        // target backs off sooner.
        if (tickCount >= retreatUntil && dist >= FOOTWORK_BACKOFF_INSIDE) {
            if (dist > IAI_FAR) approach(target);
            else scheduler.tickCircling(target, true, 0.0, 22.0, IAI_ORBIT, footworkSpeed());
            return;
        }
        if (tickCount >= retreatUntil) retreatUntil = tickCount + 15;
        retreat(target);
    }

    /** Hasta 20 bloques va directo al target; más lejos avanza en serpentina. */
    private void approach(LivingEntity target) {
        scheduler.stopCircling();
        // The path is refreshed at most every 10 ticks unless the navigation has finished.
        if (tickCount < repathAt && !getNavigation().isDone()) return;
        repathAt = tickCount + 10;
        double dist = distanceTo(target);
        if (dist <= 20.0) {
            getNavigation().moveTo(target, footworkSpeed());
            return;
        }
        Vec3 toTarget = new Vec3(target.getX() - getX(), 0.0, target.getZ() - getZ()).normalize();
        serpentineRight = !serpentineRight;
        double amp = SERPENTINE_AMP_MIN + getRandom().nextDouble() * (SERPENTINE_AMP_MAX - SERPENTINE_AMP_MIN);
        // (-z, x) is the forward direction turned 90° in the horizontal plane. The side flips on
        // each repath, which makes the zigzag.
        Vec3 lateral = new Vec3(-toTarget.z, 0.0, toTarget.x).scale(serpentineRight ? amp : -amp);
        // This is reached only beyond 20 blocks. For example, at 30 blocks the step is 8 forward
        // plus 1.5–2.5 to the side.
        double step = Math.min(SERPENTINE_STRIDE, dist - 8.0);
        Vec3 dest = position().add(toTarget.scale(step)).add(lateral);
        getNavigation().moveTo(dest.x, dest.y, dest.z, footworkSpeed());
    }

    /** Retrocede 4 bloques alejándose del target; repath cada 10 ticks. */
    private void retreat(LivingEntity target) {
        scheduler.stopCircling();
        Vec3 away = new Vec3(getX() - target.getX(), 0.0, getZ() - target.getZ());
        // When standing on the target's position, there is no away vector. It retreats straight
        // behind its own facing instead.
        if (away.lengthSqr() < 1.0E-4) {
            float yaw = getYRot() + 180.0F;
            away = net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, yaw);
        } else {
            away = away.normalize();
        }
        if (tickCount >= repathAt || getNavigation().isDone()) {
            repathAt = tickCount + 10;
            Vec3 dest = position().add(away.scale(4.0));
            getNavigation().moveTo(dest.x, getY(), dest.z, footworkSpeed());
        }
    }

    private double footworkSpeed() {
        return switch (escalationPhase()) {
            case 1 -> 1.0;
            case 2 -> 1.15;
            default -> 1.3;
        };
    }

    // ===== Esquiva reactiva a proyectil =====

    /** Busca un proyectil de un jugador hostil que venga directo hacia Varkos y, si lo hay,
     * arranca un paso lateral alejándose de su trayectoria. */
    private boolean tryStartSidestep(ServerLevel level, LivingEntity target) {
        Vec3 center = getBoundingBox().getCenter();
        for (net.minecraft.world.entity.projectile.Projectile proj
                : level.getEntitiesOfClass(net.minecraft.world.entity.projectile.Projectile.class,
                getBoundingBox().inflate(SIDESTEP_MAX))) {
            Vec3 vel = proj.getDeltaMovement();
            // Projectiles slower than 0.5 blocks per tick are ignored.
            if (vel.lengthSqr() < 0.25) continue;
            if (!(proj.getOwner() instanceof net.minecraft.world.entity.player.Player owner)
                    || !isHostileTarget(owner)) continue;
            Vec3 toSelf = center.subtract(proj.position());
            double dist = toSelf.length();
            if (dist < SIDESTEP_MIN || dist > SIDESTEP_MAX) continue;
            Vec3 dir = vel.normalize();
            // along is how far ahead of the projectile the center lies along its flight line.
            // closest is the nearest point that line passes to the center.
            double along = toSelf.dot(dir);
            if (along <= 0.0) continue; // se está alejando
            Vec3 closest = proj.position().add(dir.scale(along));
            // Only a line passing within 1.5 blocks of the center triggers a dodge.
            if (closest.distanceToSqr(center) > SIDESTEP_MISS_BY * SIDESTEP_MISS_BY) continue;
            // Paso perpendicular a la trayectoria, hacia el lado en que ya está el centro.
            Vec3 perp = new Vec3(-dir.z, 0.0, dir.x);
            // A purely vertical projectile has no horizontal perpendicular, so +X is used.
            if (perp.lengthSqr() < 1.0E-4) perp = new Vec3(1.0, 0.0, 0.0);
            perp = perp.normalize();
            // The step goes to the side of the line the center is already on, which widens the
            // miss.
            if (perp.dot(center.subtract(closest)) < 0.0) perp = perp.scale(-1.0);
            sidestepDir = perp;
            sidestepTicks = SIDESTEP_TICKS;
            sidestepReadyAt = tickCount + SIDESTEP_COOLDOWN;
            scheduler.stopCircling();
            getNavigation().stop();
            Fx.sound(level, this.position(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.HOSTILE, 0.8F, 1.4F);
            Fx.burst(level, VarkosMoves.VIOLET, this.position().add(0.0, 0.3, 0.0), 6, 0.4, 0.04);
            return true;
        }
        return false;
    }

    private void driveSidestep(LivingEntity target) {
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // En el primer tick se marca hurtMarked para sincronizar la velocidad con el cliente.
        boolean first = sidestepTicks == SIDESTEP_TICKS;
        // Six ticks at 0.3 move about 1.8 blocks sideways. Vertical speed is kept.
        setDeltaMovement(sidestepDir.x * SIDESTEP_SPEED, getDeltaMovement().y,
                sidestepDir.z * SIDESTEP_SPEED);
        if (first) this.hurtMarked = true;
        sidestepTicks--;
    }

    // ===== Hueco neutral =====

    private int neutralGap() {
        int gap = switch (escalationPhase()) {
            case 1 -> NEUTRAL_GAP_P1;
            case 2 -> NEUTRAL_GAP_P2;
            default -> NEUTRAL_GAP_P3;
        };
        // The gap is 20–26 ticks in phase 1, 14–18 in phase 2 and 10–13 in phase 3.
        return gap + this.getRandom().nextInt(gap / 3 + 1);
    }

    // ===== Puesto y ceremonia =====

    /** Con puesto y target: si se aleja más de 48 bloques del puesto, salta junto al target. */
    private void tickTetherKite(ServerLevel level, @Nullable LivingEntity target) {
        if (postPos == null || target == null) return;
        // The limit is 48 blocks, compared squared as 2304. While beyond it, he blinks next to the
        // target every tick.
        if (this.distanceToSqr(Vec3.atCenterOf(postPos)) > 48.0 * 48.0) {
            ThreatMoves.blinkNear(this, target, 2.0, VarkosMoves.VIOLET);
            heal(0.1F);
        }
    }

    /** Arranca el duelo con una reverencia hacia el retador. */
    public void beginIntroBow(net.minecraft.world.entity.player.Player challenger) {
        this.setTarget(challenger);
        damagedThisFight.clear();
        resetFutilityLedger();
        startBow(CEREMONY_INTRO_BOW);
    }

    private void startBow(byte stage) {
        ceremonyStage = stage;
        ceremonyTicks = 70;
        setWeapon((byte) 0);
        setAction((byte) 16);
        setActionProgress(0.0F);
        // The bow spends 25 ticks in windup and 45 after it, 70 in total.
        int windup = 25;
        setMoveBudget(windup, 70 - windup);
        getNavigation().stop();
        scheduler.stopCircling();
        if (level() instanceof ServerLevel server)
            Fx.sound(server, this.position(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.HOSTILE, 0.7F, 0.9F);
    }

    private void tickCeremony(ServerLevel level, @Nullable LivingEntity target) {
        // Fuera de la reverencia de inicio, un target interrumpe la ceremonia.
        if (!(ceremonyStage == CEREMONY_INTRO_BOW) && target != null) {
            cancelCeremonyIntoCombat();
            return;
        }
        switch (ceremonyStage) {
            case CEREMONY_INTRO_BOW, CEREMONY_VICTORY_BOW -> tickBow(level, target);
            case CEREMONY_RETURN -> tickReturn(level);
            case CEREMONY_IDLE_AT_POST -> heal(IDLE_REGEN);
            default -> ceremonyStage = CEREMONY_NONE;
        }
    }

    private void tickBow(ServerLevel level, @Nullable LivingEntity target) {
        // La reverencia de inicio mira al retador; la de victoria, al lugar donde cayó.
        Vec3 focus = ceremonyStage == CEREMONY_INTRO_BOW ? (target != null ? target.position() : fallPos)
                                                         : fallPos;
        if (focus != null) faceCeremonially(focus);
        float progress = 1.0F - (float) ceremonyTicks / 70.0F;
        setActionProgress(progress);
        // The bell rings when the windup ends, 25 ticks into the bow.
        if (ceremonyTicks == 70 - 25)
            Fx.sound(level, this.position(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.HOSTILE, 0.5F, 0.7F);
        if (--ceremonyTicks > 0) return;
        clearCeremonyAction();
        if (ceremonyStage == CEREMONY_INTRO_BOW) {
            ceremonyStage = CEREMONY_NONE;
            // intentMove is cleared, so the first combat tick after the bow picks a fresh intent.
            globalCooldown = neutralGap();
            intentMove = null;
        } else {
            ceremonyStage = CEREMONY_RETURN;
            returnStartedAt = tickCount;
        }
    }

    private void tickReturn(ServerLevel level) {
        // The return ends on arrival within 2 blocks, with no post, or after 600 ticks. Each of
        // these settles wherever he stands.
        if (postPos == null || distanceToSqr(Vec3.atCenterOf(postPos)) <= RETURN_ARRIVE_DIST * RETURN_ARRIVE_DIST
                || tickCount - returnStartedAt > RETURN_TIMEOUT) {
            // Llegó, no tiene puesto o se agotó el tiempo: se queda donde está.
            getNavigation().stop();
            settleAtPost();
            return;
        }
        if (tickCount >= repathAt || getNavigation().isDone()) {
            repathAt = tickCount + 20;
            Vec3 home = Vec3.atCenterOf(postPos);
            getNavigation().moveTo(home.x, home.y, home.z, 0.9);
        }
    }

    private void settleAtPost() {
        ceremonyStage = CEREMONY_IDLE_AT_POST;
        // Clearing fight data here means the next fight tracks damage and the click-beat from
        // scratch.
        damagedThisFight.clear();
        resetFutilityLedger();
        wasInCombat = false;
        lastCombatTarget = null;
        lastCombatTargetPos = null;
        fallPos = null;
    }

    /** Fin del combate sin hostiles cerca: si el retador murió, reverencia su caída; si no,
     * vuelve al puesto. */
    private void maybeStartVictoryEtiquette(ServerLevel level) {
        if (!wasInCombat) return;
        // The victory routine waits until no living hostile player is within 24 blocks.
        var remaining = level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(ETIQUETTE_CLEAR_RADIUS),
                p -> isHostileTarget(p) && p.isAlive());
        if (!remaining.isEmpty()) return;
        boolean challengerDied = lastCombatTarget != null && lastCombatTarget.isDeadOrDying();
        wasInCombat = false;
        if (challengerDied && lastCombatTargetPos != null) {
            fallPos = lastCombatTargetPos;
            startBow(CEREMONY_VICTORY_BOW);
        } else {
            ceremonyStage = CEREMONY_RETURN;
            returnStartedAt = tickCount;
        }
    }

    /** Corta la ceremonia en curso y vuelve al combate. */
    private void cancelCeremonyIntoCombat() {
        if (ceremonyStage == CEREMONY_NONE) return;
        ceremonyStage = CEREMONY_NONE;
        ceremonyTicks = 0;
        clearCeremonyAction();
        getNavigation().stop();
        intentMove = null;
        // Combat resumes after at least 10 ticks.
        globalCooldown = Math.max(globalCooldown, 10);
    }

    private void clearCeremonyAction() {
        // Action 16 is the bow pose set by startBow. Any other action is left untouched.
        if (getAction() == 16) {
            setAction((byte) 0);
            setActionProgress(0.0F);
            setMoveBudget(0, 0);
        }
    }

    /** Mira al foco y gira el cuerpo hacia él a 6° por tick como máximo. */
    private void faceCeremonially(Vec3 focus) {
        this.getLookControl().setLookAt(focus.x, this.getEyeY(), focus.z);
        double dx = focus.x - getX();
        double dz = focus.z - getZ();
        if (dx * dx + dz * dz > 1.0E-4) {
            // atan2 gives the angle from +X. Subtracting 90 converts it to Minecraft yaw, where 0
            // faces +Z.
            float want = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            float yaw = net.minecraft.util.Mth.approachDegrees(getYRot(), want, 6.0F);
            setYRot(yaw);
            // The body yaw is set too, so the body turns with the head.
            yBodyRot = yaw;
        }
    }

    /** Daña a un retador y lo anota entre los dañados en este combate. */
    boolean hurtChallenger(ServerLevel level, Player victim, float amount) {
        boolean applied = Dmg.hurt(victim, level, damageSources().mobAttack(this), amount);
        if (applied) {
            // Only damage that applied is recorded. A player missing here at the kill earns the
            // untouched advancement.
            damagedThisFight.add(victim.getUUID());
        }
        return applied;
    }

    // ===== Hooks de AwakenedBossEntity =====

    /** Target oculto: el próximo intent es el hammer, listo ya. */
    @Override
    protected void onTargetHidden(ServerLevel level, LivingEntity target) {
        forceHammer = true;
        // min() makes the hammer ready now without delaying it if it already was.
        hammerReadyAt = Math.min(hammerReadyAt, tickCount);
        // While a move or combo is pending, the forced hammer waits for the next pickIntent.
        if (scheduler.isRunning() || pendingCombo) return;
        setIntent(pickIntent(target, false));
    }

    @Override
    protected boolean bossHurt(ServerLevel level, DamageSource source, float amount) {
        if (this.deathTime > 0) return false;
        // Tick del golpe del target: lo usa el detector de whiff.
        if (source.getEntity() instanceof Player p && p == this.getTarget())
            lastTargetHitAt = tickCount;
        boolean applied = super.bossHurt(level, source, amount);
        if (applied) {
            lastHurtAt = tickCount;
            cancelCeremonyIntoCombat();
        }
        return applied;
    }

    boolean hurtWithin(int ticks) {
        return tickCount - lastHurtAt <= ticks;
    }

    // ===== Stagger =====

    /** Aturde a Varkos durante {@code duration} ticks: corta el move, la esquiva y la ceremonia. */
    public void startStagger(int duration) {
        staggerTicks = duration;
        staggerDuration = duration;
        sidestepTicks = 0;
        iaiChainArmed = false;
        pendingCombo = false;
        cancelCeremonyIntoCombat();
        scheduler.interrupt();
        setWeapon((byte) 0);
        setAction((byte) 18);
        setActionProgress(0.0F);
        setMoveBudget(8, duration - 8);
    }

    public boolean isCurrentlyStaggered() {
        return staggerTicks > 0;
    }

    private void tickStagger(ServerLevel level) {
        // max(1, …) avoids dividing by zero for a zero-length stagger.
        setActionProgress(1.0F - (float) staggerTicks / Math.max(1, staggerDuration));
        if (--staggerTicks <= 0) {
            setAction((byte) 0);
            setActionProgress(0.0F);
            setMoveBudget(0, 0);
            // After a stagger there is a 10-tick pause, then a fresh intent.
            globalCooldown = 10;
            intentMove = null;
        }
    }

    // ===== Fases =====

    @Override
    protected void onEscalate(ServerLevel level, int newTier) {
        bossEvent.setColor(newTier >= 3 ? BossEvent.BossBarColor.WHITE : BossEvent.BossBarColor.RED);
        // Each set piece plays once. The flags are saved, so reloading does not replay them.
        if (newTier == 2 && !p2SetPieceDone) {
            p2SetPieceDone = true;
            triggerPhaseSetPiece(level, ChatFormatting.RED);
        }
        if (newTier == 3 && !p3SetPieceDone) {
            p3SetPieceDone = true;
            triggerPhaseSetPiece(level, ChatFormatting.AQUA);
        }
    }

    private void triggerPhaseSetPiece(ServerLevel level, ChatFormatting color) {
        // A set piece staggers him for 40 ticks: 8 in the first budget part, 32 in the second.
        startStagger(40);
        Vec3 mid = position().add(0.0, getBbHeight() * 0.5, 0.0);
        Vfx.sphere(level, mid, 2.0, VarkosMoves.VIOLET_COLOR, 18);
        Fx.burst(level, ParticleTypes.CRIT, mid, 20, 0.8, 0.1);
        Fx.sound(level, position(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.5F, 0.6F);
        Fx.shake(level, position(), 22.0, 0.3F, 4, 20);
    }

    // ===== Muerte y botín =====

    @Override
    protected int deathDuration() {
        return 150;
    }

    @Override
    protected void onDeathSequenceStart() {
        setAction((byte) 0);
        setActionProgress(0.0F);
        setWeapon((byte) 0);
        scheduler.interrupt();
    }

    @Override
    protected void deathBeat(ServerLevel level, int t) {
        if (t == 1) {
            Fx.sound(level, position(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 1.6F, 0.3F);
            Fx.shake(level, position(), 35.0, 0.5F, 10, 50);
            Fx.burst(level, VarkosMoves.VIOLET, position().add(0.0, getBbHeight() * 0.5, 0.0), 20, 0.8, 0.1);
        }
        if (t == 20) {
            Fx.sound(level, position(), SoundEvents.ANVIL_PLACE, SoundSource.HOSTILE, 0.9F, 0.8F);
            Fx.burst(level, VarkosMoves.VIOLET, position().add(0.0, getBbHeight() * 0.5, 0.0), 20, 1.0, 0.08);
            Fx.shake(level, position(), 16.0, 0.18F, 0, 10);
        }
        if (t == 90) {
            Vfx.ring(level, position().add(0.0, 0.2, 0.0), 3.0, VarkosMoves.VIOLET_COLOR, 30);
            Fx.sound(level, position(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.HOSTILE, 1.2F, 0.5F);
        }
        if (t == 110) {
            Fx.burst(level, ParticleTypes.CLOUD, position().add(0.0, getBbHeight() * 0.6, 0.0), 14, 0.5, 0.04);
            Vfx.ring(level, position().add(0.0, 0.1, 0.0), 4.0, VarkosMoves.VIOLET_COLOR, 20);
        }
        if (t == 140) {
            Fx.shake(level, position(), 18.0, 0.2F, 0, 10);
            // Players within 32 blocks receive the message (1024 is 32 squared).
            for (ServerPlayer sp : level.getPlayers(p -> p.distanceToSqr(this) <= 1024.0)) {
                sp.displayClientMessage(Component.translatable("entity.awakened.varkos.settled")
                        .withStyle(ChatFormatting.AQUA), true);
            }
        }
    }

    @Override
    protected void dropCinematicLoot(ServerLevel level) {
        ItemEntity sig = RelicDrops.dropSignature(level, position().add(0, 1.0, 0), "duelists_edge");
        bless(sig);
        // This drops 4 to 8 echo shards.
        int shards = 4 + this.getRandom().nextInt(5);
        bless(spawnAtFeet(level, new ItemStack(Items.ECHO_SHARD, shards)));
        bless(spawnAtFeet(level, new ItemStack(AwakenedItems.IAI_BLADE.get())));
    }

    @Override public double bonusMastery() { return 250.0; }

    @Override public double bonusXp() { return 850.0; }

    @Override
    public void onCreditedKill(net.minecraft.server.level.ServerPlayer player) {
        com.mimevel.awakened.core.data.AwakenedAttachments.progress(player).bossDefeated();
        com.mimevel.awakened.core.PowerService.syncProgress(player);
        com.mimevel.awakened.core.quest.QuestSystem.onBossDefeated(player);
        // Logro para quien lo venció sin recibir daño de Varkos.
        if (!damagedThisFight.contains(player.getUUID())) {
            com.mimevel.awakened.core.AwakenedAdvancements.grant(player, "untouched_varkos");
        }
    }

    @Nullable
    private ItemEntity spawnAtFeet(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(stack, 0.3F);
    }

    // ===== Guardado =====

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the set-piece flags and the post are saved. The futility ledger, cooldowns and
        // ceremony state start fresh after a reload.
        tag.putBoolean("P2Done", p2SetPieceDone);
        tag.putBoolean("P3Done", p3SetPieceDone);
        if (postPos != null) {
            // The post is stored as a packed long and restored with BlockPos.of.
            tag.putLong("PostPos", postPos.asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        p2SetPieceDone = tag.getBoolean("P2Done");
        p3SetPieceDone = tag.getBoolean("P3Done");
        postPos = tag.contains("PostPos") ? BlockPos.of(tag.getLong("PostPos")) : null;
    }

    @Nullable
    public BlockPos postPos() {
        return this.postPos;
    }

    public void bindToPost(BlockPos pos) {
        this.postPos = pos;
    }
}

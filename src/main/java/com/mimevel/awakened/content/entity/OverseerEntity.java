/*
 * A server-side boss whose attacks are driven by per-tick counters in customServerAiStep. A synced
 * phase byte shows the current move to the client and also acts as a lock: barrage, charge,
 * eruption and shockwave only start while it is PHASE_NONE. The ranged goal calls
 * performRangedAttack, which spends the windup that customServerAiStep builds while the target is
 * within 20 blocks, and melee is gated off while the barrage phase is set. Health thirds give a
 * healthPhase of 1 to 3 that only rises, which shortens cooldowns, adds bolts and raises eruption
 * damage.
 */
package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.ai.GatedGoal;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.content.summoning.MinionSupport;
import com.mimevel.awakened.content.summoning.PossessMelee;
import com.mimevel.awakened.core.AwakenedThreat;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.relic.RelicDrops;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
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
 * THE OVERSEER — boss that fires fanned bolt barrages, weaves a telegraphed targeted LEAP,
 * erupts the ground under its target, shockwaves, and summons Suppressors as support.
 * Escalates at lower health thirds (faster cadence, more bolts).
 */
public final class OverseerEntity extends Monster implements Enemy, RangedAttackMob, AwakenedThreat, PossessMelee {

    /**
     * Holds one of the PHASE_* bytes. It is written only from server-side code and is read by the
     * melee gate and by every move-start check.
     */
    private static final EntityDataAccessor<Byte> DATA_PHASE = SynchedEntityData.defineId(OverseerEntity.class, EntityDataSerializers.BYTE);
    /** Telegraph states (synced to the client). */
    public static final byte PHASE_NONE = 0, PHASE_BARRAGE = 1, PHASE_SHOCKWAVE = 2, PHASE_CHARGE = 3, PHASE_ERUPT = 4;

    /**
     * The progress is refreshed every AI tick, and the name and colour are swapped on escalation.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.awakened.overseer"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Base cooldowns in ticks. The *Interval methods shorten them for later health phases.
     */
    private static final int SUMMON_INTERVAL = 240;
    private static final int SHOCKWAVE_INTERVAL = 160;
    private static final int CHARGE_INTERVAL = 110;
    private static final int ERUPT_INTERVAL = 90;
    private static final int MAX_ADDS = 2;

    /**
     * Each cooldown is decremented only on ticks that have a target. It keeps falling below zero
     * while its other conditions fail, so the move fires on the first tick they hold.
     */
    private int summonCooldown = SUMMON_INTERVAL;
    private int shockwaveCooldown = SHOCKWAVE_INTERVAL;
    private int chargeCooldown = CHARGE_INTERVAL;
    private int eruptCooldown = ERUPT_INTERVAL;
    /**
     * Nonzero means the move is telegraphed and counting down to its effect.
     */
    private int barrageWindup = 0, shockwaveTell = 0, chargeTell = 0, eruptTell = 0;
    /**
     * Captured when the eruption telegraph starts, so the blast lands where the target stood then,
     * not where it is when it fires.
     */
    private Vec3 eruptCenter = Vec3.ZERO;
    /**
     * Stays in 1..3 and is not saved; the load path derives it from health.
     */
    private int healthPhase = 1;

    /**
     * BARRAGE_WINDUP_TICKS also serves as the RangedAttackGoal interval.
     */
    public static final int BARRAGE_WINDUP_TICKS = 50, SHOCKWAVE_TELL_TICKS = 18, CHARGE_TELL_TICKS = 12, ERUPT_TELL_TICKS = 16;

    public OverseerEntity(EntityType<? extends Monster> type, Level level) { super(type, level); this.xpReward = 50; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(DATA_PHASE, PHASE_NONE); }
    public byte getPhase() { return entityData.get(DATA_PHASE); }
    private void setPhase(byte p) { entityData.set(DATA_PHASE, p); }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The health phase is taken again from the loaded health, so a reload does not escalate.
        healthPhase = phaseForHealth();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Melee yields while the barrage is ready, so the ranged goal can fire it.
        goalSelector.addGoal(1, new GatedGoal(new MeleeAttackGoal(this, 1.0, true), () -> getPhase() != PHASE_BARRAGE));
        // The attack interval is BARRAGE_WINDUP_TICKS, and the 20-block range matches the 400
        // squared-distance check in customServerAiStep.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 0.8, BARRAGE_WINDUP_TICKS, 20f));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 24f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The scan-lock effect plays only when the boss gains a target after having none, so switching
     * between targets stays silent.
     */
    @Override
    public void setTarget(@javax.annotation.Nullable LivingEntity target) {
        LivingEntity prev = getTarget();
        super.setTarget(target);
        if (target != null && prev == null && level() instanceof ServerLevel sl)
            Fx.scanLock(sl, position().add(0, getBbHeight() * 0.85, 0), SoundEvents.BEACON_ACTIVATE, 1.6F, 0.7F);
    }

    /** Barrage — a fan of kinetic bolts aimed at the target; more bolts per health phase. */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Bolts are spawned only on the server; a client call does nothing.
        if (!(level() instanceof ServerLevel sl)) return;
        Vec3 t = target.position().add(0, target.getBbHeight() * 0.5, 0);
        int volleys = 2 + healthPhase;                 // 3 / 4 / 5 by health phase
        // Centres the fan on the aim line. With 3 volleys the spread is -1, giving offsets of -10,
        // 0 and +10 degrees; with 5 volleys it runs from -20 to +20.
        double spread = -(volleys - 1) / 2.0;
        for (int p = 0; p < volleys; p++) {
            KineticProjectile k = new KineticProjectile(AwakenedEntities.KINETIC_CHARGE.get(), this, sl,
                    new ItemStack(Items.FIRE_CHARGE));
            k.configure(6.0F, 2.0F, 2.0F, 0.4F);
            // yRot turns the aim vector around the vertical axis, so the fan spreads horizontally.
            Vec3 aim = t.subtract(k.position()).yRot((float) Math.toRadians((spread + p) * 10.0)); // fan the bolts
            k.shoot(aim.x, aim.y, aim.z, 1.7F, 2.0F);
            Fx.burst(sl, Fx.OPTIC_RED, k.position(), 8, 0.2, 0.05);
            sl.addFreshEntity(k);
        }
        // Resetting the windup makes customServerAiStep rebuild it from zero. Clearing the barrage
        // phase re-enables melee and frees the lock for the other moves.
        barrageWindup = 0;
        if (getPhase() == PHASE_BARRAGE) setPhase(PHASE_NONE);
        Fx.sound(sl, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.3F, 0.7F);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // This override is reached from the server AI tick, so the level can be cast here.
        ServerLevel sl = (ServerLevel) level();
        bossEvent.setProgress(getHealth() / getMaxHealth());
        updateHealthPhase(sl);

        LivingEntity target = getTarget();
        // 400 is 20 squared, matching the ranged goal's 20-block range.
        if (target != null && distanceToSqr(target) <= 400) {
            if (barrageWindup < BARRAGE_WINDUP_TICKS) barrageWindup++;
            // The ready phase is set one tick before the windup is full, so the melee gate opens
            // before the ranged goal's interval expires.
            if (barrageWindup >= BARRAGE_WINDUP_TICKS - 1 && getPhase() == PHASE_NONE) setPhase(PHASE_BARRAGE);
            if (getPhase() == PHASE_BARRAGE && tickCount % 6 == 0) emitPylonCharge(sl);
        } else if (barrageWindup > 0) {
            barrageWindup = 0;
            if (getPhase() == PHASE_BARRAGE) setPhase(PHASE_NONE);
        }

        // Charge, erupt, summon and shockwave run on independent timers.
        if (target != null) {
            double d2 = distanceToSqr(target);

            // After a 12-tick tell the boss leaps. The cooldown restarts only after the leap, and
            // the phase is cleared only if no other move replaced it.
            if (chargeTell > 0) {
                if (--chargeTell <= 0) {
                    ThreatMoves.leapToward(this, target, 1.5, 0.6);   // leaps at the target
                    if (getPhase() == PHASE_CHARGE) setPhase(PHASE_NONE);
                    chargeCooldown = chargeInterval();
                }
            } else if (--chargeCooldown <= 0 && this.onGround() && d2 <= 22 * 22 && d2 >= 6 * 6
                    && getPhase() == PHASE_NONE) {
                setPhase(PHASE_CHARGE);
                chargeTell = CHARGE_TELL_TICKS;
                Fx.sound(sl, position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0F, 0.6F);
                Fx.burst(sl, Fx.OPTIC_RED, position().add(0, getBbHeight() * 0.6, 0), 10, 0.5, 0.04);
            }

            // The marker is redrawn every tell tick at the locked point.
            if (eruptTell > 0) {
                Fx.burst(sl, Fx.OPTIC_RED, eruptCenter.add(0, 0.1, 0), 6, 0.35, 0.01); // lock-on marker
                if (--eruptTell <= 0) {
                    // Damage is 7 plus the health phase, which gives 8, 9 or 10.
                    ThreatMoves.groundErupt(sl, this, eruptCenter, 3.5, 7.0F + healthPhase, 0.55);
                    if (getPhase() == PHASE_ERUPT) setPhase(PHASE_NONE);
                    eruptCooldown = eruptInterval();
                }
            } else if (--eruptCooldown <= 0 && d2 <= 28 * 28 && getPhase() == PHASE_NONE) {
                setPhase(PHASE_ERUPT);
                eruptTell = ERUPT_TELL_TICKS;
                eruptCenter = target.position();     // lock the eruption point
                Fx.sound(sl, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0F, 0.5F);
            }

            // Summon + shockwave.
            if (--summonCooldown <= 0) { summonCooldown = summonInterval(); summonAdds(sl); }
            // The shockwave tell is only checked when no tell is running, so the cooldown pauses
            // during a tell. The tell starts once the cooldown reaches 18, so the wave lands
            // roughly when the full interval has run out.
            if (shockwaveTell <= 0 && --shockwaveCooldown <= SHOCKWAVE_TELL_TICKS && getPhase() == PHASE_NONE) {
                setPhase(PHASE_SHOCKWAVE); shockwaveTell = SHOCKWAVE_TELL_TICKS;
            }
            // The tell is also decremented on the tick it was set, so 18 ticks count that tick.
            if (shockwaveTell > 0 && --shockwaveTell <= 0) {
                shockwaveCooldown = shockwaveInterval();
                if (getPhase() == PHASE_SHOCKWAVE) setPhase(PHASE_NONE);
                shockwave(sl);
            }
        }
    }

    /**
     * Intervals by phase are: summon 240/180/120, shockwave 160/120/80, charge 110/85/60 and erupt
     * 90/70/50. healthPhase never exceeds 3, so the Math.max floors never lower these values.
     */
    private int summonInterval()    { return Math.max(120, SUMMON_INTERVAL - (healthPhase - 1) * 60); }
    private int shockwaveInterval() { return Math.max(70,  SHOCKWAVE_INTERVAL - (healthPhase - 1) * 40); }
    private int chargeInterval()    { return Math.max(60,  CHARGE_INTERVAL - (healthPhase - 1) * 25); }
    private int eruptInterval()     { return Math.max(50,  ERUPT_INTERVAL - (healthPhase - 1) * 20); }

    /**
     * Against 300 max health, phase 2 begins at or below 198 health and phase 3 at or below 99.
     */
    private int phaseForHealth() {
        float frac = getHealth() / getMaxHealth();
        return frac > 0.66f ? 1 : frac > 0.33f ? 2 : 3;
    }

    /**
     * The phase only ever rises, so healing does not undo an escalation.
     */
    private void updateHealthPhase(ServerLevel sl) {
        int target = phaseForHealth();
        if (target > healthPhase) { healthPhase = target; onPhaseEscalate(sl); }
    }

    /**
     * Escalation fires an immediate shockwave with no tell and without touching the phase lock. It
     * then schedules a summon 30 ticks later and restarts the shockwave cooldown at the new,
     * shorter interval.
     */
    private void onPhaseEscalate(ServerLevel sl) {
        Vec3 c = position().add(0, getBbHeight() * 0.6, 0);
        Fx.burst(sl, Fx.OPTIC_RED, c, 40, 1.2, 0.15);
        Fx.burst(sl, ParticleTypes.SONIC_BOOM, c, 1, 0, 0);
        Fx.sound(sl, position(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.6F, 0.7F);
        shockwave(sl);
        summonCooldown = 30;                 // follow-up summon soon after escalating
        shockwaveCooldown = shockwaveInterval();
        boolean last = healthPhase >= 3;
        bossEvent.setName(Component.translatable(last ? "entity.awakened.overseer.desperate" : "entity.awakened.overseer.enraged"));
        if (last) bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
    }

    /**
     * Draws two particle bursts mirrored at ±0.95 on the x axis near the top of the body while the
     * barrage is ready.
     */
    private void emitPylonCharge(ServerLevel sl) {
        Vec3 c = position();
        for (int side = -1; side <= 1; side += 2)
            Fx.burst(sl, Fx.OPTIC_RED, c.add(side * 0.95, getBbHeight() * 0.9, 0), 6, 0.15, 0.02);
    }

    private void summonAdds(ServerLevel sl) {
        // This count includes every Suppressor within 28 blocks, not only ones this boss summoned.
        int alive = sl.getEntitiesOfClass(SuppressorEntity.class, getBoundingBox().inflate(28)).size();
        if (alive >= MAX_ADDS) return;
        // Each call spawns at most one minion. Each spawn lands within ±2 blocks horizontally and
        // 1 block up, targets the boss's target and takes the boss's allegiance.
        int count = 1;
        for (int i = 0; i < count; i++) {
            SuppressorEntity s = new SuppressorEntity(AwakenedEntities.SUPPRESSOR.get(), sl);
            double ox = (getRandom().nextDouble() - 0.5) * 4.0, oz = (getRandom().nextDouble() - 0.5) * 4.0;
            s.moveTo(getX() + ox, getY() + 1.0, getZ() + oz, getRandom().nextFloat() * 360f, 0f);
            s.setTarget(getTarget());
            MinionSupport.inheritAllegiance(this, s);
            sl.addFreshEntity(s);
            Fx.burst(sl, Fx.HAZARD_AMBER, s.position().add(0, 1, 0), 20, 0.4, 0.1);
            Fx.burst(sl, ParticleTypes.SMOKE, s.position().add(0, 1, 0), 18, 0.4, 0.05);
        }
        Fx.sound(sl, position(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.2F, 0.8F);
    }

    private void shockwave(ServerLevel sl) {
        ThreatMoves.shockwave(sl, this, 6.0, 5.0F, 1.2, 0.5);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        ServerLevel sl = (ServerLevel) level();
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            Fx.burst(sl, ParticleTypes.EXPLOSION, target.position().add(0, 0.5, 0), 4, 0.3, 0.05);
            Fx.sound(sl, position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
        return hit;
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_HEARTBEAT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.NETHERITE_BLOCK_HIT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    @Override
    public void onCreditedKill(ServerPlayer killer) {
        AwakenedAttachments.progress(killer).bossDefeated();
        PowerService.syncProgress(killer);
        QuestSystem.onBossDefeated(killer);
    }

    @Override
    public void die(DamageSource source) {
        // Effects and the relic drop run after the base death handling and only on the server.
        super.die(source);
        if (level() instanceof ServerLevel sl) {
            Vec3 c = position().add(0, getBbHeight() * 0.5, 0);
            Fx.burst(sl, ParticleTypes.SCULK_SOUL, c, 40, 1.0, 0.15);
            Fx.burst(sl, ParticleTypes.SOUL, c, 40, 1.2, 0.2);
            RelicDrops.dropSignature(sl, position().add(0, 1, 0), "wardens_eye");
        }
    }

    @Override public boolean isBoss() { return true; }
    @Override public double bonusMastery() { return 120; }
    @Override public double bonusXp() { return 400; }

    /**
     * Players see the boss bar only while their client is tracking this entity.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
}

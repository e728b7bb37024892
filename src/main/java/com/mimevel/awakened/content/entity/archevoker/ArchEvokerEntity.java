package com.mimevel.awakened.content.entity.archevoker;

import com.mimevel.awakened.content.entity.boss.AwakenedBossEntity;
import com.mimevel.awakened.content.entity.boss.BossDefenses;
import com.mimevel.awakened.content.entity.boss.MoveScheduler;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The Arch-Evoker boss.
 */
public final class ArchEvokerEntity extends AwakenedBossEntity implements ArchEvokerActor {

    private static final BossDefenses.Profile DEFENSE_PROFILE =
            new BossDefenses.Profile(40.0D, 30.0F, 4.0D, 100);

    //#region ----- cast tuning (central) -----
    /** Neutral gap, phase 1 (ticks). */
    private static final int GAP_P1 = 26;
    /** Neutral gap, phase 2. */
    private static final int GAP_P2 = 18;
    /** Neutral gap, phase 3. */
    private static final int GAP_P3 = 12;
    /** Kite band (blocks): inside -> hold position, outside -> close in, between -> circle. */
    private static final double RETREAT_BAND = 7.0D;
    /**
     * Beyond 15 blocks the boss closes in, under 7 it stands still facing the target, and between
     * the two it circles.
     */
    private static final double APPROACH_BAND = 15.0D;
    private static final double ORBIT_RADIUS = 11.0D;
    /**
     * kiteToward stops this far from the target, and circling prefers the same distance.
     */
    private static final double PREFERRED_DIST = 11.0D;
    //#endregion

    private final MoveScheduler<ArchEvokerEntity> scheduler = new MoveScheduler<>(this);
    /**
     * A fresh boss waits the phase-1 gap before its first pick.
     */
    private int castCooldown = GAP_P1;

    int vexplodeShotsLeft;
    int vexplodeInterval = 6;

    //#region ----- persona -----
    /** Phase 2 opens when life falls to this fraction. */
    private static final float PHASE2_HP_FRAC = 0.75f;

    private boolean phase2Started;

    /** True while health is at or below the phase-2 fraction. */
    public boolean inPhase2() {
        // With 525 max health this holds at 393.75 or below.
        return getHealth() <= getMaxHealth() * PHASE2_HP_FRAC;
    }

    //#endregion
    //#region ----- construction + combat goals -----
    public ArchEvokerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, Component.translatable("entity.awakened.archevoker"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
        this.xpReward = 70;
        // Keeps the boss from despawning naturally.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 525.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected BossDefenses.Profile defenseProfile() {
        return DEFENSE_PROFILE;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        // Wandering and idle looking only run while there is no target
        goalSelector.addGoal(5, new com.mimevel.awakened.content.entity.ai.GatedGoal(
                new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 0.7D),
                () -> getTarget() == null));
        goalSelector.addGoal(6, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(
                this, net.minecraft.world.entity.player.Player.class, 32.0F));
        goalSelector.addGoal(7, new com.mimevel.awakened.content.entity.ai.GatedGoal(
                new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this),
                () -> getTarget() == null));
        targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        targetSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(
                this, net.minecraft.world.entity.player.Player.class, true));
    }

    /** The wait between a cast finishing and the next one — tightens with the phase. */
    private int neutralGap() {
        // Any phase other than 1 or 2 gets the shortest gap.
        return switch (escalationPhase()) {
            case 1 -> GAP_P1;
            case 2 -> GAP_P2;
            default -> GAP_P3;
        };
    }

    /** The cast brain: picks moves from the kit, otherwise keeps its distance band around the target. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();
        if (deathTime > 0) return; // the death sequence owns it now — no move can be picked mid-collapse
        // Fires once when phase 2 first begins
        if (!phase2Started && inPhase2()) {
            phase2Started = true;
            enterPhase2(level);
        }

        LivingEntity target = getTarget();
        // While a move runs the cooldown is frozen and kiting is skipped; the gap is set on the
        // tick the move ends.
        if (scheduler.isRunning()) {
            scheduler.advance(level, target);
            if (!scheduler.isRunning()) castCooldown = neutralGap();
            return;
        }
        // With no target the cooldown does not count down.
        if (target == null) {
            scheduler.stopCircling();
            return;
        }

        if (castCooldown > 0) castCooldown--;
        // Once at 0, a pick is tried every tick; a null pick falls through to kiting with the
        // cooldown held at 0.
        if (castCooldown <= 0) {
            ArchEvokerMove move = scheduler.pickMove(level, target, ArchEvokerMoves.KIT, onGround());
            if (move != null) {
                scheduler.stopCircling();
                scheduler.start(level, move, target);
                return;
            }
        }

        // The kite: hold a band around the target
        double dist = distanceTo(target);
        if (dist > APPROACH_BAND) {
            scheduler.stopCircling();
            kiteToward(target);
        } else if (dist < RETREAT_BAND) {
            scheduler.stopCircling();
            getNavigation().stop();
            getLookControl().setLookAt(target, 30.0F, 30.0F);
        } else {
            // Circles between 7 and 19 blocks (15 + 4), preferring 11, at 0.90 speed.
            scheduler.tickCircling(target, true, RETREAT_BAND, APPROACH_BAND + 4.0D,
                    PREFERRED_DIST, 0.90D);
        }
    }

    /** Walks to a point at the preferred distance from the target, on the line toward it. */
    private void kiteToward(LivingEntity target) {
        net.minecraft.world.phys.Vec3 toward = target.position().subtract(position());
        // Vectors shorter than 0.01 blocks are not normalized; +Z stands in as the direction.
        net.minecraft.world.phys.Vec3 dir = toward.lengthSqr() < 1.0E-4D
                ? new net.minecraft.world.phys.Vec3(0.0D, 0.0D, 1.0D)
                : toward.normalize();
        // Example: boss at the origin, target at (20, 0, 0) gives a destination of (9, 0, 0), 11
        // blocks short of the target.
        net.minecraft.world.phys.Vec3 dest = target.position().subtract(dir.scale(PREFERRED_DIST));
        getNavigation().moveTo(dest.x, dest.y, dest.z, 0.95D);
        getLookControl().setLookAt(target, 30.0F, 30.0F);
    }

    /** Phase-2 entry: particle burst and sound, interrupts the current move and resets the cooldown. */
    private void enterPhase2(ServerLevel level) {
        com.mimevel.awakened.core.Fx.burst(level, net.minecraft.core.particles.ParticleTypes.WITCH,
                position().add(0.0D, getBbHeight() * 0.6D, 0.0D), 60, 1.4D, 0.2D);
        com.mimevel.awakened.core.Fx.sound(level, position(),
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.6F, 0.7F);
        // The move in progress is dropped, and the 30-tick cooldown keeps a new pick from starting
        // straight after the burst.
        scheduler.interrupt();
        castCooldown = 30;
    }
    //#endregion
    //#region ----- escalation beats -----
    /** Tier 3: burst and sound, red darkened boss bar, interrupt and reset the cooldown. */
    @Override
    protected void onEscalate(ServerLevel level, int newTier) {
        // Only tier 3 and above trigger this beat; lower tiers change nothing here.
        if (newTier < 3) return;
        com.mimevel.awakened.core.Fx.burst(level, net.minecraft.core.particles.ParticleTypes.WITCH,
                position().add(0.0D, getBbHeight() * 0.6D, 0.0D), 55, 1.3D, 0.25D);
        com.mimevel.awakened.core.Fx.sound(level, position(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.6F, 0.5F);
        bossEvent.setColor(BossEvent.BossBarColor.RED);
        // Cleared again in onDeathSequenceStart.
        bossEvent.setDarkenScreen(true);
        scheduler.interrupt();
        castCooldown = 25;
    }
    //#endregion
    //#region ----- death cinematic + loot -----
    @Override
    protected void onDeathSequenceStart() {
        scheduler.interrupt();
        // The darkened screen set at tier 3 must not outlive the fight
        bossEvent.setDarkenScreen(false);
    }

    @Override
    protected int deathDuration() {
        // Death beats at t == 1 and t == 25 have to fall within these 50 ticks.
        return 50; // 2.5s of collapse
    }

    @Override
    protected void deathBeat(ServerLevel level, int t) {
        if (t == 1) {
            com.mimevel.awakened.core.Fx.sound(level, position(),
                    SoundEvents.EVOKER_DEATH, SoundSource.HOSTILE, 1.4F, 0.8F);
        }
        // Halfway through the 50-tick collapse.
        if (t == 25) {
            com.mimevel.awakened.core.Fx.burst(level, net.minecraft.core.particles.ParticleTypes.WITCH,
                    position().add(0.0D, getBbHeight() * 0.5D, 0.0D), 50, 1.2D, 0.25D);
        }
    }

    @Override
    protected void dropCinematicLoot(ServerLevel level) {
        // Used only for the signature drop, one block above the feet.
        net.minecraft.world.phys.Vec3 at = position().add(0.0D, 1.0D, 0.0D);
        bless(spawnAtFeet(level, new net.minecraft.world.item.ItemStack(
                com.mimevel.awakened.content.AwakenedItems.ARCHEVOKER_STAFF.get())));
        bless(com.mimevel.awakened.core.relic.RelicDrops.dropSignature(
                level, at, "fangbinder_sigil"));
        bless(spawnAtFeet(level, new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.TOTEM_OF_UNDYING, 2)));
        // nextInt(3) gives 0 to 2, so 2 to 4 echo shards.
        bless(spawnAtFeet(level, new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.ECHO_SHARD, 2 + getRandom().nextInt(3))));
    }

    /** Drops the stack at the boss's feet. */
    @Nullable
    private net.minecraft.world.entity.item.ItemEntity spawnAtFeet(
            ServerLevel level, net.minecraft.world.item.ItemStack stack) {
        return spawnAtLocation(stack, 0.3F);
    }

    @Override
    public double bonusMastery() {
        return 200.0D;
    }

    @Override
    public double bonusXp() {
        return 650.0D;
    }

    @Override
    public void onCreditedKill(net.minecraft.server.level.ServerPlayer player) {
        // The defeat is recorded before the sync and quest calls run.
        com.mimevel.awakened.core.data.AwakenedAttachments.progress(player).bossDefeated();
        com.mimevel.awakened.core.PowerService.syncProgress(player);
        com.mimevel.awakened.core.quest.QuestSystem.onBossDefeated(player);
    }
    //#endregion
}

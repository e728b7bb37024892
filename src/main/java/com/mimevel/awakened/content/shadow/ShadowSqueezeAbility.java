package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.AbilityGate;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Shadow Squeeze — wraps the aimed target in shadow coils and holds it. Mobs are frozen and pinned
 * above where they were seized; players are levitated, slowed, weakened and blocked from casting
 * through the {@link AbilityGate}. The hold drains stamina every tick and ends when stamina runs
 * out, the target dies or leaves range, or the key is released. While held the target takes magic
 * damage boosted by nearby Shadow Dark. Unlocked at mastery 3.
 */
public final class ShadowSqueezeAbility extends Ability {

    private static final float COST = 10f;           // one-time seize cost
    /** Stamina drained every tick while the coils are held. */
    private static final float HOLD_COST = 0.6f;
    private static final int UNLOCK = 3;
    private static final double RANGE = 16.0;
    /** Maximum distance from the player once seized. */
    private static final double KEEP_RANGE = 22.0;
    /** How far above the seize point a mob is pinned. */
    private static final double LIFT = 1.6;
    private static final float DOT_DIM = 0.6f;   // damage/sec with no darkness
    private static final float DOT_DARK = 2.2f;  // damage/sec at full darkness
    private static final int DOT_INTERVAL = 10;  // ticks between damage applications

    /** Players currently locked in the coils → cannot cast. Read through the {@link AbilityGate} blocker. */
    private static final Set<UUID> SILENCED = ConcurrentHashMap.newKeySet();

    static {
        // Registered once, when the class loads. The blocker covers every player in SILENCED,
        // whoever cast the squeeze on them.
        AbilityGate.register(player -> SILENCED.contains(player.getUUID()));
    }

    /** Live seizure per caster. */
    private final Map<UUID, Squeeze> active = playerState();

    public ShadowSqueezeAbility() {
        super("shadow_squeeze", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Each caster holds at most one target at a time.
        if (active.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        LivingEntity target = AimUtil.aimedLivingEntity(player, RANGE);
        if (target == null) return fail(player, "awakened.shadow.squeeze_no_target");

        ServerLevel level = player.serverLevel();
        // Mobs are pinned at this point above where they were seized.
        Vec3 lockPos = target.position().add(0, LIFT, 0);
        Squeeze squeeze = new Squeeze(target, lockPos);
        // Only mobs go into TickFreeze; stop() releases only non-players, so the two checks must
        // stay in step.
        if (!(target instanceof Player)) TickFreeze.freeze(target);   // players are slowed, not frozen

        active.put(player.getUUID(), squeeze);
        spawnCoils(player, squeeze);
        // Gripping at once lets the effects and pinning land on the seize tick rather than the
        // next one.
        grip(player, squeeze); // serverTick() re-applies it every tick
        ShadowFx.chokeSeize(level, target.position().add(0, target.getBbHeight() * 0.6, 0));
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Squeeze squeeze = active.get(player.getUUID());
        if (squeeze == null) return;

        ServerLevel level = player.serverLevel();
        LivingEntity target = squeeze.target;
        // KEEP_RANGE is looser than the 16-block seize range, so the hold survives some drift. The
        // squared limit is 484.
        if (!target.isAlive() || target.isRemoved() || target.distanceToSqr(player) > KEEP_RANGE * KEEP_RANGE) {
            stop(player);
            return;
        }

        // Holding drains stamina continuously; the coils give up when it runs dry.
        PowerData data = PowerService.data(player);
        long gameTime = level.getGameTime();
        // Regen is held off even with infinite stamina.
        StaminaSystem.suppressRegen(data, gameTime);
        if (!data.infiniteStamina()) {
            // The hold stops before a drain could take stamina below the cost. At 0.6 a tick, 30
            // stamina lasts 50 ticks, which is 2.5 seconds.
            if (data.stamina() < HOLD_COST) { stop(player); return; }
            StaminaSystem.drainSustained(data, gameTime, HOLD_COST);
        }

        grip(player, squeeze);
        ShadowFx.chokeGrip(level, target.position().add(0, target.getBbHeight() * 0.5, 0), target.getBbHeight());

        // Damage the target while held, scaled by the darkness around it.
        squeeze.dotTimer++;
        if (squeeze.dotTimer >= DOT_INTERVAL) {
            squeeze.dotTimer = 0;
            float perSecond = ShadowDark.scaleAt(level, target.position(), DOT_DIM, DOT_DARK);
            // Each pass deals half a second's worth. At full darkness that is 2.2 × 0.5 = 1.1
            // before mastery scaling; with none it is 0.3.
            float dmg = MasteryScaling.scaledDamage(perSecond * (DOT_INTERVAL / 20f), player, balanceKey());
            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.MAGIC), dmg);
        }
        // Syncs every 4 ticks so the client sees stamina falling during the hold.
        if (player.tickCount % 4 == 0) PowerService.sync(player);
    }

    /** Hold the target: zero fall distance, keep it in place, and silence players. */
    private void grip(ServerPlayer player, Squeeze squeeze) {
        LivingEntity target = squeeze.target;
        target.fallDistance = 0f;
        // hurtMarked pushes the changed motion to clients.
        target.hurtMarked = true;
        if (target instanceof ServerPlayer victim) {
            // Short effects re-applied every tick: lifted, near-rooted and weakened for the hold.
            victim.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 8, 1, false, false));
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 250, false, false));
            victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 12, 4, false, false));
            SILENCED.add(victim.getUUID());
        } else {
            // Mobs are held still at the lock point.
            target.setDeltaMovement(0, 0, 0);
            // The mob is snapped back to lockPos every tick, so it hovers LIFT blocks above where
            // it was seized.
            target.setPos(squeeze.lockPos.x, squeeze.lockPos.y, squeeze.lockPos.z);
        }
        // The caster is slowed while holding.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 6, 3, false, false));
        placeCoils(squeeze);
    }

    /** Spawn the coil shape, sized to the target. */
    private void spawnCoils(ServerPlayer player, Squeeze squeeze) {
        LivingEntity target = squeeze.target;
        ShadowShapeEntity coils = new ShadowShapeEntity(AwakenedEntities.SHADOW_SHAPE.get(), player.serverLevel());
        // Lifetime 0: removed explicitly in stop().
        float r = Math.max(0.45f, target.getBbWidth() * 0.62f);
        coils.configure(ShadowShapeEntity.Shape.COILS, r, 0x52307A, 210, 0);
        coils.setHeight(Math.max(0.8f, target.getBbHeight() * 0.95f));
        squeeze.coils = coils;
        // Placing the coils before adding them puts the correct position in the spawn packet.
        placeCoils(squeeze); // start at the target's middle, not the world origin
        player.serverLevel().addFreshEntity(coils);
    }

    /** Pin the coil shape to the target's middle. */
    private void placeCoils(Squeeze squeeze) {
        if (squeeze.coils == null) return;
        LivingEntity target = squeeze.target;
        squeeze.coils.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
    }

    private void stop(ServerPlayer player) {
        Squeeze squeeze = active.remove(player.getUUID());
        if (squeeze == null) return;
        if (squeeze.target instanceof ServerPlayer victim) {
            // Players were silenced, not frozen, so they only need to leave SILENCED.
            SILENCED.remove(victim.getUUID());
        }
        else if (!(squeeze.target instanceof Player)) TickFreeze.release(squeeze.target);
        if (squeeze.coils != null) {
            squeeze.coils.discard();
            squeeze.coils = null;
        }
        if (player.serverLevel() instanceof ServerLevel level) {
            ShadowFx.murk(level, squeeze.target.position().add(0, squeeze.target.getBbHeight() * 0.5, 0), 14, 0.5);
        }
        PowerService.sync(player);
    }

    @Override
    public void onRelease(ServerPlayer player) {
        stop(player);
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Release the target before clearing state.
        stop(player);
        super.clearPlayer(player);
    }

    private static final class Squeeze {
        private final LivingEntity target;
        private final Vec3 lockPos;
        private ShadowShapeEntity coils;
        private int dotTimer;

        private Squeeze(LivingEntity target, Vec3 lockPos) {
            this.target = target;
            this.lockPos = lockPos;
        }
    }
}

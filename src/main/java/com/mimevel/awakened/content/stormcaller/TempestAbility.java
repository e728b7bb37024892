/*
 * Runs a timed storm that follows its caster. Activation stores one TempestState per player. Each
 * server tick then re-centres the state on the player, draws the cloud, and once a second draws
 * the dome and plays thunder. Every STRIKE_INTERVAL ticks it strikes one random living entity in
 * range through StormSupport, and the state is dropped when its countdown reaches zero. serverTick
 * does nothing for a player without a stored state, so a tempest cannot be active without activate
 * having run first.
 */
package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tempest. Raises a storm cloud above the caster that follows them for 6 seconds;
 * every {@code STRIKE_INTERVAL} ticks a bolt strikes a random living entity within
 * {@code AREA_RADIUS}.
 */
public final class TempestAbility extends Ability {

    private static final float COST = 60f;
    private static final int UNLOCK = 9;
    /**
     * 120 ticks, which is six seconds at the usual 20 ticks per second.
     */
    private static final int DURATION_TICKS = 20 * 6;
    private static final int STRIKE_INTERVAL = 14;
    private static final double AREA_RADIUS = 10;
    private static final double CLOUD_HEIGHT = 8; // height of the cloud above the caster.
    private static final float DAMAGE = 7f;
    private static final double STRIKE_RADIUS = 2;

    private final Map<UUID, TempestState> tempests = playerState();

    public TempestAbility() {
        super("tempest", COST, UNLOCK);
    }

    @Override
    public com.mimevel.awakened.core.progression.AbilityScaling scalingInfo() {
        return com.mimevel.awakened.core.progression.AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one tempest per player; a second activation fails instead of resetting the timer.
        if (tempests.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        // The starting centre is only a placeholder, because serverTick overwrites it with the
        // player's position before it is first used.
        tempests.put(player.getUUID(), new TempestState(DURATION_TICKS, player.position()));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 1f, 0.8f);
        PowerService.playAnimation(player, "tempest");
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        TempestState tempest = tempests.get(player.getUUID());
        if (tempest == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // The storm travels with the caster, hovering a fixed height above them.
        tempest.center = player.position();
        Vec3 cloud = tempest.center.add(0, CLOUD_HEIGHT, 0);
        // Storm cloud — dark smoke with a crown of sparks.
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, cloud, 12, 5, 0.01);
        Fx.burst(level, ParticleTypes.ELECTRIC_SPARK, cloud, 4, 4, 0.03);
        if (player.tickCount % 20 == 0) {
            // Once a second: the zone's dome and a rumble of thunder.
            StormFx.stormDome(level, tempest.center, AREA_RADIUS, CLOUD_HEIGHT);
            Fx.sound(level, tempest.center, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.4f, 1.2f);
        }
        // The cooldown starts at 14 and is decremented before the test, so the first strike lands
        // on tick 14 and the next on tick 28. Over 120 ticks that gives 8 strikes (ticks 14
        // through 112). The reset below runs even when no victim was found, so an empty area
        // simply waits another full interval.
        if (--tempest.strikeCooldown <= 0) {
            LivingEntity victim = randomEnemy(level, player, tempest.center);
            if (victim != null) {
                // The strike is centred on the chosen victim but uses a 2-block radius, so
                // bystanders near it are hit as well. Mastery is awarded once per strike, however
                // many entities it hit.
                int hits = StormSupport.strike(level, player, victim.position(),
                        MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()), STRIKE_RADIUS);
                if (hits > 0) {
                    MasterySystem.award(player, MasteryReason.HIT);
                }
            }
            tempest.strikeCooldown = STRIKE_INTERVAL;
        }
        // The countdown runs after the strike check, so the final tick still draws the cloud and
        // may strike before the state is removed.
        if (--tempest.ticksLeft <= 0) {
            tempests.remove(player.getUUID());
        }
    }

    /**
     * Candidates come from a cube 10 blocks out on each axis, not a sphere, and include any living
     * entity except the caster. The method returns null when the cube is empty, so no strike is
     * attempted.
     */
    private static LivingEntity randomEnemy(ServerLevel level, ServerPlayer player, Vec3 center) {
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(AREA_RADIUS), e -> e != player && e.isAlive());
        return foes.isEmpty() ? null : foes.get(player.getRandom().nextInt(foes.size()));
    }

    private static final class TempestState {
        private int ticksLeft;
        private int strikeCooldown = STRIKE_INTERVAL;
        private Vec3 center;

        private TempestState(int ticksLeft, Vec3 center) {
            this.ticksLeft = ticksLeft;
            this.center = center;
        }
    }
}

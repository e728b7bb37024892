/*
 * Runs an earth ability with three modes chosen in activate: sneaking on the ground launches the
 * caster upward, aiming at a grounded creature damages and launches it, and otherwise a
 * short-lived stone pillar rises where the look ray meets a block. Both launch modes store an
 * Erupt in a per-player list. serverTick then pushes each rider upward for the first ticks, draws
 * column and crack effects, and drops entries once they expire. onSecondaryAction reads the same
 * list to let a self-launched player vault forward once.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class UpheaveAbility extends Ability {

    private static final double RANGE = 18;
    private static final float DAMAGE = 6f;
    private static final double FOE_LAUNCH = 1.35;
    private static final double SELF_LAUNCH = 1.25;
    private static final double RIDE_VY = 0.80;
    private static final int PUSH_TICKS = 5;
    private static final int ERUPT_TICKS = 16;
    private static final int SELF_RIDE_MAX_TICKS = 100;
    private static final int CRACK_TICK = 3;
    private static final float PILLAR_WIDTH = 1.0f;
    private static final float PILLAR_HEIGHT = 3.0f;
    private static final int PILLAR_LIFE = 50;
    private static final float LAUNCH_PILLAR_W = 1.2f;
    private static final float LAUNCH_PILLAR_H = 3.6f;
    private static final int LAUNCH_PILLAR_LIFE = 28;
    private static final double VAULT_FORWARD = 0.95;
    private static final double VAULT_UP = 0.50;

    /**
     * Active launches per player UUID, filled by add and drained by serverTick.
     */
    private final Map<UUID, List<Erupt>> erupts = playerState();

    public UpheaveAbility() { super("upheave", 20, 3); }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of()
                .damage(DAMAGE)
                .range(RANGE)
                .build();
    }

    @Override protected boolean cancelsOnDimensionChange() { return true; }
    @Override public boolean requiresFootingWhenRealistic() { return true; }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Mastery-scaled power is clamped to 1.0..2.5; a scaled value of 3.0 becomes 2.5, giving a
        // self-launch speed of 1.25 * 2.5 = 3.125.
        double power = Math.min(2.5, Math.max(1.0, MasteryScaling.scaled(1.0f, player)));
        double range = MasteryScaling.scaled((float) RANGE, player);

        if (player.isShiftKeyDown()) {
            if (!player.onGround()) return fail(player, "ability.awakened.upheave.airborne");
            EarthMaterial mat = EarthMaterial.under(player);
            Vec3 feet = groundBelow(player);
            Vec3 v = player.getDeltaMovement();
            // Keeps 30% of horizontal momentum and replaces vertical speed with the launch speed.
            player.setDeltaMovement(v.x * 0.3, SELF_LAUNCH * power, v.z * 0.3);
            player.hurtMarked = true;
            player.resetFallDistance();
            spawnLaunchPillar(level, feet, mat, player.getYRot());
            // A null target marks a self-launch, which serverTick treats as the caster riding.
            add(player, new Erupt(null, feet, power, mat));
            EarthFx.upheave(level, feet, mat);
            return true;
        }

        LivingEntity foe = AimUtil.aimedLivingSoft(player, range, 12.0,
                e -> e != player && e.onGround());
        if (foe != null) {
            EarthMaterial foeMat = EarthMaterial.under(foe);
            Vec3 base = foe.position();
            boolean dealt = Dmg.hurt(foe, level, Dmg.by(player, DamageTypes.FALLING_BLOCK),
                    MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()));
            Vec3 v = foe.getDeltaMovement();
            double lift = FOE_LAUNCH * power * foeMat.liftFactor();
            // Math.max keeps the foe's current upward speed if it already exceeds the lift.
            foe.setDeltaMovement(v.x * 0.2, Math.max(v.y, lift), v.z * 0.2);
            foe.hurtMarked = true;
            foe.resetFallDistance();
            foeMat.stagger(foe);
            spawnLaunchPillar(level, base, foeMat, foe.getYRot());
            add(player, new Erupt(foe, base, power, foeMat));
            EarthFx.upheave(level, base, foeMat);
            // Mastery is awarded only when the damage actually landed.
            if (dealt) MasterySystem.award(player, MasteryReason.HIT);
            return true;
        }

        EarthMaterial mat = EarthMaterial.under(player);
        Block block = mat.state().getBlock();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The ray stops on collision shapes and ignores fluids, so it passes through water.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return fail(player, "ability.awakened.upheave.no_ground");
        Vec3 ground = hit.getLocation();

        // The pillar uses the block under the player, not the block that was hit.
        StoneConstructEntity.spawn(level, ground, block, PILLAR_WIDTH, PILLAR_HEIGHT, PILLAR_LIFE, player.getYRot());
        EarthFx.upheave(level, ground, mat);
        return true;
    }

    private static void spawnLaunchPillar(ServerLevel level, Vec3 feet, EarthMaterial mat, float yaw) {
        StoneConstructEntity.spawn(level, feet, mat.state().getBlock(),
                LAUNCH_PILLAR_W, LAUNCH_PILLAR_H, LAUNCH_PILLAR_LIFE, yaw, false);
    }

    private static Vec3 groundBelow(ServerPlayer player) {
        int gy = player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                player.getBlockX(), player.getBlockZ());
        // Taking the lower of the heightmap top and the player's Y keeps the base at the feet
        // under a roof: roof at 80, player at 64 gives 64.
        return new Vec3(player.getX(), Math.min(gy, player.getY()), player.getZ());
    }

    @Override
    public void serverTick(ServerPlayer player) {
        var list = erupts.get(player.getUUID());
        if (list == null || list.isEmpty()) return;
        ServerLevel level = player.serverLevel();

        var it = list.iterator();
        while (it.hasNext()) {
            Erupt e = it.next();
            boolean self = e.target == null;
            LivingEntity rider = self ? player : e.target;
            // Entries whose rider is gone or dead are dropped without further effects.
            if (rider == null || !rider.isAlive()) { it.remove(); continue; }

            // During ages 0 to 4 the rider is pushed up at least RIDE_VY * power each tick (0.8 at
            // power 1.0), with horizontal speed damped.
            if (e.age < PUSH_TICKS) {
                Vec3 v = rider.getDeltaMovement();
                rider.setDeltaMovement(v.x * 0.6, Math.max(v.y, RIDE_VY * e.power), v.z * 0.6);
                rider.hurtMarked = true;
            }
            // Resetting fall distance every tick of a self-ride means landing deals no fall
            // damage.
            if (self) player.resetFallDistance();
            // Column effects run for ages 0 to 16 inclusive, and the crack fires once at age 3.
            if (e.age <= ERUPT_TICKS) {
                EarthFx.upheaveColumn(level, e.base, rider.getY() + rider.getBbHeight() * 0.5, e.mat, e.age);
                if (e.age == CRACK_TICK) {
                    EarthFx.upheaveCrack(level, new Vec3(rider.getX(),
                            rider.getY() + rider.getBbHeight(), rider.getZ()), e.mat);
                }
            }
            // Age rises before the done check, so a foe entry is removed after its age-16 tick, 17
            // ticks in all.
            e.age++;
            // A self-launch lasts until the player lands again, capped at SELF_RIDE_MAX_TICKS.
            boolean done = self
                    ? (e.age > ERUPT_TICKS && player.onGround()) || e.age > SELF_RIDE_MAX_TICKS
                    : e.age > ERUPT_TICKS;
            if (done) it.remove();
        }
        // Dropping the empty list stops the map from keeping keys for idle players.
        if (list.isEmpty()) erupts.remove(player.getUUID());
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Action 5 vaults the player forward off their own launch pillar, once per launch.
        if (action != 5) return;
        var list = erupts.get(player.getUUID());
        if (list == null) return;
        for (Erupt e : list) {
            // Only self-launches that have not vaulted qualify, and only the first such entry is
            // used.
            if (e.target != null || e.vaulted) continue;
            Vec3 look = player.getLookAngle();
            Vec3 lead = new Vec3(look.x, 0.0, look.z);
            // Looking straight up or down leaves almost no horizontal direction, so +Z is used
            // instead.
            lead = lead.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : lead.normalize();
            player.setDeltaMovement(lead.x * VAULT_FORWARD, VAULT_UP, lead.z * VAULT_FORWARD);
            player.hurtMarked = true;
            player.resetFallDistance();
            EarthFx.upheaveCrack(player.serverLevel(),
                    player.position().add(0, player.getBbHeight() * 0.5, 0), e.mat);
            e.vaulted = true;
            return;
        }
    }

    private void add(ServerPlayer player, Erupt e) {
        // The list is created on first use for each player.
        erupts.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(e);
    }

    /**
     * One launch in progress; a null target means the caster is the rider.
     */
    private static final class Erupt {
        private final LivingEntity target;
        private final Vec3 base;
        private final double power;
        private final EarthMaterial mat;
        /**
         * Ticks since launch, advanced only by serverTick.
         */
        private int age;
        /**
         * Set by onSecondaryAction so each launch allows one vault.
         */
        private boolean vaulted;

        private Erupt(LivingEntity target, Vec3 base, double power, EarthMaterial mat) {
            this.target = target; this.base = base; this.power = power; this.mat = mat;
        }
    }
}

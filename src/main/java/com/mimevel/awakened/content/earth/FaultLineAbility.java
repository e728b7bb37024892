/*
 * Sends a ground-hugging line of stone spikes out along the caster's flat look direction, one step
 * per server tick, knocking up each enemy it reaches. activate stores one Wave per player UUID,
 * replacing any earlier one, and serverTick moves that wave's front forward until its
 * mastery-scaled step count runs out. A wave cast while sneaking is steered: each tick its
 * direction bends toward the player's current look. A secondary action can detonate it into a ring
 * of spikes, which also ends it. The client is sent a FaultSteerPayload when a steered wave
 * starts, and again on every path that ends or discards one.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.net.FaultSteerPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 断层线: 沿施法者的水平视线方向放出一道逐 tick 前进的断面, 前锋处升起岩石尖峰,
 * 经过的敌人受到伤害并被顶飞。
 *
 * <p>施放时潜行(Shift)则为转向波: 断面方向逐 tick 向玩家视线收敛, 并可通过副动作在前锋处引爆,
 * 升起一圈尖峰并炸飞周围敌人。
 */
public final class FaultLineAbility extends Ability {

    /**
     * Damage for each enemy the front reaches, before mastery scaling; scalingInfo reports this
     * base value too.
     */
    private static final float DAMAGE = 9.0f;
    private static final float KNOCK_UP_BASE = 0.7f;
    /**
     * Horizontal speed added along the wave direction on a hit, on top of the target's existing
     * motion.
     */
    private static final float KNOCK_BACK = 0.5f;

    /** 前锋每 tick 前进的距离(格)。 */
    private static final double STEP = 1.1;
    /** 始端离施法者的前伸(格), 让断面从脚前开出。 */
    private static final double START_OFFSET = 1.0;
    /** 基础前进次数 (随熟练度缩放)。 */
    private static final int STEPS = 12;
    /** 转向波每 tick 收敛到视线方向的比例。 */
    private static final double STEER_RATE = 0.35;

    private static final double SPIKE_W = 1.0;
    /**
     * Base main-spike height; serverTick adds a random 0 to 1, so spikes are 1.7 to 2.7 blocks
     * tall.
     */
    private static final double SPIKE_H = 1.7;
    private static final int SPIKE_LIFE = 22;
    /**
     * Horizontal half-width of the hit box around the front; its vertical half-height is fixed at
     * 2.0.
     */
    private static final double HIT_RADIUS = 1.6;
    /** 引爆时的尖峰圈。 */
    private static final int CROWN_SPIKES = 8;
    /**
     * Spikes stand on this circle, while the crown's hit box reaches one block further, to 3.6
     * horizontally.
     */
    private static final double CROWN_RADIUS = 2.6;
    private static final double CROWN_H = 2.6;
    private static final int CROWN_LIFE = 30;
    private static final float CROWN_DAMAGE = 12.0f;
    private static final float CROWN_UP = 0.85f;
    private static final double CROWN_BACK = 0.7;

    /** 一道在途的断面: 沿 dir 逐格向前铺设尖峰, 可被 Shift 转向或引爆。 */
    private static final class Wave {
        final Vec3 origin;
        Vec3 dir;          // 归一化水平朝向, 转向时收敛
        Vec3 front;        // 当前前锋位置(断面端点, 引爆点)
        final EarthMaterial mat;
        final int steps;
        final boolean steered;
        /**
         * UUIDs already damaged by this wave; each step of 1.1 is shorter than the 3.2-wide hit
         * box, so consecutive boxes overlap and need this set.
         */
        final Set<UUID> hit = new HashSet<>();
        /**
         * Ticks taken so far; compared against steps to end the wave.
         */
        int step;

        Wave(Vec3 origin, Vec3 dir, EarthMaterial mat, int steps, boolean steered) {
            this.origin = origin;
            this.dir = dir;
            this.front = origin;
            this.mat = mat;
            this.steps = steps;
            this.steered = steered;
        }
    }

    /**
     * At most one wave per player, since a new cast overwrites the entry.
     */
    private final Map<UUID, Wave> waves = playerState();

    public FaultLineAbility() {
        super("fault_line", 28.0f, 5);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean requiresFootingWhenRealistic() {
        return true;
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 dir = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal part, so +Z is used rather than
        // normalizing a near-zero vector.
        dir = dir.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : dir.normalize();

        EarthMaterial mat = EarthMaterial.under(player);
        int steps = Math.round(MasteryScaling.scaled(STEPS, player));
        boolean steered = player.isShiftKeyDown();
        // Starts one block ahead at the player's feet height; each tick replaces Y with the ground
        // height.
        Vec3 origin = player.position().add(dir.x * START_OFFSET, 0, dir.z * START_OFFSET);
        Wave prev = waves.put(player.getUUID(), new Wave(origin, dir, mat, steps, steered));
        // 覆写了一道在途的转向波时, 收回客户端的转向状态。
        if (prev != null && prev.steered && !steered) setSteerClient(player, false);
        if (steered) setSteerClient(player, true);

        EarthFx.faultStomp(player.serverLevel(), player.position(), mat);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Wave w = waves.get(player.getUUID());
        if (w == null) return;
        ServerLevel level = player.serverLevel();
        // Pre-increment: with steps 12, calls 1 to 12 each advance the front and the 13th removes
        // the wave.
        if (++w.step > w.steps) {
            endWave(player, w);
            return;
        }

        // 转向波把断面方向转向追着视线 —— 只改方向。
        if (w.steered) steerToward(player, w);

        // 沿 dir 前进一格, 落到新地表。
        Vec3 prev = w.front;
        double fx = prev.x + w.dir.x * STEP;
        double fz = prev.z + w.dir.z * STEP;
        // Y comes from the heightmap of the floored column, so the front climbs and drops with the
        // terrain.
        Vec3 front = new Vec3(fx, groundY(level, fx, fz), fz);
        w.front = front;
        Block block = w.mat.state().getBlock();

        // 龟裂特效: 从上一个前锋位置到新前锋位置。
        EarthFx.faultTear(level, prev, front, w.mat);

        // 前锋处的主尖峰。
        double hMain = SPIKE_H + level.random.nextDouble() * 1.0;
        StoneConstructEntity.spawn(level, front, block, (float) SPIKE_W, (float) hMain, SPIKE_LIFE,
                level.random.nextFloat() * 90f);
        // 尖峰特效, 以及主尖峰两侧的较小碎石尖片。
        EarthFx.faultSpike(level, front, w.mat);
        // dir turned 90 degrees in the horizontal plane; for dir (0,0,1) side is (-1,0,0), and s =
        // -1 and +1 put one shard on each side, 0.5 to 0.9 blocks out.
        Vec3 side = new Vec3(-w.dir.z, 0, w.dir.x);
        for (int s = -1; s <= 1; s += 2) {
            double off = 0.5 + level.random.nextDouble() * 0.4;
            double px = fx + side.x * off * s;
            double pz = fz + side.z * off * s;
            double hShard = SPIKE_H * 0.5 + level.random.nextDouble() * 0.7;
            StoneConstructEntity.spawn(level, new Vec3(px, groundY(level, px, pz), pz), block,
                    (float) (SPIKE_W * (0.5 + level.random.nextDouble() * 0.4)), (float) hShard, SPIKE_LIFE,
                    level.random.nextFloat() * 90f, false);
        }

        // 前锋伤害: 每道断面中每名敌人只中一次, 顶飞。
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(front, front).inflate(HIT_RADIUS, 2.0, HIT_RADIUS),
                other -> other != player && other.isAlive())) {
            // add returns false for an entity already hit by this wave, so it takes no second
            // damage or knock-up.
            if (!w.hit.add(e.getUUID())) continue;
            boolean dealt = Dmg.hurt(e, level, Dmg.by(player, DamageTypes.FALLING_BLOCK),
                    MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()));
            // An entity already rising faster keeps its own vertical speed; otherwise it gets 0.7
            // times the material's lift factor.
            double up = Math.max(e.getDeltaMovement().y, KNOCK_UP_BASE * w.mat.liftFactor());
            e.setDeltaMovement(e.getDeltaMovement().x + w.dir.x * KNOCK_BACK, up,
                    e.getDeltaMovement().z + w.dir.z * KNOCK_BACK);
            // Marks the entity so its changed velocity is sent to clients.
            e.hurtMarked = true;
            w.mat.stagger(e);
            // Knockback applies even if damage was refused, but mastery is only awarded when
            // damage landed.
            if (dealt) MasterySystem.award(player, MasteryReason.HIT);
        }
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Only action code 6 is handled here.
        if (action != 6) return;
        Wave w = waves.get(player.getUUID());
        if (w == null || !w.steered) return; // 本为直走, 无转向波可引爆
        detonate(player, w);
        endWave(player, w);
    }

    /** 引爆: 在前锋爆出一圈岩石尖峰, 并炸飞近身敌人。 */
    private void detonate(ServerPlayer player, Wave w) {
        ServerLevel level = player.serverLevel();
        // Ground is looked up again because a wave detonated before its first tick still has its
        // front at the player's feet height.
        Vec3 c = new Vec3(w.front.x, groundY(level, w.front.x, w.front.z), w.front.z);
        Block block = w.mat.state().getBlock();
        for (int i = 0; i < CROWN_SPIKES; i++) {
            // Angles step by 2π/8, i.e. 45 degrees, giving eight evenly spaced spikes.
            double a = Math.PI * 2.0 * i / CROWN_SPIKES;
            double px = c.x + Math.cos(a) * CROWN_RADIUS;
            double pz = c.z + Math.sin(a) * CROWN_RADIUS;
            double h = CROWN_H + level.random.nextDouble() * 0.8;
            StoneConstructEntity.spawn(level, new Vec3(px, groundY(level, px, pz), pz), block, 1.0f, (float) h,
                    CROWN_LIFE, level.random.nextFloat() * 90f);
        }
        EarthFx.faultCrown(level, c, w.mat);
        // No hit set here: every entity in the box is struck once by the crown, even if the wave
        // already hit it.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(CROWN_RADIUS + 1.0, 2.5, CROWN_RADIUS + 1.0),
                other -> other != player && other.isAlive())) {
            boolean dealt = Dmg.hurt(e, level, Dmg.by(player, DamageTypes.FALLING_BLOCK),
                    MasteryScaling.scaledDamage(CROWN_DAMAGE, player, balanceKey()));
            Vec3 away = e.position().subtract(c);
            // An entity standing on the centre is pushed along the wave direction instead.
            away = away.lengthSqr() > 1.0e-4 ? away.normalize() : w.dir;
            double up = Math.max(e.getDeltaMovement().y, CROWN_UP * w.mat.liftFactor());
            // Horizontal motion is replaced, not added to as in the tick hit, so targets fly
            // straight out from the centre.
            e.setDeltaMovement(away.x * CROWN_BACK, up, away.z * CROWN_BACK);
            e.hurtMarked = true;
            w.mat.stagger(e);
            if (dealt) MasterySystem.award(player, MasteryReason.HIT);
        }
    }

    /** 把断面方向向玩家当前视线方向收敛。 */
    private static void steerToward(ServerPlayer player, Wave w) {
        Vec3 look = player.getLookAngle();
        Vec3 want = new Vec3(look.x, 0, look.z);
        if (want.lengthSqr() < 1.0e-4) return;
        want = want.normalize();
        // Linear blend then renormalize: dir (0,0,1) toward want (1,0,0) gives (0.35,0,0.65),
        // about (0.47,0,0.88). A look exactly opposite gives 0.3·dir, so the wave does not turn.
        Vec3 bent = w.dir.add(want.subtract(w.dir).scale(STEER_RATE));
        if (bent.lengthSqr() > 1.0e-4) w.dir = bent.normalize();
    }

    private void endWave(ServerPlayer player, Wave w) {
        waves.remove(player.getUUID());
        // Only steered waves ever told the client they were live, so only they need the off
        // message.
        if (w.steered) setSteerClient(player, false);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        Wave w = waves.get(player.getUUID());
        // Sent before super.clearPlayer, while the wave can still be read to see whether it was
        // steered.
        if (w != null && w.steered) setSteerClient(player, false);
        super.clearPlayer(player);
    }

    /** 通知客户端转向波是否在途。 */
    private static void setSteerClient(ServerPlayer player, boolean live) {
        PacketDistributor.sendToPlayer(player, new FaultSteerPayload(live));
    }

    private static double groundY(ServerLevel level, double x, double z) {
        // Takes the floored block column and returns the height of its top motion-blocking,
        // non-leaf surface.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
    }
}

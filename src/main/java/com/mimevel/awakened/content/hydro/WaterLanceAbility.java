package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Brightness;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Water lance: hold to form a lance of water at the shoulder and charge it; release
 * (or reach full charge) to hurl it. The lance is a set of BlockDisplays oriented
 * along the look while charging and along the flight path once thrown.
 *
 * Water, stamina, damage, pierce, knockback and speed all scale with the charge. The
 * cast checks {@link Hydro#resolve} first: in the Nether the water evaporates and
 * nothing is cast, and without a usable source no charge starts.
 *
 * With a locked target ({@link AimUtil#aimedLivingEntity}) the throw aims above it to
 * make up for the drop over the flight time; otherwise it follows the look. Each tick
 * a flying lance clips from its last position to its new one (passing through leaves),
 * damages every living body it crosses, and on hitting a block stops there and
 * lingers briefly before vanishing. Stamina is paid on release, not through
 * {@link #staminaCost}.
 */
public final class WaterLanceAbility extends Ability {

    /**
     * At 20 ticks per second. charge = ticks / 40, so holding 20 ticks gives 0.5.
     */
    private static final int MAX_CHARGE_TICKS = 40;          // 2s to full

    /**
     * Used both as the target-lock search distance and as each lance's travel budget in blocks.
     */
    private static final double RANGE = 200.0;

    private static final double SPEED_BASE = 1.9;             // bullet-like muzzle speed
    /**
     * The mastery multiplier on muzzle speed is clamped to [1, 2.2].
     */
    private static final double SPEED_AP_CAP = 2.2;

    private static final double TIP_Z = 2.23;                // distance along +Z from the grip to the tip
    /**
     * Once a player has more than this many lances in flight, the oldest is discarded.
     */
    private static final int MAX_FLIGHT = 6;
    private static final int LINGER_TICKS = 16;                // hold the wedged shaft before it vanishes on an impact
    /**
     * Per-tick downward pull at charge 0. It lerps to GRAVITY_FULL at full charge, so charged
     * shots fly flatter.
     */
    private static final double GRAVITY_TAP = 0.030;
    private static final double GRAVITY_FULL = 0.007;
    private static final double DRAG = 0.995;                  // per-tick speed multiplier (air resistance)
    private static final double SPEED_CHARGE_BONUS = 0.9;

    /** One spear part: centre at {@code cz} on the +Z body axis with box size {@code sx,sy,sz}, optional roll {@code spin}, and block. */
    private record PartSpec(float cz, float sx, float sy, float sz, float spin, Block block) {}

    /** The lance's parts, laid out along the +Z body axis from the grip. */
    private static final PartSpec[] LANCE_PARTS = {
            new PartSpec(0.12f, 0.16f, 0.16f, 0.34f, 0f,  Blocks.DARK_PRISMARINE),
            new PartSpec(0.95f, 0.10f, 0.10f, 1.50f, 0f,  Blocks.BLUE_ICE),
            new PartSpec(0.55f, 0.36f, 0.36f, 0.07f, 45f, Blocks.PRISMARINE),
            new PartSpec(1.85f, 0.18f, 0.18f, 0.36f, 45f, Blocks.PACKED_ICE),
            new PartSpec(2.12f, 0.09f, 0.09f, 0.24f, 45f, Blocks.DIAMOND_BLOCK)
    };

    /**
     * Water, stamina and damage each lerp from the TAP value at charge 0 to the FULL value at 1.
     * At charge 0.5 a throw costs 0.875 water and 6 stamina and deals 18.5 base damage.
     */
    private static final float WATER_TAP = 0.25f;
    private static final float WATER_FULL = 1.5f;
    private static final float STAMINA_TAP = 3f;
    private static final float STAMINA_FULL = 9f;
    private static final float DAMAGE_TAP = 9f;
    private static final float DAMAGE_FULL = 28f;

    private final Map<UUID, Charge> charging = activeState();
    private final Map<UUID, List<Lance>> flying = playerState();

    public WaterLanceAbility() { super("water_lance", 3f, 0); }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of()
                .boostsDamage().build();
    }

    @Override
    public float staminaCost(ServerPlayer player) { return 0f; }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one lance may be charging per player at a time.
        if (charging.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        // without usable water the charge doesn't start
        Hydro.Source src = Hydro.resolve(player);
        if (src == Hydro.Source.NETHER) {   // the water boils away; nothing is cast
            Hydro.evaporate(player.serverLevel(), AimUtil.handPosition(player));
            HydroFeedback.nether(player);
            return false;
        }
        if (!src.usable()) { HydroFeedback.dry(player); return false; }
        // form the lance at the main-arm shoulder, pointing along the look
        Vec3 look = player.getLookAngle();
        List<Part> parts = buildLanceParts(player.serverLevel(), lookRotation(look), chargeHead(player, 0f), look);
        charging.put(player.getUUID(), new Charge(parts));
        Hydro.showDraw(player, shoulderPoint(player));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.PLAYERS, 0.5f, 1.4f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (charging.containsKey(player.getUUID())) tickCharge(player);
        // Runs whether or not a charge is held, so thrown lances keep moving while the next one
        // charges.
        tickFlight(player);
    }

    private void tickCharge(ServerPlayer player) {
        Charge c = charging.get(player.getUUID());
        if (c == null) return;
        // Capped at 40, although reaching 40 fires and removes the charge on that same tick.
        c.ticks = Math.min(MAX_CHARGE_TICKS, c.ticks + 1);
        float charge = c.ticks / (float) MAX_CHARGE_TICKS;
        // tip drawn back toward the grip as it charges, re-oriented to the look
        Vec3 look = player.getLookAngle();
        orientParts(c.parts, lookRotation(look), chargeHead(player, charge), look);
        // no water is drawn for the whole charge — it's held and spent on release
        if (c.ticks >= MAX_CHARGE_TICKS) {
            // Removed before firing, so the later onRelease finds nothing and cannot throw a
            // second lance.
            charging.remove(player.getUUID());
            fire(player, 1f, c.parts);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        Charge c = charging.remove(player.getUUID());
        // Releasing before the first tick gives charge 0, the weakest tap shot.
        if (c != null) fire(player, c.ticks / (float) MAX_CHARGE_TICKS, c.parts);
    }

    @Override
    protected boolean cancelsOnDimensionChange() { return true; }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // discard live lance displays so they don't linger
        List<Lance> fl = flying.get(player.getUUID());
        if (fl != null) for (Lance l : fl) l.discard();
        Charge c = charging.get(player.getUUID());
        if (c != null) discardParts(c.parts);
        super.clearPlayer(player);
    }

    private void fire(ServerPlayer player, float charge, List<Part> heldParts) {
        // check stamina first, then water; either one missing drops the held lance
        float stamCost = lerp(STAMINA_TAP, STAMINA_FULL, charge);
        // This only checks affordability. Stamina is spent after the water draw succeeds, so a dry
        // cast costs no stamina.
        if (!Hydro.canAffordStamina(player, stamCost)) { HydroFeedback.tired(player); discardParts(heldParts); return; }
        Vec3 eye = player.getEyePosition();
        // a charged shot is a bullet: speed climbs with charge, the drop tapers away
        double muzzle = SPEED_BASE * (1.0 + charge * SPEED_CHARGE_BONUS)
                * Math.min(SPEED_AP_CAP, Math.max(1f, MasteryScaling.scaled(1f, player)));
        double gravity = GRAVITY_TAP + (GRAVITY_FULL - GRAVITY_TAP) * charge;
        // with a locked target, aim above it by the drop over the horizontal flight time;
        // otherwise follow the look
        LivingEntity lockMob = AimUtil.aimedLivingEntity(player, RANGE);
        Vec3 dir;
        if (lockMob != null) {
            Vec3 tc = lockMob.position().add(0, lockMob.getBbHeight() * 0.5, 0);
            double flatD = Math.sqrt((tc.x - eye.x) * (tc.x - eye.x) + (tc.z - eye.z) * (tc.z - eye.z));
            // The drop estimate ignores drag. At 20 blocks and 2.755 speed, t ≈ 7.26 ticks; with
            // gravity 0.0185 the aim rises 0.5 × 0.0185 × 7.26² ≈ 0.49 blocks.
            double tFlat = flatD / Math.max(0.1, muzzle);
            dir = tc.add(0, 0.5 * gravity * tFlat * tFlat, 0).subtract(eye).normalize();
        } else {
            dir = player.getLookAngle();
        }
        Hydro.Draw draw = Hydro.spendWater(player, lerp(WATER_TAP, WATER_FULL, charge));
        // No dry message is shown when the draw reports the NETHER source.
        if (!draw.ok()) { if (draw.source() != Hydro.Source.NETHER) HydroFeedback.dry(player); discardParts(heldParts); return; }
        Hydro.spendStamina(player, stamCost);
        // The cast truncates, so charge 0.5 gives 2 and charge 1.0 gives 4.
        int pierce = 1 + (int) (charge * 3);                     // up to 4 at full charge
        float dmg = MasteryScaling.scaledDamage(lerp(DAMAGE_TAP, DAMAGE_FULL, charge), player, balanceKey());
        double knock = 0.3 + charge * 0.4;
        // launch the lance along the cast direction, offset toward the shooting hand side
        double yawRad = Math.toRadians(player.getYRot());
        // Horizontal unit vector to the player's right for the current yaw. At yaw 0 the player
        // faces +Z and right is -X.
        Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        Vec3 handOff = right.scale(0.42 * side).add(0, -0.25, 0);
        // reuse the held form when we put it into flight (no pop); build a fresh one otherwise
        List<Part> parts = heldParts != null ? heldParts
                : buildLanceParts(player.serverLevel(), lookRotation(dir), eye.add(handOff), dir);
        orientParts(parts, lookRotation(dir), eye.add(handOff), dir);
        List<Lance> list = flying.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        // Flight starts at the eye. handOff only shifts the displays, so hits are traced along the
        // eye line.
        list.add(new Lance(eye, dir.scale(muzzle), RANGE, pierce, dmg, knock, gravity, handOff, parts));
        while (list.size() > MAX_FLIGHT) list.remove(0).discard();
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.7f, 1.2f - charge * 0.4f);
        PowerService.sync(player);
    }

    // ----------------------------------------------------------------- flight

    private void tickFlight(ServerPlayer player) {
        List<Lance> list = flying.get(player.getUUID());
        if (list == null || list.isEmpty()) return;
        ServerLevel level = player.serverLevel();
        // advance returns false only after it has already discarded the lance's displays.
        list.removeIf(l -> !l.advance(player, level));
        if (list.isEmpty()) flying.remove(player.getUUID());
    }

    // ----------------------------------------------------------------- lance displays

    private static List<Part> buildLanceParts(ServerLevel level, Quaternionf align, Vec3 head, Vec3 dir) {
        List<Part> out = new ArrayList<>(LANCE_PARTS.length);
        for (PartSpec s : LANCE_PARTS) {
            Display.BlockDisplay d = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
            d.setBlockState(s.block().defaultBlockState());
            // One-tick interpolation smooths the per-tick jumps between server positions.
            d.setPosRotInterpolationDuration(1);
            // Full block and sky light, so the lance renders bright in darkness.
            d.setBrightnessOverride(new Brightness(15, 15));
            d.setViewRange(2.0f);
            Part p = new Part(d, s);
            // Oriented before spawning, so the first rendered frame is already in place.
            orientPart(p, align, head, dir);
            level.addFreshEntity(d);
            out.add(p);
        }
        return out;
    }

    private static void orientParts(List<Part> parts, Quaternionf align, Vec3 head, Vec3 dir) {
        for (Part p : parts) orientPart(p, align, head, dir);
    }

    private static void orientPart(Part p, Quaternionf align, Vec3 head, Vec3 dir) {
        PartSpec s = p.spec();
        Quaternionf q = new Quaternionf(align);
        // Multiplied after align, so the roll turns about the lance's own axis.
        if (s.spin() != 0f) q.mul(new Quaternionf().rotationZ((float) Math.toRadians(s.spin())));
        // A BlockDisplay draws its block from the origin corner. Translating by the rotated
        // negative half-size centres the scaled box on the entity position.
        Vector3f bMin = q.transform(new Vector3f(-s.sx() / 2f, -s.sy() / 2f, -s.sz() / 2f));
        p.display().setTransformation(new Transformation(bMin, q,
                new Vector3f(s.sx(), s.sy(), s.sz()), new Quaternionf()));
        // head is the tip, so each part sits TIP_Z − cz behind it. The grip part (cz 0.12) is 2.11
        // back, and the diamond tip (2.12) is 0.11 back.
        Vec3 c = head.add(dir.scale(s.cz() - TIP_Z));
        p.display().setPos(c.x, c.y, c.z);
    }

    private static void discardParts(List<Part> parts) {
        if (parts == null) return;
        for (Part p : parts) p.display().discard();
    }

    /** Clip that PASSES THROUGH leaves (other colliding blocks stop it) so a shot aimed into a tree
     *  connects with the mob behind it; pushes past each leaf hit to find what's behind. */
    private static BlockHitResult clipPastLeaves(ServerLevel level, ServerPlayer player, Vec3 a, Vec3 b, Vec3 dir) {
        Vec3 start = a;
        // At most 8 leaf layers are skipped. After that the segment is treated as clear up to b.
        for (int i = 0; i < 8; i++) {
            // COLLIDER ignores blocks without collision, and Fluid.NONE lets the lance pass
            // through water.
            BlockHitResult hit = level.clip(new ClipContext(start, b, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.BLOCK) return hit;
            if (!level.getBlockState(hit.getBlockPos()).is(BlockTags.LEAVES)) return hit;
            start = hit.getLocation().add(dir.scale(0.05)); // slip past the leaf and keep looking behind
        }
        return BlockHitResult.miss(b, Direction.UP, BlockPos.containing(b));
    }

    /** Rotation carrying the body axis (+Z) onto {@code dir}. */
    private static Quaternionf lookRotation(Vec3 dir) {
        return new Quaternionf().rotationTo(0f, 0f, 1f, (float) dir.x, (float) dir.y, (float) dir.z);
    }

    /** Where the lance's tip sits while charging: from the shoulder, along the look, pulled
     *  back toward the grip as it charges. */
    private static Vec3 chargeHead(ServerPlayer player, float charge) {
        // The tip moves from 2.23 to 1.73 ahead of the shoulder between charge 0 and full charge.
        return shoulderPoint(player).add(player.getLookAngle().scale(TIP_Z - charge * 0.5));
    }

    /** Grip anchor at the main-arm shoulder, slightly forward and a touch low so the
     *  charging lance shows in front of the body. */
    private static Vec3 shoulderPoint(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double yawRad = Math.toRadians(player.getYRot());
        Vec3 right = new Vec3(-Math.cos(yawRad), 0, -Math.sin(yawRad));
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        return eye.add(right.scale(0.65 * side)).add(look.scale(0.25)).add(0, -0.2, 0);
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    private static final class Charge {
        private final List<Part> parts;
        private int ticks;

        private Charge(List<Part> parts) { this.parts = parts; }
    }

    private record Part(Display.BlockDisplay display, PartSpec spec) {}

    /** A thrown lance that ARCS downward: gravity and a small per-tick drag act on its
     *  velocity. On a block impact it stops at the wall and lingers there briefly before
     *  being removed; after using up its pierce it lingers a shorter while. */
    private static final class Lance {
        private Vec3 pos;
        private Vec3 vel;
        /**
         * Distance budget left, in blocks. Each tick subtracts that tick's speed.
         */
        private double remaining;
        private int pierce;
        private final float damage;
        private final double knock;
        private final double gravity;
        private final Vec3 sideOffset;
        private final List<Part> parts;
        /**
         * Entity ids already struck by this lance, so each body is damaged at most once per lance.
         */
        private final Set<Integer> hit = new HashSet<>();
        /** Impact linger countdown; -1 = flying free. */
        private int linger = -1;

        private Lance(Vec3 pos, Vec3 vel, double remaining, int pierce, float damage,
                      double knock, double gravity, Vec3 sideOffset, List<Part> parts) {
            this.pos = pos; this.vel = vel; this.remaining = remaining; this.pierce = pierce;
            this.damage = damage; this.knock = knock; this.gravity = gravity;
            this.sideOffset = sideOffset; this.parts = parts;
        }

        /** Moves the lance one tick; returns false once it should be removed. */
        private boolean advance(ServerPlayer player, ServerLevel level) {
            // A linger of N keeps the lance N + 1 more ticks, so 16 holds it for 17.
            if (linger >= 0) { // wedged or spent, counting down
                if (linger == 0) { discard(); return false; }
                linger--;
                return true;
            }
            // Gravity and drag are applied before moving, so the very first tick already curves.
            vel = vel.add(0, -gravity, 0).scale(DRAG); // down-curve + a whisper of air drag
            double speed = vel.length();
            if (speed <= 1.0E-4 || remaining <= 0.0) { discard(); return false; } // no movement or out of range → vanish
            Vec3 dir = vel.scale(1.0 / speed);
            Vec3 to = pos.add(vel);
            // A lance going below the world floor or into an unloaded chunk is removed instead of
            // being clipped there.
            if (to.y < level.getMinBuildHeight() || !level.hasChunkAt(BlockPos.containing(to))) { discard(); return false; }
            // the lance passes through leaves and stops at other colliding blocks
            BlockHitResult blk = clipPastLeaves(level, player, pos, to, dir);
            boolean wall = blk.getType() == HitResult.Type.BLOCK;
            // The segment ends at the wall, so bodies behind it are not struck.
            if (wall) to = blk.getLocation();
            // damage every living body this segment crosses (each at most once), nearest first
            AABB seg = new AABB(pos, to).inflate(0.6);
            List<LivingEntity> ents = new ArrayList<>();
            for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, seg,
                    e -> e != player && e.isAlive() && !hit.contains(e.getId()))) {
                if (le.getBoundingBox().inflate(0.3).clip(pos, to).isPresent()) ents.add(le);
            }
            // Sorted nearest to the segment start first, so the pierce budget goes to the first
            // bodies in the path.
            ents.sort(Comparator.comparingDouble(le -> le.distanceToSqr(pos)));
            boolean struck = false;
            for (LivingEntity le : ents) {
                if (pierce <= 0) break;
                Dmg.hurt(le, level, Dmg.by(player, DamageTypes.DROWN), damage);
                // knockback pushes away from the given x,z, so passing the negated direction
                // pushes the body along the flight.
                le.knockback(knock, -dir.x, -dir.z);
                Fx.burst(level, ParticleTypes.SPLASH, le.position().add(0, le.getBbHeight() * 0.5, 0), 10, 0.3, 0.1);
                hit.add(le.getId());
                pierce--;
                struck = true;
            }
            // Awarded once per tick, however many bodies were struck.
            if (struck) MasterySystem.award(player, MasteryReason.HIT);
            // The displays move before the wall check, so a wedged shaft shows at the impact
            // point.
            orientParts(parts, lookRotation(dir), to.add(sideOffset), dir);
            pos = to;
            remaining -= speed;
            if (wall) { // the block stops the shaft here: hold it wedged, then remove it
                Fx.burst(level, ParticleTypes.SPLASH, to.add(sideOffset), 12, 0.2, 0.08);
                linger = LINGER_TICKS;
                return true;
            }
            // The lance stays frozen in place for 9 more ticks.
            if (pierce <= 0) { linger = 8; return true; } // pierce used up: brief closing hold
            if (remaining <= 0.0) { discard(); return false; }
            return true;
        }

        private void discard() { discardParts(parts); }
    }
}

package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side boulder throw. Each cast owns one transient VFX {@link BlockFxEntity} chunk that is
 * <b>torn from the ground at the rip point</b>, <b>raised overhead</b> ("gamma_boulder_carry" while the
 * thrower is slowed by {@code -0.2}), carried while the key is held, then on release is <b>drawn back in a
 * brief windup</b> ("gamma_boulder_hurl") and <b>lobbed in an arc</b> at the aimed point. It shatters on
 * the first living entity struck in flight or on reaching the target, dealing mastery-scaled, Rage-boosted
 * splash damage around the impact. Entirely transient: no physics blocks, no persistent state, so nothing
 * to clean up beyond the chunk.
 *
 * <p>A boulder carried too long is thrown automatically so it can never linger forever; the thrower
 * dying or being removed drops it.
 */
public final class BoulderControl {
    /** Age (ticks) at which the chunk is ripped from the ground and appears. */
    private static final int RIP_TICK = 4;
    /** Tick it reaches overhead and the carry starts. */
    private static final int CARRY_TICK = 10;
    /** Windup duration (ticks) from the overhead pose to the hurl; also the minimum flight time. */
    private static final int WHIP_TICKS = 4;
    /** Auto-throw after this many carried ticks (~20s) so a boulder can never loiter forever. */
    private static final int MAX_CARRY_TICKS = 20 * 20;
    /** Flight speed in blocks/tick — a brisk, readable arc, not a hitscan. */
    private static final double FLIGHT_SPEED = 2.4;
    /** Range used to find the aimed landing point. */
    static final double AIM_RANGE = 48.0;

    private BoulderControl() {}

    private static final ResourceLocation SLOW_ID = AwId.of("gamma_boulder_slow");
    /** Movement slow during the rip, eased to a lighter slow while carrying. Removed the moment the
     *  boulder is launched or cleared. */
    private static final double RIP_SLOW = -0.70;
    private static final double CARRY_SLOW = -0.20;
    /** Base landing damage; mastery and Rage scale it. */
    private static final float BASE_DAMAGE = 16.0f;
    /** Knockback impulse base; Rage-scaled so a bulked-out boulder shoulders targets harder. */
    private static final double BASE_KNOCKBACK = 1.2;
    private static final double KNOCKUP = 0.45;
    /** Base landing splash radius (blocks); Rage widens it further, so a bulked-out throw sweeps a crowd. */
    private static final double SPLASH_RADIUS = 3.0;
    private static final double SPLASH_PER_RAGE = 1.0;

    /**
     * One boulder per player UUID. A new put replaces any entry, so the ability refuses a cast
     * while one is active.
     */
    private static final Map<UUID, Boulder> ACTIVE = new ConcurrentHashMap<>();

    public static boolean isThrowing(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Tear the boulder from the ground at {@code ripPoint} and start lifting it. */
    public static void begin(ServerPlayer thrower, Vec3 ripPoint, float rage) {
        ACTIVE.put(thrower.getUUID(), new Boulder(Dmg.serverLevel(thrower), thrower, ripPoint, rage));
        slow(thrower, RIP_SLOW);
    }

    public static void release(ServerPlayer thrower) {
        Boulder boulder = ACTIVE.get(thrower.getUUID());
        if (boulder != null) {
            boulder.hurlRequested = true;
        }
    }

    /** Drive one boulder lifecycle; removes it and the slow once it is finished. */
    public static void tick(ServerPlayer thrower) {
        Boulder boulder = ACTIVE.get(thrower.getUUID());
        if (boulder == null) {
            return;
        }
        // Once tick reports the boulder finished, the entry and the slow go together, so a later
        // tick finds nothing and returns at once.
        if (!boulder.tick()) {
            ACTIVE.remove(thrower.getUUID());
            slow(thrower, 0);
        }
    }

    /** Drop the boulder without firing it (interrupted — death / dimension / ability switch). */
    public static void clearPlayer(ServerPlayer thrower) {
        // The slow is cleared even when no boulder is found, so clearing is safe to repeat. The
        // carry or hurl pose is only stopped before launch; after launch the thrower is no longer
        // posing.
        Boulder boulder = ACTIVE.remove(thrower.getUUID());
        if (boulder != null) {
            boulder.discard();
            if (!boulder.launched) {
                PowerService.stopAnimation(thrower);
            }
        }
        slow(thrower, 0);
    }

    private static void slow(ServerPlayer player, double amount) {
        AttributeInstance inst = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst == null) {
            return;
        }
        // All slows share SLOW_ID, so the old one is dropped before the new one is added and they
        // never stack. An amount of 0 only removes it.
        inst.removeModifier(SLOW_ID);
        if (amount != 0) {
            // ADD_MULTIPLIED_TOTAL scales the final speed, so -0.70 leaves 30% of it and -0.20
            // leaves 80%.
            inst.addTransientModifier(new AttributeModifier(SLOW_ID, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static final class Boulder {
        private final ServerLevel level;
        private final ServerPlayer thrower;
        private final Vec3 ripPoint;
        private final float rage;
        private final Block material;
        private final double size;
        private BlockFxEntity chunk;
        /** Where the flight starts (the last carried position, or the windback point). */
        private Vec3 launchFrom;
        private Vec3 lastChunkPos;
        private Vec3 target;
        private int flightTicks;
        private int age;
        private int whipAge = -1;
        private boolean hurlRequested;
        private boolean launched;

        private Boulder(ServerLevel level, ServerPlayer thrower,
                        Vec3 ripPoint, float rage) {
            this.level = level;
            this.thrower = thrower;
            this.ripPoint = ripPoint;
            this.rage = rage;
            this.material = GammaFx.boulderMaterial(level, ripPoint);
            // Rage widens the chunk, e.g. rage 0 gives 0.8 and rage 1 gives 1.5 blocks.
            this.size = 0.8 + 0.7 * rage;
        }

        /** Advance one server tick; false once consumed (landed, hit, or released/discarded). */
        private boolean tick() {
            age++;
            // A chunk gone before launch ends the cast. After launch, tickFlight handles a missing
            // chunk itself.
            if (thrower.isRemoved() || !thrower.isAlive() || (chunk != null && chunk.isRemoved() && !launched)) {
                discard();
                return false;
            }
            if (launched) {
                return tickFlight();
            }
            if (whipAge >= 0) {
                tickWhip();
            } else if (age == RIP_TICK) {
                GammaFx.boulderRip(level, ripPoint, material);
                chunk = Vfx.blockTracked(level, ripPoint.add(0, 0.4, 0), material,
                        size, size, size, 600, level.random.nextFloat() * 360f);
                // Seeded here so the first shed effect and a later windback have a position.
                lastChunkPos = ripPoint.add(0, 0.4, 0);
            } else if (age > RIP_TICK && age <= CARRY_TICK && chunk != null) {
                // Runs over ages 5..10, so t goes from 1/6 to 1. The smoothstep t*t*(3-2t) eases
                // in and out, e.g. t=0.5 stays 0.5.
                float t = (age - RIP_TICK) / (float) (CARRY_TICK - RIP_TICK);
                setChunk(ripPoint.add(0, 0.4, 0).lerp(overhead(), t * t * (3 - 2 * t)));
                if (age % 2 == 0) {
                    GammaFx.boulderShedTick(level, lastChunkPos, material);
                }
                if (age == CARRY_TICK) {
                    slow(thrower, CARRY_SLOW);
                    // A release that came during the raise skips the carry pose and goes straight
                    // to the windup.
                    if (hurlRequested) {
                        startWhip();
                    } else {
                        PowerService.playAnimation(thrower, "gamma_boulder_carry");
                    }
                }
            } else if (age > CARRY_TICK && chunk != null) {
                setChunk(overhead());
                if (age % 6 == 0) {
                    GammaFx.boulderShedTick(level, lastChunkPos, material);
                }
                // The auto-throw starts 400 ticks after the carry begins, at age 410.
                if (hurlRequested || age - CARRY_TICK >= MAX_CARRY_TICKS) {
                    startWhip();
                }
            }
            return true;
        }

        private void startWhip() {
            // Windup timing counts from here. The launch happens WHIP_TICKS later, and flight time
            // counts from that launch.
            whipAge = age;
            PowerService.stopAnimation(thrower);
            PowerService.playAnimation(thrower, "gamma_boulder_hurl");
        }

        /** The hurl windup: drag the boulder back, then launch on the windup beat. */
        private void tickWhip() {
            // Starts at 1 on the tick after startWhip. The chunk is pulled back by thirds (p =
            // 1/3, 2/3, 1) and launches at t = 4.
            int t = age - whipAge;
            final int back = WHIP_TICKS - 1;
            if (t < WHIP_TICKS && chunk != null) {
                float p = Math.min(1f, t / (float) back);
                setChunk(overhead().lerp(windback(), p));
                return;
            }
            // The target is sampled at launch, not at release, so aiming during the windup still
            // counts.
            target = AimUtil.aimedPosition(thrower, AIM_RANGE);
            launchFrom = lastChunkPos == null ? windback() : lastChunkPos;
            // Flight time follows distance at FLIGHT_SPEED, e.g. 24 blocks takes ceil(10) = 10
            // ticks. Short throws get at least 4 ticks.
            flightTicks = Math.max(WHIP_TICKS, (int) Math.ceil(launchFrom.distanceTo(target) / FLIGHT_SPEED));
            launched = true;
            slow(thrower, 0);
            GammaFx.boulderHurl(level, launchFrom);
        }

        /** Fly the arc: a hit-sweep along the segment just flown, else the chunk tracks the parabola. */
        private boolean tickFlight() {
            if (chunk == null || chunk.isRemoved()) {
                return false;
            }
            // The first flight tick is WHIP_TICKS+1 after whipAge, so t starts at 1/flightTicks
            // and is capped at 1.
            float t = Math.min(1f, (age - whipAge - WHIP_TICKS) / (float) flightTicks);
            double dist = launchFrom.distanceTo(target);
            double arcHeight = 0.5 + dist * 0.02;
            // The arc 4*h*t*(1-t) peaks at h when t is 0.5. For 24 blocks, h = 0.5 + 0.48 = 0.98.
            Vec3 pos = launchFrom.lerp(target, t).add(0, 4 * arcHeight * t * (1.0 - t), 0);
            // The sweep runs before setChunk because it reads lastChunkPos as the start of this
            // tick's segment.
            LivingEntity struck = sweptHit(pos);
            if (struck != null) {
                shatter(struck.position().add(0, struck.getBbHeight() * 0.4, 0));
                return false;
            }
            setChunk(pos);
            if (age % 2 == 0) {
                GammaFx.boulderFlightTick(level, pos, material);
            }
            // Checked after the sweep, so an entity at the landing point still counts as a direct
            // hit.
            if (t >= 1f) {
                shatter(target);
                return false;
            }
            return true;
        }

        private void setChunk(Vec3 p) {
            lastChunkPos = p;
            chunk.setPos(p.x, p.y, p.z);
        }

        /** Nearest living entity (not the thrower or their pets) inside the box around the segment just flown. */
        private LivingEntity sweptHit(Vec3 to) {
            Vec3 from = lastChunkPos == null ? to : lastChunkPos;
            AABB band = new AABB(from, to).inflate(size * 0.5 + 0.3);
            List<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class, band,
                    e -> e != thrower && e.isAlive() && !isOwnPet(e));
            // The entity nearest the segment start is taken, as the first one met along the path.
            return hits.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
        }

        private boolean isOwnPet(LivingEntity e) {
            return e instanceof TamableAnimal pet && pet.getOwner() == thrower;
        }

        private void shatter(Vec3 pos) {
            if (chunk != null && !chunk.isRemoved()) {
                chunk.discard();
            }
            GammaFx.boulderShatter(level, pos, material, rage);
            // Rage sets the damage bonus passed to mastery scaling, and scales the splash and the knockback.
            float factor = 0.75f + 0.75f * rage;
            float damage = MasteryScaling.scaledDamage(BASE_DAMAGE, thrower, "BoulderThrowAbility", factor - 1f);
            double radius = SPLASH_RADIUS + SPLASH_PER_RAGE * rage;
            boolean connected = false;
            for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(radius),
                    e -> e != thrower && e.isAlive() && !isOwnPet(e) && e.distanceToSqr(pos) <= radius * radius)) {
                Dmg.hurt(v, level, Dmg.by(thrower, DamageTypes.PLAYER_ATTACK), damage);
                Vec3 shove = v.position().subtract(pos);
                // A victim at the impact point is pushed along +Z. Otherwise the push is
                // horizontal only, with height added by KNOCKUP.
                shove = shove.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : new Vec3(shove.x, 0, shove.z).normalize();
                v.push(shove.x * BASE_KNOCKBACK * factor, KNOCKUP, shove.z * BASE_KNOCKBACK * factor);
                // Marks the velocity change so it is sent to the client.
                v.hurtMarked = true;
                connected = true;
            }
            // Mastery is awarded once per shatter, however many were hit.
            if (connected) {
                MasterySystem.award(thrower, MasteryReason.HIT);
            }
        }

        /** Just above the thrower's head plus half the slab's size, so the rock reads held up overhead. */
        private Vec3 overhead() {
            double hands = thrower.getBbHeight() + 0.15 * thrower.getScale();
            return thrower.position().add(0, hands + size * 0.5, 0);
        }

        /** Drawn back behind the thrower, above the shoulder, just before the hurl. */
        private Vec3 windback() {
            float yawRad = thrower.getYRot() * Mth.DEG_TO_RAD;
            // (sin, 0, -cos) of the yaw points behind the thrower, the opposite of the forward
            // vector used for the rip point.
            Vec3 back = new Vec3(Math.sin(yawRad), 0, -Math.cos(yawRad));
            return thrower.position().add(back.scale(1.1)).add(0, thrower.getBbHeight() + 0.35, 0);
        }

        private void discard() {
            if (chunk != null && !chunk.isRemoved()) {
                chunk.discard();
            }
        }
    }
}

package com.mimevel.awakened.content.entity.archevoker;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.Telegraphs;
import com.mimevel.awakened.content.entity.ThreatMoves;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.phys.Vec3;

/**
 * Arch-Evoker moves: telegraphed fang attacks, summons and the Vexplode
 * barrage. Each telegraph aims at {@link ArchEvokerEntity#committedAim()}
 * when set, and its particle focus is the staff tip, computed live from
 * the entity.
 */
public final class ArchEvokerMoves {
    private ArchEvokerMoves() {}

    // ---- Effects (server authority; Fx/Vfx handle the wire) ----
    private static final ParticleOptions STAFF_MOTE = ParticleTypes.WITCH;

    private static final int FANG_COLOR = 0xC050FF; // violet
    private static final int BONE_COLOR = 0xF5F0E0; // Gargantuan Fang's dead-white

    /** Committed aim: the entity's committed mark if set, else the target's body center, else 10 blocks along the look ray. */
    private static Vec3 aimOf(ArchEvokerEntity self, @Nullable LivingEntity target) {
        Vec3 committed = self.committedAim();
        if (committed != null) return committed;
        // The target's body center is its feet position raised by half its bounding-box height.
        if (target != null) return target.position().add(0, target.getBbHeight() * 0.5, 0);
        // The look vector includes pitch, so this point can lie above or below the boss.
        return self.position().add(self.getLookAngle().scale(10));
    }

    /** Staff tip: high on the body and half a block along the look direction — where every telegraph's particle focus sits (computed live, never stored). */
    private static Vec3 staffTip(ArchEvokerEntity self) {
        // The height is 85% of the bounding box, then pushed half a block along the look vector.
        return self.position().add(0, self.getBbHeight() * 0.85, 0).add(self.getLookAngle().scale(0.5));
    }

    /** Scales a base damage by 25% per escalation phase above the first. */
    private static float scaled(ArchEvokerEntity self, float base) {
        // Phase 1 leaves the base damage unchanged, phase 2 multiplies it by 1.25 and phase 3 by
        // 1.5. For example, a base of 20 becomes 25 in phase 2.
        return base * (1f + (self.escalationPhase() - 1) * 0.25f);
    }

    /** One fang, delayed: spawned now, fires {@code warmup} ticks later. */
    public static void spawnFang(ServerLevel level, LivingEntity owner, double x, double y, double z,
            float yawRad, int warmup) {
        // A negative warmup is raised to 0, so the fang fires on its first tick rather than with a
        // negative delay.
        EvokerFangs fang = new EvokerFangs(level, x, y, z, yawRad, Math.max(0, warmup), owner);
        level.addFreshEntity(fang);
    }

    /** A fang lane along {@code angle}: {@code count} fangs from {@code startDist}, spaced {@code spacing}, warmup rising by {@code warmupStep} per fang. */
    static void fangLineAtAngle(ServerLevel level, LivingEntity owner, Vec3 origin, double angle,
            int count, double startDist, double spacing, int warmupStep, double baseY) {
        // The angle is in radians, measured from +x toward +z, matching the atan2(dz, dx) bearings
        // used by the callers. The same radians become each fang's yaw.
        double cos = Math.cos(angle), sin = Math.sin(angle);
        for (int i = 0; i < count; i++) {
            // For example, TRIPLE_FANG_LINE's 9 fangs from 2.0 spaced 1.6 reach 2.0, 3.6, and so
            // on up to 14.8 blocks.
            double d = startDist + i * spacing;
            spawnFang(level, owner, origin.x + cos * d, baseY, origin.z + sin * d,
                    (float) angle, i * warmupStep);
        }
    }

    /** Convenience: a fang lane aimed at a raw target point, at the point's height. */
    public static void fangLineToward(ServerLevel level, LivingEntity owner, Vec3 origin, Vec3 aim,
            int count, double startDist, double spacing, int warmupStep) {
        // The bearing is taken only in the horizontal plane; the aim's y is used separately as the
        // height for every fang.
        double angle = Math.atan2(aim.z - origin.z, aim.x - origin.x);
        fangLineAtAngle(level, owner, origin, angle, count, startDist, spacing, warmupStep, aim.y);
    }

    /** A ring of {@code count} fangs at {@code radius} around {@code center}, all with the same warmup. */
    static void fangRing(ServerLevel level, LivingEntity owner, Vec3 center, double radius,
            int count, int warmup, double baseY) {
        for (int i = 0; i < count; i++) {
            // With count 0 the loop body never runs, so the division inside it is never evaluated
            // and no fangs spawn.
            double a = Math.PI * 2 / count * i;
            spawnFang(level, owner, center.x + Math.cos(a) * radius, baseY,
                    center.z + Math.sin(a) * radius, (float) a, warmup);
        }
    }

    /** Conjure: vanilla vexes, owned by the boss and bound to their spawn spot. */
    private static void summonVexes(ArchEvokerEntity self, ServerLevel level, int count) {
        for (int i = 0; i < count; i++) {
            Vex vex = new Vex(EntityType.VEX, level);
            if (vex == null) continue;
            // The vex lands within ±2.5 blocks of the boss on x and z.
            double x = self.getX() + (self.getRandom().nextDouble() - 0.5) * 5;
            double z = self.getZ() + (self.getRandom().nextDouble() - 0.5) * 5;
            // The block one above the boss's feet is used both for the local difficulty and as the
            // vex's bound origin.
            BlockPos spot = BlockPos.containing(x, self.getY() + 1, z);
            vex.moveTo(x, self.getY() + 1, z, self.getRandom().nextFloat() * 360f, 0);
            vex.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
                    MobSpawnType.MOB_SUMMONED, null);
            vex.setOwner(self);
            vex.setBoundOrigin(spot);
            vex.setLimitedLife(600); // 30s
            level.addFreshEntityWithPassengers(vex);
        }
        // A single burst and sound play for the whole batch, not one per vex.
        Fx.burst(level, ParticleTypes.WITCH, self.position().add(0, self.getBbHeight() * 0.6, 0), 30, 1.0, 0.2);
        Fx.sound(level, self.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.2f, 0.9f);
    }

    /** Summons {@code count} Evogators in a ring around the boss, set on the target if there is one. */
    private static void summonEvogators(ArchEvokerEntity self, ServerLevel level,
            @Nullable LivingEntity target, int count) {
        for (int i = 0; i < count; i++) {
            EvogatorEntity gator = new EvogatorEntity(AwakenedEntities.EVOGATOR.get(), level);
            if (gator == null) continue;
            // Staggered by angle so they don't spawn in a clump.
            double a = Math.PI * 2 / count * i + self.getRandom().nextDouble();
            // With count 2 the Evogators are π apart before the random offset, 2 blocks from the
            // boss.
            double x = self.getX() + Math.cos(a) * 2.0, z = self.getZ() + Math.sin(a) * 2.0;
            // Each Evogator faces outward along its own spawn angle, converted to degrees.
            gator.moveTo(x, self.getY(), z, (float) Math.toDegrees(a), 0);
            gator.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, self.getY(), z)),
                    MobSpawnType.MOB_SUMMONED, null);
            if (target != null) gator.setTarget(target); // engage immediately, not meander then notice
            level.addFreshEntity(gator);
            Fx.burst(level, ParticleTypes.WITCH, gator.position().add(0, 0.5, 0), 16, 0.5, 0.15);
        }
        // A single summon sound plays after the loop; each Evogator gets its own particle burst.
        Fx.sound(level, self.position(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.2f, 0.8f);
    }

    /** Spawns {@code count} Arch-Evoker Clones 3-5 blocks around the boss, set on the target if there is one. */
    private static void spawnClones(ArchEvokerEntity self, ServerLevel level,
            @Nullable LivingEntity target, int count) {
        for (int i = 0; i < count; i++) {
            ArchEvokerCloneEntity clone = new ArchEvokerCloneEntity(
                    AwakenedEntities.ARCHEVOKER_CLONE.get(), level);
            if (clone == null) continue;
            // The circle is split into count + 1 slots and slots 1..count are used, so slot 0 is
            // never filled. With count 2 the clones sit near 120° and 240°, each pushed by up to 1
            // radian of random offset.
            double a = Math.PI * 2 / (count + 1) * (i + 1) + self.getRandom().nextDouble();
            // The clone distance is uniform in [3, 5) blocks from the boss.
            double r = 3.0 + self.getRandom().nextDouble() * 2.0;
            double x = self.getX() + Math.cos(a) * r, z = self.getZ() + Math.sin(a) * r;
            clone.moveTo(x, self.getY(), z, self.getYRot(), 0);
            clone.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(x, self.getY(), z)),
                    MobSpawnType.MOB_SUMMONED, null);
            if (target != null) clone.setTarget(target);
            level.addFreshEntity(clone);
            Fx.burst(level, ParticleTypes.WITCH, clone.position().add(0, 1, 0), 20, 0.6, 0.2);
        }
    }

    /** Fires one Vexplode from the staff tip at the live target, or at the committed aim when the target is gone. */
    private static void launchVexplode(ArchEvokerEntity self, ServerLevel level,
            @Nullable LivingEntity target) {
        VexplodeEntity vexplode = new VexplodeEntity(AwakenedEntities.VEXPLODE.get(), level);
        // From the staff tip, pushed a little further along the look direction.
        Vec3 from = staffTip(self).add(self.getLookAngle().scale(0.6));
        // A live target is preferred over the committed mark. aimOf is used only when the target
        // is null or dead, and with no committed mark it still falls back to that target's body
        // center or to the look ray.
        Vec3 aim = target != null && target.isAlive()
                ? target.position().add(0, target.getBbHeight() * 0.5, 0)
                : aimOf(self, target);
        // Jitter the shot so the barrage isn't stacked identical arcs — the spread scales
        // with the distance to the aim.
        double dist = aim.subtract(from).length();
        // The jitter is x and z in [-1, 1) and y in [-0.5, 0.5), scaled by a tenth of the
        // distance. At 20 blocks that is up to ±2 blocks sideways and ±1 block vertically.
        Vec3 jitter = new Vec3((self.getRandom().nextDouble() - 0.5) * 2, self.getRandom().nextDouble() - 0.5,
                (self.getRandom().nextDouble() - 0.5) * 2)
                .scale(0.10 * dist);
        vexplode.launch(self, from, aim.add(jitter), /*speed*/ 0.85);
        level.addFreshEntity(vexplode);
        Fx.sound(level, from, SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 1.2f);
    }

    // ---- Moves ----

    /**
     * 1. Triple Fang Line — three lanes of 9 fangs each, fanned around the
     * bearing to the aim.
     */
    public static final ArchEvokerMove TRIPLE_FANG_LINE = new ArchEvokerMove() {
        public byte action() {
            return 1;
        }

        public int windup() {
            return 22;
        }

        public int recover() {
            return 16;
        }

        public double minRange() {
            return 3;
        }

        public double maxRange() {
            return 22;
        }

        public int weight() {
            return 12;
        }

        public int cooldownTicks() {
            return 50;
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        public SoundEvent commitCue() {
            return SoundEvents.EVOKER_CAST_SPELL;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.4);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            Vec3 origin = self.position();
            Vec3 aim = aimOf(self, target);
            // The bearing is taken from the boss's feet to the aim, and all three lanes fan out
            // from it.
            double base = Math.atan2(aim.z - origin.z, aim.x - origin.x);
            // This dereferences target, so this strike needs a non-null target.
            double baseY = target.getY(); // fangs resolve at the target's feet level
            // These offsets are in radians.
            for (double off : new double[] { 0, -0.62, 0.62 }) // center + ±~35°
                fangLineAtAngle(level, self, origin, base + off, 9, 2.0, 1.6, 1, baseY);
            Fx.sound(level, origin, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    };

    /**
     * 2. Fang Wave — 4 expanding rings (3→6.5→10→13.5) around the boss under
     * one wind-up, each ring's warmup staggered by its index.
     */
    public static final ArchEvokerMove FANG_WAVE = new ArchEvokerMove() {
        private final double[] radii = { 3.0, 6.5, 10.0, 13.5 };

        public byte action() {
            return 2;
        }

        public int windup() {
            return 26;
        }

        public int recover() {
            return 18;
        }

        public double minRange() {
            return 0;
        }

        public double maxRange() {
            return 18;
        }

        public int weight() {
            return 9;
        }

        public int cooldownTicks() {
            return 90;
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        public SoundEvent commitCue() {
            return SoundEvents.EVOKER_CAST_SPELL;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.6);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            Vec3 c = self.position();
            // The wave uses the boss's own height, not the target's, unlike the fang lines.
            double baseY = self.getY(); // a wave sweeps the space around the boss at its own height
            for (int k = 0; k < radii.length; k++) {
                double radius = radii[k];
                // Ring size aims for about 2.8 blocks between fangs, clamped to 6..12. Radius 3
                // gives round(6.73) = 7 fangs; radii 6.5, 10 and 13.5 would want 15, 22 and 30, so
                // they all cap at 12 and their fangs spread wider, about 7 blocks apart on the
                // outermost ring.
                int cnt = Mth.clamp((int) Math.round(Math.PI * 2 * radius / 2.8), 6, 12);
                // Ring k fires k * 5 ticks after ring 0 (0, 5, 10, 15), so the wave reads as
                // moving outward.
                fangRing(level, self, c, radius, cnt, k * 5, baseY);
            }
            // The outline is drawn at the outermost ring's radius, 13.5.
            Vfx.ring(level, c.add(0, 0.1, 0), radii[radii.length - 1], FANG_COLOR, 16);
            Fx.sound(level, c, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.HOSTILE, 1.3f, 0.6f);
        }
    };

    /**
     * 3. Conjure — five vanilla vexes. Phase 1 only.
     */
    public static final ArchEvokerMove VEX_SUMMON = new ArchEvokerMove() {
        public byte action() {
            return 3;
        }

        public int windup() {
            return 30;
        }

        public int recover() {
            return 20;
        }

        public double minRange() {
            return 0;
        }

        public double maxRange() {
            return 40;
        }

        public int weight() {
            return 9;
        }

        public int cooldownTicks() {
            return 420;
        } // 21s

        public boolean canStart(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            // VEX_SUMMON and REPULSE are phase-1 only; every move except the two fang moves is
            // gated on phase.
            return !self.inPhase2();
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_SUMMON;
        }

        public SoundEvent commitCue() {
            return SoundEvents.EVOKER_CAST_SPELL;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.6);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            summonVexes(self, level, 5);
        }
    };

    /**
     * 4. VEXPLOSIVES — phase 2's barrage. Launches one Vexplode on strike and
     * the rest at intervals through recovery.
     */
    public static final ArchEvokerMove VEXPLOSIVES = new ArchEvokerMove() {
        public byte action() {
            return 4;
        }

        public int windup() {
            return 24;
        }

        public int recover() {
            return 54;
        }

        public double minRange() {
            return 5;
        }

        public double maxRange() {
            return 40;
        }

        public int weight() {
            return 9;
        }

        public int cooldownTicks() {
            return 160;
        }

        public boolean canStart(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            return self.inPhase2();
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_SUMMON;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.5);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            // Volley size scales with missing HP: 3 + one per 20% lost, capped at 8.
            // The remaining shots pace out through recover (recoverTick).
            float frac = self.getHealth() / self.getMaxHealth();
            // Example volley sizes: full health gives 3 shots, half health gives 3 + floor(2.5) =
            // 5, and zero health gives 8. The clamp keeps the count within 3..8 even if the health
            // fraction falls outside 0..1.
            self.vexplodeShotsLeft = Mth.clamp(3 + (int) Math.floor((1f - frac) * 5), 3, 8);
            // The interval is counted in ticks between the shots that follow the strike shot.
            self.vexplodeInterval = 6;
            launchVexplode(self, level, target);
            // The strike shot counts against the volley, so recoverTick only fires what is left.
            self.vexplodeShotsLeft--;
        }

        public void recoverTick(ArchEvokerEntity self, ServerLevel level, @Nullable LivingEntity target,
                int ticksSinceStrike) {
            // The interval is the modulo divisor, so it has to be non-zero; strike always sets it
            // to 6 first. At most seven shots remain after strike, and the last lands no later
            // than tick 42, inside the 54-tick recover.
            if (self.vexplodeShotsLeft > 0 && ticksSinceStrike % self.vexplodeInterval == 0) {
                launchVexplode(self, level, target);
                self.vexplodeShotsLeft--;
            }
        }
    };

    /**
     * 5. EVOGATOR_SUMMON — phase 2: summons two Evogators around the boss.
     */
    public static final ArchEvokerMove EVOGATOR_SUMMON = new ArchEvokerMove() {
        public byte action() {
            return 5;
        }

        public int windup() {
            return 28;
        }

        public int recover() {
            return 18;
        }

        public double minRange() {
            return 0;
        }

        public double maxRange() {
            return 40;
        }

        public int weight() {
            return 11;
        }

        public int cooldownTicks() {
            return 340;
        }

        public boolean canStart(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            return self.inPhase2();
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_SUMMON;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.5);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            summonEvogators(self, level, target, 2);
        }
    };

    /**
     * 6. CLONES — phase 2: spawns two Arch-Evoker Clones, then blinks the
     * real boss near the target.
     */
    public static final ArchEvokerMove CLONES = new ArchEvokerMove() {
        public byte action() {
            return 6;
        }

        public int windup() {
            return 24;
        }

        public int recover() {
            return 16;
        }

        public double minRange() {
            return 0;
        }

        public double maxRange() {
            return 30;
        }

        public int weight() {
            return 11;
        }

        public int cooldownTicks() {
            return 380;
        }

        public boolean canStart(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            return self.inPhase2();
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_SUMMON;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.5);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            spawnClones(self, level, target, 2);
            // The blink must come after spawnClones, because the clone positions are read from the
            // boss's position before it moves, so the clones stay where the boss was.
            ThreatMoves.blinkNear(self, target, 9, ParticleTypes.PORTAL);
        }
    };

    /**
     * 7. GARGANTUAN_FANG — phase 2: a bone pillar erupting at the committed
     * aim, marked on the ground (radius 2.8) during the wind-up.
     */
    public static final ArchEvokerMove GARGANTUAN_FANG = new ArchEvokerMove() {
        public byte action() {
            return 7;
        }

        public int windup() {
            return 30;
        }

        public int recover() {
            return 16;
        }

        public double minRange() {
            return 4;
        }

        public double maxRange() {
            return 24;
        }

        public int weight() {
            return 8;
        }

        public int cooldownTicks() {
            return 220;
        }

        public double dangerRadius() {
            // This radius matches the 3.2 erupt radius in strike; the ground marker drawn during
            // the wind-up is smaller, at 2.8.
            return 3.2;
        }

        public boolean dangerAtTarget() {
            return true;
        }

        public boolean canStart(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            return self.inPhase2();
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        public SoundEvent commitCue() {
            return SoundEvents.EVOKER_CAST_SPELL;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.5);
            Vec3 aim = self.committedAim();
            if (aim != null) {
                // The marker uses the committed x/z at the target's feet height, 0.05 above to
                // avoid clipping into the ground. Nothing is drawn until a committed aim exists.
                // This dereferences target.
                Vec3 g = new Vec3(aim.x, target.getY() + 0.05, aim.z);
                // The marker is given the ticks left in the wind-up and the total wind-up length.
                Telegraphs.groundMarker(level, g, 2.8, FANG_COLOR, self.currentWindup() - tick,
                        self.currentWindup());
            }
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            Vec3 aim = aimOf(self, target);
            // The eruption height comes from the target's feet when there is a target, otherwise
            // from the boss's feet, while x/z come from the aim.
            Vec3 g = new Vec3(aim.x, target != null ? target.getY() : self.getY(), aim.z);
            Vfx.pillar(level, g, 1.4, 3.2, BONE_COLOR, 14);
            Vfx.dome(level, g.add(0, 0.2, 0), 3.0, BONE_COLOR, 12);
            Vfx.dustDome(level, g, 3.0, 16);
            // The erupt damage is the scaled base of 20, so it deals 25 in phase 2.
            ThreatMoves.groundErupt(level, self, g, 3.2, scaled(self, 20f), 0.7);
            Fx.sound(level, g, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.HOSTILE, 1.6f, 0.5f);
        }
    };

    /**
     * 8. REPULSE — phase 1 disengage: a fang ring around the boss plus a
     * shockwave that shoves nearby targets away.
     */
    public static final ArchEvokerMove REPULSE = new ArchEvokerMove() {
        public byte action() {
            return 8;
        }

        public int windup() {
            return 16;
        }

        public int recover() {
            return 10;
        }

        public double minRange() {
            return 0;
        }

        public double maxRange() {
            return 9;
        }

        public int weight() {
            return 14;
        }

        public int cooldownTicks() {
            return 120;
        }

        public boolean canStart(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            return !self.inPhase2();
        }

        public double dangerRadius() {
            // This matches the 4.5 shockwave radius used in strike.
            return 4.5;
        }

        public SoundEvent windupCue() {
            return SoundEvents.EVOKER_PREPARE_ATTACK;
        }

        public SoundEvent commitCue() {
            return SoundEvents.EVOKER_CAST_SPELL;
        }

        public void windupTick(ArchEvokerEntity self, ServerLevel level, LivingEntity target, int tick) {
            Telegraphs.chargeMotes(level, STAFF_MOTE, staffTip(self), tick,
                    self.currentWindup(), 1.6);
        }

        public void strike(ArchEvokerEntity self, ServerLevel level, LivingEntity target) {
            Vec3 c = self.position();
            // The visible fang ring sits just inside the shove radius.
            fangRing(level, self, c, 4.0, 10, 4, self.getY());
            // The base damage of 5 is scaled by escalation phase, becoming 6.25 in phase 2.
            ThreatMoves.shockwave(level, self, 4.5, scaled(self, 5f), 0.35, 0.12);
            Fx.sound(level, c, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.HOSTILE, 1.2f, 0.7f);
        }
    };

    /** The full move set. */
    public static final List<ArchEvokerMove> KIT = List.of(
            TRIPLE_FANG_LINE, FANG_WAVE, VEX_SUMMON, REPULSE,
            VEXPLOSIVES, EVOGATOR_SUMMON, CLONES, GARGANTUAN_FANG);
}

/*
 * Channels a beam while the ability is held. activate checks for the chestplate, that no channel
 * is already open and that one tick's stamina is available, then marks the channel, roots the
 * player and starts the beam animation. Each serverTick re-checks suit and stamina, drains
 * stamina, aims at the primary tagged target or along the view, stops the beam at blocks and
 * damages living entities along it. stop, reached on release or when the checks fail, and
 * clearPlayer both end the channel and strip the root.
 */
package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * CHEST BEAM — a channelled beam from the chest reactor. Hold to channel.
 * Drains stamina every tick while held and auto-releases when stamina runs out.
 * Roots the wearer while channelling; the root is stripped on release.
 */
public final class ChestBeamAbility extends Ability {
    private static final int UNLOCK = 5;
    private static final double RANGE = 24.0;
    /** Damage per tick to each entity on the beam. */
    private static final float DAMAGE_PER_TICK = 0.55f;
    /** Stamina drained per server tick while the beam is locked (sustained, not a cast cost). */
    private static final float STAMINA_PER_TICK = 1.5f;
    /**
     * The ambient hum plays on game ticks divisible by 6.
     */
    private static final int HUM_INTERVAL = 6;

    /**
     * Fixed ids let root(false) remove exactly the two modifiers that root(true) added.
     */
    private static final ResourceLocation ROOT_SPEED_ID = AwId.of("chest_beam_root_speed");
    private static final ResourceLocation ROOT_JUMP_ID = AwId.of("chest_beam_root_jump");

    /**
     * Only key presence matters: an entry means a channel is open.
     */
    private final Map<UUID, Boolean> channel = activeState();

    public ChestBeamAbility() {
        // The up-front cost is zero because stamina is drained per tick in serverTick instead.
        super("chest_beam", 0f, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        // 11 is DAMAGE_PER_TICK shown per second: 0.55 × 20 ticks.
        return AbilityScaling.of().value("damage", AbilityScaling.Unit.RAW, 11).build();
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        return 0f;
    }

    @Override
    public String costLabel() {
        // Label for the sustained drain: 1.5 stamina × 20 ticks = 30 per second.
        return "30/s";
    }

    /** No generic activation animation; activate plays the beam's own channel animation. */
    @Override
    public String activationAnimation(ServerPlayer player) {
        return null;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (!ExoLoadout.usable(player, ExoPiece.CHESTPLATE)) return false;
        if (channel.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        PowerData data = PowerService.data(player);
        // Starting needs at least one tick's worth of stamina unless stamina is infinite, the same
        // threshold serverTick uses to auto-stop.
        if (!data.infiniteStamina() && data.stamina() < STAMINA_PER_TICK) {
            return fail(player, "awakened.feedback.no_stamina");
        }
        channel.put(player.getUUID(), Boolean.TRUE);
        root(player, true);
        PowerService.playAnimation(player, "chest_beam");
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.8f, 1.8f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (!channel.containsKey(player.getUUID())) return;
        // Taking off the suit or the chestplate mid-channel ends the beam on the next tick.
        if (!ExoSuit.isSuited(player) || !ExoLoadout.hasPiece(player, ExoPiece.CHESTPLATE)) {
            stop(player);
            return;
        }
        PowerData es = PowerService.data(player);
        if (!es.infiniteStamina() && es.stamina() < STAMINA_PER_TICK) {
            stop(player);
            return;
        }
        ServerLevel level = player.serverLevel();
        long time = level.getGameTime();
        // Drain comes before the sync so the client sees the reduced stamina this tick.
        StaminaSystem.drainSustained(es, time, STAMINA_PER_TICK);
        PowerService.sync(player);
        Vec3 eye = player.getEyePosition();
        // Snap the beam to the primary tagged target, if there is one.
        LivingEntity locked = ExoTags.primaryTarget(player);
        Vec3 dir = player.getViewVector(1f);
        if (locked != null) {
            // Aims at the target's bounding-box centre; when the eye sits almost on that centre,
            // normalising would be unstable, so the view vector is kept.
            Vec3 toLocked = locked.getBoundingBox().getCenter().subtract(eye);
            if (toLocked.lengthSqr() > 1.0e-6) dir = toLocked.normalize();
        }
        Vec3 maxEnd = eye.add(dir.scale(RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, maxEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The beam ends at the first block collider, ignoring fluids, or at 24 blocks.
        Vec3 end = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : maxEnd;
        // Reactor origin: pivots about the hip with a damped, clamped pitch —
        // forward offset scales with sin(pitch), height with cos(pitch) — then is
        // nudged along the beam direction.
        double pitchRad = Math.toRadians(Math.max(-55.0, Math.min(55.0, player.getXRot() * 0.65)));
        Vec3 fwdH = Vec3.directionFromRotation(0, player.getYRot());
        Vec3 hip = player.getEyePosition().add(0, -0.87, 0);
        Vec3 reactor = hip
                .add(fwdH.scale(0.40 * Math.sin(pitchRad)))
                .add(0, 0.40 * Math.cos(pitchRad), 0)
                .add(dir.scale(0.2));

        float damage = MasteryScaling.scaledDamage(DAMAGE_PER_TICK, player, balanceKey());
        for (LivingEntity entity : entitiesOnLine(player, eye, end)) {
            // The tag bonus applies only when hurtRapid reports that the hit landed.
            if (Dmg.hurtRapid(entity, level, Dmg.by(player, DamageTypes.MAGIC), damage)) {
                ExoTags.applyTaggedBonus(player, entity, level, damage);
            }
        }
        Fx.sphereShell(level, ExoFx.dust(), reactor, 0.25, 6);
        Fx.debrisFan(level, ParticleTypes.CRIT, end, 2, 15, 60, 0.25, 0.5);
        // Lava sparks appear only where the beam meets a block, and only on even ticks.
        if (blockHit.getType() == HitResult.Type.BLOCK && time % 2 == 0) {
            Fx.debrisFan(level, ParticleTypes.LAVA, end, 1, 10, 40, 0.15, 0.35);
        }
        if (time % HUM_INTERVAL == 0) {
            Fx.sound(level, player.position(), SoundEvents.CONDUIT_AMBIENT,
                    SoundSource.PLAYERS, 0.5f, 0.6f);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        stop(player);
    }

    private void stop(ServerPlayer player) {
        // remove returns non-null only for an open channel, so a release after an auto-stop does
        // nothing more.
        if (channel.remove(player.getUUID()) != null) {
            root(player, false);
            PowerService.stopAnimation(player);
            Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.PLAYERS, 0.5f, 1.4f);
        }
    }

    /**
     * ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by zero, leaving movement speed
     * and jump strength at 0 while rooted.
     */
    private static void root(ServerPlayer player, boolean on) {
        if (on) {
            ExoSuit.setModifier(player, Attributes.MOVEMENT_SPEED, ROOT_SPEED_ID, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            ExoSuit.setModifier(player, Attributes.JUMP_STRENGTH, ROOT_JUMP_ID, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            ExoSuit.removeModifier(player, Attributes.MOVEMENT_SPEED, ROOT_SPEED_ID);
            ExoSuit.removeModifier(player, Attributes.JUMP_STRENGTH, ROOT_JUMP_ID);
        }
    }

    private static List<LivingEntity> entitiesOnLine(ServerPlayer caster, Vec3 start, Vec3 end) {
        // Broad phase: entities in the segment's box grown by 1 block, excluding the caster and
        // dead entities; narrow phase keeps those whose box, grown by 0.3, the segment actually
        // crosses.
        AABB sweep = new AABB(start, end).inflate(1.0);
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity entity : caster.serverLevel().getEntitiesOfClass(LivingEntity.class, sweep,
                e -> e != caster && e.isAlive())) {
            if (entity.getBoundingBox().inflate(0.3).clip(start, end).isPresent()) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Same teardown as stop but without the sound, then the base class clears its own state.
        if (channel.remove(player.getUUID()) != null) {
            root(player, false);
            PowerService.stopAnimation(player);
        }
        super.clearPlayer(player);
    }
}

package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Chronokinetic identity technique — <b>rewind</b>. The user's own past and other
 * beings' pasts are both within their reach.
 *
 * <ul>
 *   <li><b>Sneaking</b> — rewind the <em>user</em> to their oldest recorded
 *       position and health (up to 3 seconds ago).</li>
 *   <li><b>Aiming at a target</b> — return <em>that</em> target to its oldest
 *       recorded position: players are moved directly and have their health
 *       restored; other beings glide back over 8 ticks.</li>
 * </ul>
 *
 * <p>Both effects read from short position + health history buffers that are
 * recorded every tick. The rewound user also gains 12 ticks of invulnerability.
 */
public final class RewindAbility extends Ability {

    private static final float COST = 30;
    private static final int UNLOCK = 7;
    /** Ticks of history kept per being (~3 s at 20 TPS). */
    private static final int HISTORY_TICKS = 60;
    private static final double AIM_RANGE = 24.0;
    private static final double RECORD_RADIUS = 28.0;
    /** Invulnerability ticks granted to the rewound owner (self-rewind only). */
    private static final int IFRAME_TICKS = 12;
    /** At or below this health, a self-rewind awards survival mastery. */
    private static final float LOW_HEALTH = 6.0f;
    /** How often the tracked-entity buffers are pruned of dead ids. */
    private static final int PRUNE_INTERVAL = 40;
    /** ≈0.4 s at 20 TPS. */
    private static final int GLIDE_TICKS = 8;

    /**
     * Keyed by player UUID. Each owner's tick appends one snapshot of that owner, so this holds up
     * to HISTORY_TICKS of their own past.
     */
    private final Map<UUID, Deque<Snapshot>> selfHistory = new ConcurrentHashMap<>();
    /**
     * Keyed by runtime entity id. Any owner's tick records every living being within RECORD_RADIUS
     * of that owner, and ids that no longer resolve are pruned every PRUNE_INTERVAL ticks.
     */
    private final Map<Integer, Deque<Snapshot>> entityHistory = new ConcurrentHashMap<>();
    private final Map<Integer, Glide> gliding = new ConcurrentHashMap<>();
    /**
     * serverTick runs once per owner, so this server-tick stamp makes glides advance once per
     * server tick. Long.MIN_VALUE never equals a real tick count.
     */
    private long lastGlideTick = Long.MIN_VALUE;

    public RewindAbility() { super("rewind", COST, UNLOCK); }

    @Override
    public boolean activate(ServerPlayer player) {
        // Sneaking rewinds the caster; otherwise the aimed being is rewound.
        if (player.isShiftKeyDown()) return rewindSelf(player);
        LivingEntity aimed = AimUtil.aimedLivingEntity(player, AIM_RANGE);
        if (aimed == null) return fail(player, "awakened.chronokinetic.rewind_no_target");
        return rewindEntity(player, aimed);
    }

    /** Rewind the owner: position + health from the oldest recorded snapshot. */
    private boolean rewindSelf(ServerPlayer player) {
        Deque<Snapshot> buffer = selfHistory.get(player.getUUID());
        if (buffer == null || buffer.isEmpty()) {
            return fail(player, "awakened.chronokinetic.no_past");
        }
        // push appends at the tail and trims the head, so the head is the oldest snapshot, up to
        // 60 ticks back.
        Snapshot past = buffer.peekFirst();
        ServerLevel level = player.serverLevel();
        // Read before healing, so mastery reflects the danger at cast time.
        boolean wasInDanger = player.getHealth() <= LOW_HEALTH;

        Fx.burst(level, ParticleTypes.REVERSE_PORTAL,
                player.position().add(0, 1, 0), 30, 0.4, 0.2);
        player.teleportTo(past.x, past.y, past.z);
        // Clearing velocity and the fall distance stops the pre-rewind fall or knockback from
        // carrying over to the restored spot.
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.resetFallDistance();
        player.clearFire();
        // Must run before setHealth. A rewind never lowers health: at 4 with a past of 15, healed
        // is 11 and health becomes 15; at 15 with a past of 4, healed is 0 and health stays 15.
        float healed = Math.max(0, past.health - player.getHealth());
        player.setHealth(Math.max(player.getHealth(), past.health));
        // Max keeps a longer existing invulnerability from being shortened.
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10
        // The timeline moved — forget the buffer.
        buffer.clear();

        // Runs after the teleport, so the shimmer and sounds play at the restored spot.
        ChronoSupport.shimmer(level, player.position().add(0, 1, 0), 40, 0.5);
        Fx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.5f);
        Fx.sound(level, player.position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 0.5f);
        player.displayClientMessage(Component.translatable(
                "awakened.chronokinetic.rewound", String.format("%.0f", healed))
                .withStyle(ChatFormatting.GOLD), true);
        if (wasInDanger) MasterySystem.award(player, MasteryReason.SURVIVAL);
        return true;
    }

    /** Rewind another being: its position (+ health, when it's a player) from the snapshot. */
    private boolean rewindEntity(ServerPlayer player, LivingEntity target) {
        Deque<Snapshot> buffer = entityHistory.get(target.getId());
        if (buffer == null || buffer.isEmpty()) {
            return fail(player, "awakened.chronokinetic.target_no_past");
        }
        Snapshot past = buffer.peekFirst();
        ServerLevel level = player.serverLevel();

        Fx.burst(level, ParticleTypes.REVERSE_PORTAL,
                target.position().add(0, target.getBbHeight() * 0.5, 0), 30, 0.4, 0.2);
        // Only players are moved at once and healed; other beings keep their current health and
        // glide back.
        if (target instanceof ServerPlayer victim) {
            victim.teleportTo(past.x, past.y, past.z);
            victim.setDeltaMovement(Vec3.ZERO);
            victim.hurtMarked = true;
            victim.resetFallDistance();
            victim.setHealth(Math.max(victim.getHealth(), past.health));
        } else {
            Vec3 from = target.position();
            // put replaces any running glide for this being, so a new glide starts from where it
            // stands now.
            gliding.put(target.getId(), new Glide(target, from, new Vec3(past.x, past.y, past.z)));
        }
        buffer.clear();

        // For a gliding being this is still the start position, since the move happens over the
        // next ticks.
        ChronoSupport.shimmer(level, target.position().add(0, target.getBbHeight() * 0.5, 0), 40, 0.5);
        Fx.sound(level, target.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.5f);
        Fx.sound(level, target.position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 0.5f);
        player.displayClientMessage(Component.translatable(
                "awakened.chronokinetic.rewound_other", target.getName())
                .withStyle(ChatFormatting.GOLD), true);
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Glides advance before recording, so this tick's snapshot holds the glided position.
        advanceGlides(player);

        // Always-on recording: the owner, and nearby beings as rewind candidates.
        Deque<Snapshot> self = selfHistory.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        push(self, player);
        for (LivingEntity e : AimUtil.livingAround(player, player.position(), RECORD_RADIUS)) {
            push(entityHistory.computeIfAbsent(e.getId(), k -> new ArrayDeque<>()), e);
        }

        // Ids are checked against every level, so beings in other levels are kept.
        if (player.tickCount % PRUNE_INTERVAL == 0 && !entityHistory.isEmpty()) {
            Set<Integer> dead = new HashSet<>();
            for (Integer id : entityHistory.keySet()) {
                boolean found = false;
                for (ServerLevel l : level.getServer().getAllLevels()) {
                    if (l.getEntity(id) != null) { found = true; break; }
                }
                if (!found) dead.add(id);
            }
            entityHistory.keySet().removeAll(dead);
        }
    }

    /**
     * Bounded ring: add the newest, then trim the oldest until at most HISTORY_TICKS remain.
     */
    private static void push(Deque<Snapshot> buffer, LivingEntity e) {
        long tick = e.level().getServer().getTickCount();
        Snapshot last = buffer.peekLast();
        if (last != null && last.tick() == tick) return;
        if (last != null && last.level() != e.level()) buffer.clear();
        buffer.addLast(new Snapshot(e.getX(), e.getY(), e.getZ(), e.getHealth(), e.level(), tick));
        while (buffer.size() > HISTORY_TICKS || buffer.peekFirst().tick() <= tick - HISTORY_TICKS) {
            buffer.removeFirst();
        }
    }

    private void advanceGlides(ServerPlayer anyPlayer) {
        if (gliding.isEmpty()) return;
        long tick = anyPlayer.level().getServer().getTickCount();
        if (tick == lastGlideTick) return;
        lastGlideTick = tick;
        Iterator<Glide> it = gliding.values().iterator();
        while (it.hasNext()) {
            Glide g = it.next();
            LivingEntity e = g.entity;
            // A glide is dropped without finishing if its being died or is not in a server level.
            if (e == null || !e.isAlive() || !(e.level() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            g.age++;
            // Progress over GLIDE_TICKS with an ease-out curve. At age 1, t is 0.125 and eased is
            // about 0.23; at age 4, t is 0.5 and eased is 0.75; at age 8, both are 1.
            float t = Math.min(1.0f, g.age / (float) GLIDE_TICKS);
            float eased = 1.0f - (1.0f - t) * (1.0f - t); // quick ease-out
            double x = g.from.x + (g.to.x - g.from.x) * eased;
            double y = g.from.y + (g.to.y - g.from.y) * eased;
            double z = g.from.z + (g.to.z - g.from.z) * eased;
            e.setPos(x, y, z);
            // Velocity is zeroed every step so physics doesn't push against the interpolation, and
            // hurtMarked sends that to clients.
            e.setDeltaMovement(Vec3.ZERO);
            e.hurtMarked = true;
            e.resetFallDistance();
            ChronoSupport.shimmer(level, new Vec3(x, y + e.getBbHeight() * 0.5, z), 2, 0.1);
            if (t >= 1.0f) {
                // Snap exactly onto the recorded point before the glide is removed.
                e.setPos(g.to.x, g.to.y, g.to.z);
                it.remove();
            }
        }
    }

    private record Snapshot(double x, double y, double z, float health, Level level, long tick) {}

    private static final class Glide {
        private final LivingEntity entity;
        private final Vec3 from;
        private final Vec3 to;
        private int age;

        private Glide(LivingEntity entity, Vec3 from, Vec3 to) {
            this.entity = entity;
            this.from = from;
            this.to = to;
        }
    }
}

package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Soul Bolt - the Reaper's hold-to-charge projectile.
 *
 * <p>One button carries two moves, chosen by how long it is held:
 * <ol>
 *   <li><b>Hold &lt; 6 ticks - single bolt.</b> A soul-wisp thrown on release along the look
 *       direction, gently homing on the mob under the crosshair if there is one.</li>
 *   <li><b>Longer hold - barrage.</b> Wisps gather around the Reaper one at a time, up to a
 *       soul-driven cap. While held, living entities in the aim cone are marked as targets.
 *       On release each affordable wisp is launched at a marked target, cycling through the
 *       marks; without marks the mob under the crosshair is used, or the look direction.
 *       Each wisp costs stamina, and only as many are fired as the stamina pool can pay for.</li>
 * </ol>
 *
 * <p>Hold state lives in the in-memory {@link #holds} map.
 */
public final class SoulBoltAbility extends Ability {
    private static final int UNLOCK = 0;
    /** Stamina for the single bolt. */
    private static final float BOLT_COST = 8f;
    /** Damage of the single bolt. */
    private static final float BOLT_DAMAGE = 4f;
    /** Damage of a barrage volley wisp. */
    private static final float VOLLEY_DAMAGE = 2.5f;
    /** Stamina per barrage volley wisp. */
    private static final float VOLLEY_COST = 3f;
    private static final double WISP_RADIUS = 0.35;
    private static final double BOLT_SPEED = 1.7;
    private static final double VOLLEY_SPEED = 1.6;
    // Homing lock range and cone. A bolt steers only at the entity locked at launch; it never
    // re-acquires, so if that target dies it flies straight on its last heading.
    private static final double HOME_RANGE = 28.0;
    private static final double HOME_CONE = 16.0;
    private static final double BOLT_HOMING = 0.16;    // single: a gentle arc onto the target
    private static final double VOLLEY_HOMING = 0.08;  // barrage: weaker steering
    private static final int BOLT_LIFE = 60;
    private static final int VOLLEY_LIFE = 44;

    // Gather geometry: wisps hang in a loose spread in front of the Reaper.
    private static final double SPAWN_FORWARD = 1.35;  // base depth in front of the eyes
    private static final double SPAWN_FWD_VARY = 0.4;  // per-wisp depth jitter
    private static final double SPAWN_HALF_WIDTH = 1.5; // half-width of the lateral spread
    private static final double SPAWN_VERT_LOW = -0.5;  // lowest height relative to the eyes
    private static final double SPAWN_VERT_HIGH = 0.45; // highest height relative to the eyes
    private static final double HOVER_BOB = 0.05;       // gentle per-wisp bob so it is alive
    private static final int TAP_TICKS = 6;             // held < this => single tap bolt
    private static final int CHARGE_PER_WISP = 5;       // held this many extra ticks => +1 wisp
    /** How often gathered wisps re-render while held (ticks). */
    private static final int HOVER_RENDER_INTERVAL = 2;

    /** Target marking while the barrage is held. */
    private static final double SELECT_RANGE = 32.0;
    private static final double SELECT_CONE = 7.0;
    private static final int MAX_TARGETS = 8;

    private static final class Hold {
        private int ticks;
        private boolean charging;                 // flipped once the hold becomes a barrage
        // Each slot is fixed when its wisp appears and kept for the rest of the hold.
        private final List<Slot> slots = new ArrayList<>();
        private final Set<Integer> targets = new LinkedHashSet<>(); // ids marked during the barrage
    }

    /** A wisp's fixed offset relative to the Reaper's eyes. */
    private record Slot(double lat, double vert, double fwd, double phase) {}

    private final Map<UUID, Hold> holds = activeState();

    public SoulBoltAbility() {
        super("soul_bolt", BOLT_COST, UNLOCK);
    }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of()
                .boostsDamage().build();
    }

    // Stamina is charged on release (single bolt or per wisp), so activation charges nothing.
    @Override public float staminaCost(ServerPlayer player) { return 0f; }

    // No activation pose: animations are played by the tick and release handlers.
    @Override public String activationAnimation(ServerPlayer player) { return null; }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one hold may exist per player. A second activation during a hold fails as busy and
        // leaves the first hold untouched.
        if (holds.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        holds.put(player.getUUID(), new Hold());
        ReaperFx.boltCast(player.serverLevel(), AimUtil.handPosition(player)); // ignite as the hold begins
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Hold hold = holds.get(player.getUUID());
        if (hold == null) return;
        // Ticks are counted before the check, so the barrage starts on the hold's sixth tick. A
        // release before then is still a tap.
        hold.ticks++;
        if (hold.ticks < TAP_TICKS) return; // still a tap - nothing gathers yet

        if (!hold.charging) { // the barrage begins
            hold.charging = true;
            PowerService.playAnimation(player, "barrage");
        }
        // Gather wisps up to the current count (souls raise the cap).
        int want = wispCount(hold.ticks, ReaperAttachments.souls(player).souls());
        // Slots are only ever added, never removed. If the soul cap falls mid-hold, wisps already
        // gathered stay. If the cap rises, several can appear in one tick.
        while (hold.slots.size() < want) {
            // The slot index feeds the bob phase, so neighbouring wisps bob out of step.
            Slot slot = newSlot(player.getRandom(), hold.slots.size());
            hold.slots.add(slot);
            ReaperFx.barrageSpark(player.serverLevel(), slotPos(player, slot, hold.ticks)); // its first spark
        }
        // Mark whatever living entity passes through the aim cone while held.
        if (hold.targets.size() < MAX_TARGETS) {
            LivingEntity aimed = AimUtil.aimedLivingSoft(player, SELECT_RANGE, SELECT_CONE,
                    e -> e != player && e.isAlive());
            // add returns false for an entity that is already marked, so its selection effect
            // plays only once.
            if (aimed != null && hold.targets.add(aimed.getId()))
                ReaperFx.targetSelect(player.serverLevel(), aimed);
        }
        // Re-render the wisps and the target marks every few ticks.
        if (hold.ticks % HOVER_RENDER_INTERVAL == 0) {
            for (Slot slot : hold.slots) {
                ReaperFx.barrageHover(player.serverLevel(), slotPos(player, slot, hold.ticks));
            }
            // Marks that are dead or no longer found are skipped here but stay in the set.
            // resolveTargets filters them at release.
            for (int id : hold.targets) {
                if (player.serverLevel().getEntity(id) instanceof LivingEntity e && e.isAlive())
                    ReaperFx.targetMark(player.serverLevel(), e);
            }
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        // The hold is removed before firing, so a repeated release or a later tick finds nothing
        // and does nothing.
        Hold hold = holds.remove(player.getUUID());
        if (hold == null) return;
        // The branch follows the charging flag rather than the tick count. Once a hold has become
        // a barrage, it always fires as a volley.
        if (!hold.charging) fireBolt(player);    // a quick tap: one bolt
        else {                                   // a held barrage: the gathered wisps, loosed
            fireVolley(player, hold);
            PowerService.stopAnimation(player);
        }
    }

    /** Tap: a single bolt along the look direction, gently homing on the aimed mob. */
    private void fireBolt(ServerPlayer player) {
        // If the stamina cannot be paid, no bolt, effect or animation follows. charge gives the
        // failure feedback.
        if (!charge(player, BOLT_COST)) return;
        ServerLevel level = player.serverLevel();
        Vec3 origin = AimUtil.handPosition(player);
        long souls = ReaperAttachments.souls(player).souls();
        // The soul offense multiplier is passed minus 1, so a multiplier of 1.0 passes 0.
        float damage = MasteryScaling.scaledDamage(BOLT_DAMAGE, player, balanceKey(),
                (float) ReaperScaling.offense(souls) - 1.0f);
        LivingEntity target = AimUtil.aimedLivingSoft(player, HOME_RANGE, HOME_CONE, e -> e != player);
        // launched straight ahead; homing steers it if a target was found
        launchWisp(player, level, origin, lookDir(player), damage, BOLT_SPEED, BOLT_HOMING, target, BOLT_LIFE);
        ReaperFx.boltCast(level, origin);
        PowerService.playAnimation(player, "soul_bolt");
    }

    /**
     * Release: loose the gathered wisps. Only as many as the stamina pool can pay for are
     * fired, and their cost is drained at once. Each wisp is aimed at a target from
     * {@link #resolveTargets}, cycling through them, or along the look direction if there is none.
     */
    private void fireVolley(ServerPlayer player, Hold hold) {
        int count = hold.slots.size();
        if (count == 0) return;
        // Work out how many wisps the pool can pay for, then drain once (one sync).
        PowerData gate = PowerService.data(player);
        // Example: 5 wisps, 10 stamina and a cost of 3 give (int) 3.33 = 3 fired. Infinite stamina
        // fires every wisp.
        int afford = gate.infiniteStamina() ? count : Math.min(count, (int) (gate.stamina() / VOLLEY_COST));
        if (afford <= 0) { fail(player, "awakened.feedback.no_stamina"); PowerService.stopAnimation(player); return; }
        // The whole volley is drained in one call with one sync, rather than once per wisp.
        StaminaSystem.drainSustained(gate, player.serverLevel().getGameTime(), VOLLEY_COST * afford);
        PowerService.sync(player);
        ServerLevel level = player.serverLevel();
        long souls = ReaperAttachments.souls(player).souls();
        float damage = MasteryScaling.scaledDamage(VOLLEY_DAMAGE, player, balanceKey(),
                (float) ReaperScaling.offense(souls) - 1.0f);
        Vec3 look = lookDir(player);
        List<LivingEntity> targets = resolveTargets(player, hold);
        // Only the first afford slots fire, which are the earliest wisps gathered. The rest vanish
        // with the hold.
        for (int i = 0; i < afford; i++) {
            Vec3 origin = slotPos(player, hold.slots.get(i), hold.ticks); // launch from where it hovers
            // cycle through the targets; with none, fly along the look direction
            LivingEntity tgt = targets.isEmpty() ? null : targets.get(i % targets.size());
            // Each wisp aims from its own hover point at the target's box centre. Homing then
            // corrects the heading as the target moves.
            Vec3 dir = tgt != null ? tgt.getBoundingBox().getCenter().subtract(origin).normalize() : look;
            launchWisp(player, level, origin, dir, damage, VOLLEY_SPEED, VOLLEY_HOMING, tgt, VOLLEY_LIFE);
        }
        ReaperFx.barrageVolley(level, player.getEyePosition()); // the release flourish
        PowerService.playAnimation(player, "barrage_release");
    }

    private void launchWisp(ServerPlayer player, ServerLevel level, Vec3 origin, Vec3 dir,
            float damage, double speed, double homing, LivingEntity target, int life) {
        SoulBoltEntity wisp = new SoulBoltEntity(AwakenedEntities.SOUL_BOLT.get(), player, level);
        wisp.setPos(origin.x, origin.y, origin.z);
        wisp.configure(damage, WISP_RADIUS);
        wisp.setSpeed(speed);
        wisp.setMaxLife(life);
        if (target != null) wisp.setHoming(target, homing);
        // Inaccuracy 0 gives an exact heading. The velocity is the flight speed, which the
        // entity's homing keeps constant.
        wisp.shoot(dir.x, dir.y, dir.z, (float) speed, 0.0f); // sets the heading (homing steers later)
        level.addFreshEntity(wisp);
    }

    // --- Slot management ---------------------------------------------------------

    /**
     * Total wisps the held charge has gathered: {@link #TAP_TICKS} unlocks the barrage, then one
     * is added per {@link #CHARGE_PER_WISP} held ticks, capped by souls.
     */
    private static int wispCount(int ticks, long souls) {
        // Example: 6 ticks gives 1 wisp, 16 gives 1 + 10 / 5 = 3, and 31 gives 6.
        int n = 1 + (ticks - TAP_TICKS) / CHARGE_PER_WISP;
        // The result is at least 1 and at most maxWisps. That cap is 5 with no souls, 15 at 8100
        // souls, and 16 from 9801 souls, where sqrt is 99.
        return Math.max(1, Math.min(maxWisps(souls), n));
    }

    /** Soul-driven cap on how many wisps one barrage can gather. */
    static int maxWisps(long souls) { int n = 5 + (int) (Math.sqrt(souls) / 9.0); return Math.max(5, Math.min(16, n)); }

    private static Slot newSlot(RandomSource r, int seed) {
        // A loose 3D spread: random lateral offset, height and depth jitter, plus a bob phase.
        double lat = (r.nextDouble() * 2.0 - 1.0) * SPAWN_HALF_WIDTH;
        double vert = SPAWN_VERT_LOW + r.nextDouble() * (SPAWN_VERT_HIGH - SPAWN_VERT_LOW);
        double fwd = SPAWN_FORWARD + (r.nextDouble() * 2.0 - 1.0) * SPAWN_FWD_VARY;
        // The phase is index * 1.7 plus a random value in [0, 6.28), roughly one full sine cycle.
        return new Slot(lat, vert, fwd, seed * 1.7 + r.nextDouble() * 6.28);
    }

    /** A wisp's live world position: its slot offset from the current look, anchored at the eyes. */
    private static Vec3 slotPos(ServerPlayer player, Slot slot, int ticks) {
        Vec3 look = lookDir(player);
        // The look is flattened so that looking up or down does not tilt the spread with the
        // pitch.
        Vec3 fwd = new Vec3(look.x, 0.0, look.z); // flatten onto the horizontal plane
        // Looking straight up or down leaves almost no horizontal part, so a fixed axis stands in
        // to avoid normalising a zero vector.
        fwd = fwd.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : fwd.normalize();
        // This is the horizontal perpendicular to fwd. Example: fwd (0, 0, 1) gives right (1, 0,
        // 0).
        Vec3 right = new Vec3(fwd.z, 0.0, -fwd.x);
        // At 0.18 radians per tick, one bob takes about 35 ticks, with a height swing of plus or
        // minus 0.05.
        double bob = Math.sin((ticks + slot.phase) * 0.18) * HOVER_BOB; // alive, not frozen
        return player.getEyePosition()
                .add(fwd.scale(slot.fwd))
                .add(right.scale(slot.lat))
                .add(0.0, slot.vert + bob, 0.0);
    }

    /** The marks gathered during the barrage (or, lacking any, the mob now in the eye). */
    private List<LivingEntity> resolveTargets(ServerPlayer player, Hold hold) {
        List<LivingEntity> targets = new ArrayList<>();
        // Marks that died or can no longer be found by id are dropped at release.
        for (int id : hold.targets) {
            if (player.serverLevel().getEntity(id) instanceof LivingEntity e && e.isAlive()) targets.add(e);
        }
        // The crosshair fallback is used only when no live mark remains. It adds at most one
        // target.
        if (targets.isEmpty()) {
            LivingEntity aimed = AimUtil.aimedLivingSoft(player, HOME_RANGE, HOME_CONE, e -> e != player);
            if (aimed != null) targets.add(aimed);
        }
        return targets;
    }

    /** Sustained-drain gate with its own feedback. */
    private boolean charge(ServerPlayer player, float cost) {
        PowerData data = PowerService.data(player);
        if (!StaminaSystem.canAfford(data, cost)) {
            fail(player, "awakened.feedback.no_stamina");
            return false;
        }
        StaminaSystem.drainSustained(data, player.serverLevel().getGameTime(), cost);
        PowerService.sync(player);
        return true;
    }

    private static Vec3 lookDir(ServerPlayer player) { return player.getLookAngle().normalize(); }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // The pose is stopped only when a hold was in progress. Reaper state is then cleared
        // whether or not there was a hold.
        if (holds.remove(player.getUUID()) != null) PowerService.stopAnimation(player); // drop the charge pose
        ReaperState.clear(player);
        super.clearPlayer(player);
    }
}

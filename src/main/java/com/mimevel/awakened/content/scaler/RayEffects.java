package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.entity.ArbiterEntity;
import com.mimevel.awakened.content.entity.LeviathanEntity;
import com.mimevel.awakened.content.entity.OverseerEntity;
import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.net.ScalerStatePayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Scaler ray effects: per-entity timed size shifts.
 *
 * <p>Each shift moves a target up to {@link #MAX_OFFSET} stages away from NORMAL through scale and
 * attack-damage attribute modifiers, counts down on its caster's tick and reverts on expiry.
 * Shifts can be paused and resumed, and a shifted player can struggle to shorten theirs.
 */
public final class RayEffects {

	private RayEffects() {}

	/**
	 * Shift offsets stay within -MAX_OFFSET..MAX_OFFSET stages; apply refuses any step past that.
	 */
	public static final int MAX_OFFSET = 2;

	// Struggle: each accepted tap takes STRUGGLE_TICKS off the shift's remaining time; taps faster
	// than the minimum interval are ignored.
	private static final int STRUGGLE_TICKS = 40;
	/**
	 * With accepted taps at least 2 game ticks apart, struggling removes at most 40 ticks every 2
	 * ticks.
	 */
	private static final int STRUGGLE_MIN_INTERVAL = 2; // ticks between accepted struggles

	// Fixed modifier ids for ray shifts.
	private static final ResourceLocation RAY_SCALE_ID = AwId.of("scaler_ray_scale");
	private static final ResourceLocation RAY_ATTACK_ID = AwId.of("scaler_ray_attack");

	/** One timed shift on one entity; {@code offset} is the number of stages away from NORMAL. */
	private static final class Shift {
		private final UUID caster;
		private final LivingEntity victim;
		private int offset;
		private int ticksLeft;
		private Shift(UUID caster, LivingEntity victim, int offset, int ticksLeft) {
			this.caster = caster;
			this.victim = victim;
			this.offset = offset;
			this.ticksLeft = ticksLeft;
		}
	}

	/** A shift whose clock is paused, remembering what remains. */
	private record PausedShift(UUID caster, int offset, int ticksLeft) {}
	/**
	 * One live shift per victim, keyed by victim id. ConcurrentHashMap lets tick and clearCaster
	 * remove entries while iterating.
	 */
	private static final Map<UUID, Shift> SHIFTS = new ConcurrentHashMap<>();
	/** Shifts paused by {@link #pause}, waiting for {@link #resume}. */
	private static final Map<UUID, PausedShift> PAUSED = new ConcurrentHashMap<>();
	/**
	 * Game tick of each sender's last accepted struggle.
	 */
	private static final Map<UUID, Long> LAST_STRUGGLE = new ConcurrentHashMap<>();

	private static SizeStage stageFor(int offset) { return SizeStage.NORMAL.shifted(offset); }

	public static float damageTakenMult(LivingEntity entity) {
		Shift s = SHIFTS.get(entity.getUUID());
		// Paused and unshifted entities both get 1.
		return s == null ? 1f : stageFor(s.offset).damageTakenMult();
	}
	public static boolean isShifted(LivingEntity entity) { return SHIFTS.containsKey(entity.getUUID()); }

	/** Whether the entity counts as a boss. */
	public static boolean isBoss(LivingEntity entity) {
		return entity instanceof SentinelEntity || entity instanceof LeviathanEntity
				|| entity instanceof ArbiterEntity || entity instanceof OverseerEntity
				|| entity instanceof EnderDragon || entity instanceof WitherBoss;
	}

	/**
	 * Applies one ray impact. {@code dir} +1 (grow) / -1 (shrink); each hit restarts the clock.
	 * Returns a refusal key (translatable) or null on success.
	 */
	public static String apply(ServerPlayer caster, LivingEntity victim, int dir, int ticks) {
		Shift s = SHIFTS.get(victim.getUUID());
		int current = s == null ? 0 : s.offset;
		int clamped = current + dir;
		// At +2 a further grow is refused and the existing shift keeps its clock; at -1 a grow
		// reaches 0 and ends the shift.
		if (Math.abs(clamped) > MAX_OFFSET) return "awakened.scaler.ray_at_cap";
		SizeStage from = stageFor(current);
		// The room check takes the current ray stage out of the live scale before applying the new
		// one: a body at 3 under a stage of 1.5 is checked at 3 / 1.5 × 2 = 4 for a stage of 2.
		// Shrinking is never checked.
		SizeStage to = stageFor(clamped);
		// Back to NORMAL: end the shift.
		if (clamped == 0) { revert(victim); return null; }
		// Growing needs room for the target at its new scale.
		if (to.scale() > from.scale() && !Scaling.fits(victim, victim.getScale() / from.scale() * to.scale())) {
			return "awakened.scaler.no_room_target";
		}
		applyModifiers(victim, to);
		// A hit from another caster restarts the clock but keeps the first caster as owner, so the
		// first caster's tick still counts it down.
		if (s == null) SHIFTS.put(victim.getUUID(), new Shift(caster.getUUID(), victim, clamped, ticks));
		else { s.offset = clamped; s.ticksLeft = ticks; }
		// Sync a shifted player's restraint state and show the hint.
		if (victim instanceof ServerPlayer sp) {
			syncRestraint(sp);
			sp.displayClientMessage(Component.translatable("awakened.scaler.ray_hint"), true);
		}
		return null;
	}

	/** Sets the scale and attack-damage modifiers for the given stage. */
	private static void applyModifiers(LivingEntity victim, SizeStage to) {
		// ADD_MULTIPLIED_TOTAL with scale - 1 multiplies by the stage value: a stage scale of 2
		// adds 1 (2x), 0.5 adds -0.5 (0.5x). Attack damage works the same way.
		Scaling.setModifier(victim, Attributes.SCALE, RAY_SCALE_ID, to.scale() - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		Scaling.setModifier(victim, Attributes.ATTACK_DAMAGE, RAY_ATTACK_ID, to.damageDealtMult() - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	}

	/** Freezes a target's shift clock, keeping what remains. */
	public static void pause(UUID victimId) {
		// The modifiers stay on the victim while paused; only the clock stops, and isShifted and
		// damageTakenMult treat it as unshifted.
		Shift s = SHIFTS.remove(victimId);
		if (s != null) PAUSED.put(victimId, new PausedShift(s.caster, s.offset, s.ticksLeft));
	}

	/** Restores a paused shift, its remaining time capped at {@code maxTicks}. */
	public static void resume(LivingEntity victim, int maxTicks) {
		PausedShift p = PAUSED.remove(victim.getUUID());
		if (p == null) return;
		applyModifiers(victim, stageFor(p.offset));
		// At least 1 tick remains, so a shift paused at zero reverts on the caster's next tick.
		SHIFTS.put(victim.getUUID(), new Shift(p.caster, victim, p.offset, Math.min(Math.max(1, p.ticksLeft), maxTicks)));
		if (victim instanceof ServerPlayer sp) syncRestraint(sp);
	}

	/** Ends the victim's shift and removes its modifiers. */
	public static void revert(LivingEntity victim) {
		Shift s = SHIFTS.remove(victim.getUUID());
		if (s == null) return;
		Scaling.removeModifier(victim, Attributes.SCALE, RAY_SCALE_ID);
		Scaling.removeModifier(victim, Attributes.ATTACK_DAMAGE, RAY_ATTACK_ID);
		if (victim.level() instanceof ServerLevel level) {
			Fx.burst(level, ParticleTypes.CLOUD, victim.position().add(0, victim.getBbHeight() * 0.4, 0),
					8, victim.getBbWidth() * 0.5, 0.04);
			Fx.sound(level, victim.position(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.7f, 1.5f);
		}
		if (victim instanceof ServerPlayer sp) syncRestraint(sp);
	}

	/** Per-caster tick: counts down this caster's shifts; dead or removed victims are dropped. */
	public static void tick(ServerPlayer caster) {
		UUID id = caster.getUUID();
		for (Map.Entry<UUID, Shift> e : SHIFTS.entrySet()) {
			Shift s = e.getValue();
			if (!s.caster.equals(id)) continue;
			// Dead or removed victims are dropped without revert, so no modifier removal or
			// effects run for them.
			if (!s.victim.isAlive() || s.victim.isRemoved()) { SHIFTS.remove(e.getKey()); continue; }
			if (--s.ticksLeft <= 0) revert(s.victim);
		}
	}

	/** Ends every shift the caster owns and drops its paused ones. */
	public static void clearCaster(ServerPlayer caster) {
		UUID id = caster.getUUID();
		for (Shift s : SHIFTS.values()) if (s.caster.equals(id)) revert(s.victim);
		// Paused shifts of this caster are dropped along with the modifiers they left on the
		// victim, so a later resume finds nothing for them.
		PAUSED.entrySet().removeIf(e -> {
			if (!e.getValue().caster().equals(id)) return false;
			for (ServerLevel level : caster.getServer().getAllLevels()) {
				if (level.getEntity(e.getKey()) instanceof LivingEntity victim) {
					Scaling.removeModifier(victim, Attributes.SCALE, RAY_SCALE_ID);
					Scaling.removeModifier(victim, Attributes.ATTACK_DAMAGE, RAY_ATTACK_ID);
				}
			}
			return true;
		});
	}

	/** Struggle tap from a restrained player. */
	public static void struggle(ServerPlayer sender) {
		if (sender == null) return;
		long now = sender.level().getGameTime();
		Long last = LAST_STRUGGLE.get(sender.getUUID());
		if (last != null && now - last < STRUGGLE_MIN_INTERVAL) return;
		// The timestamp is stored before routing, so seize and jar struggles share the same
		// throttle.
		LAST_STRUGGLE.put(sender.getUUID(), now);
		// A seize or jar takes the struggle first; otherwise it shortens the shift.
		if (SeizeControl.isSeizedVictim(sender)) { SeizeControl.struggle(sender); return; }
		if (JarControl.isJarred(sender)) { JarControl.struggle(sender); return; }
		Shift shift = SHIFTS.get(sender.getUUID());
		// Nothing restrains the sender, so the timestamp is dropped and the next tap is not
		// throttled.
		if (shift == null) { LAST_STRUGGLE.remove(sender.getUUID()); return; }
		// ticksLeft may go negative; any value at or below zero reverts below.
		shift.ticksLeft -= STRUGGLE_TICKS;
		ServerLevel level = Dmg.serverLevel(sender);
		Fx.burst(level, ParticleTypes.CRIT, sender.position().add(0, sender.getBbHeight() * 0.5, 0),
				3, sender.getBbWidth() * 0.4, 0.05);
		if (shift.ticksLeft <= 0) revert(sender);
	}

	/**
	 * Sends the player's restraint state: shifted, seized or jarred, and seizing. Call after any
	 * change to {@link #isShifted}, {@link SeizeControl#isSeizedVictim}, {@link JarControl#isJarred}
	 * or {@link SeizeControl#isSeizing}.
	 */
	public static void syncRestraint(ServerPlayer target) {
		PacketDistributor.sendToPlayer(target, new ScalerStatePayload(
				isShifted(target),
				SeizeControl.isSeizedVictim(target) || JarControl.isJarred(target),
				SeizeControl.isSeizing(target)));
	}
}

package com.mimevel.awakened.content.entity.boss;

import com.mimevel.awakened.content.entity.Telegraphs;
import com.mimevel.awakened.content.entity.ThreatMoves;
import com.mimevel.awakened.core.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * One boss's move scheduler: picks moves, runs windup / strike / recover, and owns
 * the idle circling state. Attached to the boss as a plain object.
 *
 * @param <T> The boss's concrete class, so moves can be typed against it.
 */
public final class MoveScheduler<T extends AwakenedBossEntity> {

	/** Windup floor in ticks for tempo-scaled moves. */
	private static final int WINDUP_FLOOR = 12;

	/** Recover floor in ticks for tempo-scaled moves. */
	private static final int RECOVER_FLOOR = 8;

	private final T boss;

	@Nullable private BossMove<? super T> current;
	private int moveTick;
	private boolean struck;

	/** Current move's timing after phase tempo and floors. */
	private int curWindup;
	private int curTotal;

	/** Aim captured when the look lock engages; null before that. */
	@Nullable private Vec3 committedAim;

	/** Target position sampled when the move started. */
	@Nullable private Vec3 moveAnchor;

	/** Frozen facing/look while the aim is locked. */
	@Nullable private Vec3 frozenLookPoint;
	private float lockedYaw;
	private float lockedHeadYaw;

	/** Tick the move's timing event latched at, or -1 before it fires. */
	private int moveEventTick = -1;

	/** Per-move cooldown clocks, keyed by the move instance. */
	private final Map<BossMove<? super T>, Integer> cooldowns = new HashMap<>();

	/** State for {@link ThreatMoves#circleAround circling}. */
	private int circleFrame;
	private boolean circleClockwise;
	private int circleFlipAt;
	private boolean circling;

	public MoveScheduler(T boss) {
		this.boss = boss;
		boss.attachScheduler(this);
	}

	/**
	 * Weighted pick across {@code pool} — ground gate, range gate, cooldown gate,
	 * {@link BossMove#canStart} gate, weight draw. Returns null when nothing fits.
	 */
	@Nullable
	public <M extends BossMove<? super T>> M pickMove(ServerLevel level, LivingEntity target, List<M> pool, boolean selfGrounded) {
		// Squared distance is checked against squared range bounds, which avoids a square root.
		// For example, a range of 3 to 10 accepts dsq from 9 to 100.
		double dsq = boss.distanceToSqr(target);
		// This compares foot heights only, so a target exactly towerHeight above the boss already
		// counts as towering.
		boolean towering = target.getY() - boss.getY() >= boss.defenseProfile().towerHeight();

		List<M> eligible = new java.util.ArrayList<>();
		List<Integer> weights = new java.util.ArrayList<>();
		int totalWeight = 0;
		for (M m : pool) {
			if (m.requiresGround() && !selfGrounded) continue;

			double min = m.minRange();
			double max = m.maxRange();
			if (dsq < min * min || dsq > max * max) continue;

			Integer readyAt = cooldowns.get(m);
			if (readyAt != null && boss.tickCount < readyAt) continue;

			if (!m.canStart(boss, level, target)) continue;

			// The floor of 1 keeps every eligible move drawable and keeps totalWeight above zero,
			// which nextInt requires.
			int weight = Math.max(1, m.weight());
			if (towering) {
				// Target above: elevation-punishing moves get more likely, ground-only moves less.
				if (m.punishesElevation()) weight *= 4;
				// Integer division can reach 0 for weights under 4, so the floor of 1 applies
				// again. A move with both flags goes x4 then /4 and returns to its base weight.
				if (m.needsGroundedTarget()) weight = Math.max(1, weight / 4);
			}
			eligible.add(m);
			weights.add(weight);
			totalWeight += weight;
		}
		if (eligible.isEmpty()) return null;

		// The roll is in [0, totalWeight) and walks the cumulative weights. With weights 2 and 6,
		// rolls 0 to 1 pick the first and 2 to 7 pick the second.
		int roll = boss.getRandom().nextInt(totalWeight);
		for (int i = 0; i < eligible.size(); i++) {
			roll -= weights.get(i);
			if (roll < 0) return eligible.get(i);
		}
		// The loop always returns first, because the roll is below the sum of the weights.
		return eligible.get(eligible.size() - 1);
	}

	/**
	 * Start {@code move}: cooldown armed, anchor sampled, timing scaled, action set,
	 * navigation stopped when {@link BossMove#rooted}.
	 */
	public void start(ServerLevel level, BossMove<? super T> move, LivingEntity target) {
		// Any running move is replaced without clearMove, and that move's cooldown stays armed.
		current = move;
		moveTick = 0;
		struck = false;
		moveAnchor = target.position();
		committedAim = null;
		frozenLookPoint = null;
		moveEventTick = -1;
		// A move ends any circling.
		circling = false;

		float f = move.fixedTempo() ? 1.0F : tempo();
		// Floors keep a scaled value from dropping below them, but a base below its floor keeps its base.
		curWindup = Math.max(Math.min(WINDUP_FLOOR, move.windup()), Math.round(move.windup() * f));
		int recover = Math.max(Math.min(RECOVER_FLOOR, move.recover()), Math.round(move.recover() * f));
		curTotal = curWindup + recover;

		if (move.cooldownTicks() > 0) {
			// The cooldown counts from the start, so it includes the move's own length.
			cooldowns.put(move, boss.tickCount + move.cooldownTicks());
		}
		if (move.rooted()) {
			boss.getNavigation().stop();
		}
		boss.setAction(move.action());
		boss.setActionProgress(0.0F);
		boss.setMoveBudget(curWindup, curTotal - curWindup);
		boss.getLookControl().setLookAt(target);
	}

	/**
	 * One engine tick: step windup (with the look-lock window), fire the strike when
	 * the windup completes, step recover, complete. Emits the commit cue and danger
	 * telegraph three ticks before the strike.
	 */
	public void advance(ServerLevel level, @Nullable LivingEntity target) {
		BossMove<? super T> move = current;
		if (move == null) return;

		moveTick++;
		int w = curWindup;
		int total = curTotal;
		boss.setActionProgress(Math.min(1.0F, (float) moveTick / total));

		// Look-lock window scaled to the tempo-adjusted windup.
		float tf = (float) w / Math.max(1, move.windup());
		int lockAt = Math.max(2, Math.round(move.lookLockAt() * tf));
		// MAX_VALUE means never retrack, so it is kept unscaled.
		int retrackAt = move.retrackAt() == Integer.MAX_VALUE
				? Integer.MAX_VALUE : Math.round(move.retrackAt() * tf);
		boolean locked = moveTick >= lockAt && moveTick < retrackAt;

		if (locked) {
			// The aim is captured once per move. With no target, it is 8 blocks ahead along the
			// current look.
			if (committedAim == null) {
				committedAim = target != null
						? target.position().add(0.0, target.getBbHeight() * 0.5, 0.0)
						: boss.position().add(boss.getLookAngle().scale(8.0));
				lockedYaw = boss.getYRot();
				lockedHeadYaw = boss.getYHeadRot();
				// A fixed look point keeps the facing from drifting while locked.
				frozenLookPoint = boss.getEyePosition().add(boss.getLookAngle().scale(16.0));
			}
			// A move may still turn toward the target at a limited rate while locked.
			float chase = move.lockedTurnSpeed();
			if (chase > 0.0F && target != null) {
				double dx = target.getX() - boss.getX();
				double dz = target.getZ() - boss.getZ();
				// Below 0.01 squared horizontal distance the target is nearly overhead and atan2
				// gives no usable heading.
				if (dx * dx + dz * dz > 1.0e-4) {
					// atan2 measures from +X, and subtracting 90 gives Minecraft yaw, where 0
					// faces +Z.
					float want = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
					lockedYaw = Mth.approachDegrees(lockedYaw, want, chase);
					lockedHeadYaw = Mth.approachDegrees(lockedHeadYaw, want, chase);
					frozenLookPoint = boss.getEyePosition()
							.add(Vec3.directionFromRotation(0.0F, lockedHeadYaw).scale(16.0));
				}
			}
			boss.setYRot(lockedYaw);
			boss.setYBodyRot(lockedYaw);
			boss.setYHeadRot(lockedHeadYaw);
			boss.getLookControl().setLookAt(frozenLookPoint.x, frozenLookPoint.y, frozenLookPoint.z);
		} else if (target != null) {
			boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
		}

		if (move.rooted()) {
			// Re-stopped every tick; horizontal motion is cleared, vertical kept so the boss still falls.
			boss.getNavigation().stop();
			Vec3 dm = boss.getDeltaMovement();
			boss.setDeltaMovement(0.0, dm.y, 0.0);
		}

		// Windup onset cue.
		if (moveTick == 1 && move.windupCue() != null) {
			Fx.sound(level, boss.position(), move.windupCue(), SoundSource.HOSTILE,
					move.windupCueVolume(), move.windupCuePitch());
		}

		// Commit cue + danger bubble, three ticks before the strike.
		if (moveTick == w - 3) {
			if (move.commitCue() != null) {
				Telegraphs.commitCue(level, boss.position(), move.commitCue(), move.commitCuePitch());
			}
			if (move.dangerRadius() > 0.0) {
				Vec3 c = move.dangerAtTarget() && target != null ? target.position() : boss.position();
				Telegraphs.dangerClose(level, c, move.dangerRadius());
			}
		}

		// windupTick runs on ticks 1 through w, including the strike tick.
		if (moveTick <= w && target != null) {
			move.windupTick(boss, level, target, moveTick);
		}

		// With a windup of 0 this fires on tick 1. struck is set even without a live target, so
		// the strike is not retried and recover still runs.
		if (!struck && moveTick >= w) {
			// The target may have left or died mid-windup.
			if (target != null && target.isAlive()) {
				move.strike(boss, level, target);
			}
			struck = true;
		}

		if (struck && moveTick > w) {
			// The recover tick counts from 1, and target may be null here.
			move.recoverTick(boss, level, target, moveTick - w);
		}

		if (moveTick >= total || move.finishedEarly(boss, moveTick)) {
			clearMove();
		}
	}

	/** Cancel any in-flight move and circling, and stop navigation. */
	public void interrupt() {
		clearMove();
		circling = false;
		boss.getNavigation().stop();
	}

	/**
	 * moveTick, curWindup, curTotal and moveAnchor are left as they were, so the getters report
	 * the last move after it ends.
	 */
	private void clearMove() {
		current = null;
		struck = false;
		committedAim = null;
		frozenLookPoint = null;
		moveEventTick = -1;
		boss.setAction((byte) 0);
		boss.setActionProgress(0.0F);
		boss.setMoveBudget(0, 0);
	}

	/** Phase tempo multiplier applied to move timing. */
	private float tempo() {
		float f;
		// Any phase other than 1 or 2, including 0, runs at 0.7.
		switch (boss.escalationPhase()) {
			case 1 -> f = 1.0F;
			case 2 -> f = 0.85F;
			default -> f = 0.7F;
		}
		return f;
	}

	/**
	 * Circle {@code target} while within the distance band, flipping direction on a
	 * random cadence.
	 * @return {@code true} when circling is active this tick; {@code false} when not
	 *     allowed, airborne, or out of band.
	 */
	public boolean tickCircling(LivingEntity target, boolean allowed,
			double minBand, double maxBand, double orbitRadius, double navSpeedMult) {
		double dsq = boss.distanceToSqr(target);
		if (!allowed || !boss.onGround() || dsq < minBand * minBand || dsq > maxBand * maxBand) {
			circling = false;
			return false;
		}
		circling = true;
		// circleFlipAt starts at 0, so the first circling tick picks a direction. A redraw happens
		// every 120 to 239 ticks and may keep the same direction.
		if (boss.tickCount >= circleFlipAt) {
			circleClockwise = boss.getRandom().nextBoolean();
			circleFlipAt = boss.tickCount + 120 + boss.getRandom().nextInt(120);
		}
		circleFrame++;
		ThreatMoves.circleAround(boss, target, orbitRadius, 1.0, circleClockwise, circleFrame, 0.0, navSpeedMult);
		boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
		return true;
	}

	/** End circling without starting a move. */
	public void stopCircling() {
		circling = false;
	}

	/** True while a move is running. */
	public boolean isRunning() {
		return current != null;
	}

	/** True while a running move or circling owns the boss's movement. */
	public boolean suppressesMovement() {
		return current != null || circling;
	}

	/** The commit point for this move, or null before windup locks aim. */
	@Nullable
	public Vec3 committedAim() {
		return committedAim;
	}

	/**
	 * Force the locked facing to {@code yawDeg} — body, feet, and head — re-deriving
	 * the frozen look point from the new yaw. Does nothing unless a move is running
	 * with its aim locked.
	 */
	public void steerLockedFacing(float yawDeg) {
		// committedAim stays set after retrack until the move ends, so this also applies past the
		// lock window.
		if (current == null || committedAim == null) return;
		lockedYaw = yawDeg;
		lockedHeadYaw = yawDeg;
		frozenLookPoint = boss.getEyePosition().add(Vec3.directionFromRotation(0.0F, yawDeg).scale(16.0));
		boss.setYRot(yawDeg);
		boss.setYBodyRot(yawDeg);
		boss.setYHeadRot(yawDeg);
	}

	/** Target position sampled at move start. */
	@Nullable
	public Vec3 moveAnchor() {
		return moveAnchor;
	}

	/**
	 * Claim this move's timing-event latch — returns {@code true} only the first time
	 * it is called during a move, recording the tick past the windup.
	 */
	public boolean latchMoveEvent() {
		if (moveEventTick >= 0) return false;
		// This is measured from the end of the windup. A latch during the windup records 0.
		moveEventTick = Math.max(0, moveTick - curWindup);
		return true;
	}

	/** The tick past the windup the move's event latched at, or -1 before it fires. */
	public int moveEventTick() {
		return moveEventTick;
	}

	/** The current move's tempo-scaled windup. */
	public int currentWindup() {
		return curWindup;
	}

	/** The current move's tempo-scaled total length (windup + recover), in ticks. */
	public int currentTotal() {
		return curTotal;
	}

	/** The current move's engine tick. */
	public int currentMoveTick() {
		return moveTick;
	}

	/** True between the strike and the end of recover. */
	public boolean isInRecover() {
		return current != null && struck;
	}
}

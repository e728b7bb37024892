package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SpiderForceStopPayload;
import com.mimevel.awakened.core.net.SpiderZipPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>Web Zip</b> — the utility zip (mobility), distinct from {@link WebWingsAbility}'s sustained glide:
 *
 * <ul>
 *   <li><b>ZIP SELF</b> — pay the cost, play the zip animation and set the zip visual toward an anchor
 *       along the look (a launch) or the looked-at surface (a pull).</li>
 *   <li><b>YANK</b> — drag the targeted living entity or dropped item toward you, slower for heavier
 *       targets and faster with your mastery.</li>
 * </ul>
 *
 * The client asks ({@link #handleClientZip}); stamina + mastery are metered here. A
 * {@link #FALL_GRACE short fall window} after a pulling zip spares its fall damage.
 */
public final class WebZipAbility extends Ability {

  /**
   * Registry id / ability key for this ability.
   */
  public static final String ID = "web_zip";
  /**
   * Flat activation stamina cost for this ability.
   */
  private static final float COST = 15f;
  /**
   * Mastery level at which Web Zip unlocks.
   */
  private static final int UNLOCK = 5;
  /**
   * Ticks of fall-damage grace given to the player after a pulling (non-launch) zip.
   */
  private static final int FALL_GRACE = 30;
  /**
   * Range (blocks) of the block ray that finds the pulling zip's anchor.
   */
  private static final double ZIP_VISUAL_RANGE = 48.0;
  /**
   * Distance along the look used as the anchor of a launching zip.
   */
  private static final double ZIP_VISUAL_AIR_DIST = 14.0;

  /**
   * Forward-yank reach (blocks).
   */
  private static final double YANK_RANGE = 48.0;
  /**
   * Yank pull-strength tuning constants. YANK_BASE is the base speed, divided by the square root of the
   * target's mass and scaled by mastery. YANK_MIN/MAX clamp the final speed. YANK_LIFT adds an upward
   * component. YANK_PER_LEVEL/CAP are the mastery scale factor, up to 2× at cap.
   */
  private static final double YANK_BASE = 1.6;         // speed at unit mass, zero mastery
  private static final double YANK_MIN = 0.5;         // floor on the yank speed
  private static final double YANK_MAX = 3.2;         // cap on the yank speed
  private static final double YANK_LIFT = 0.25;        // upward component added to the pull
  private static final double YANK_PER_LEVEL = 0.12;        // mastery scaling per level
  private static final double YANK_MASTERY_CAP = 2.0;         // mastery tops out at 2× the base pull
  /**
   * Flat speed for a dropped-item yank (no mastery scaling — items have no health/size read).
   */
  private static final double YANK_ITEM_SPEED = 1.4;           // flat pull for a dropped item

  /**
   * Remaining fall-grace ticks after a pulling zip, keyed by player id. Consumed server-side in
   * {@link #serverTick}.
   */
  private final Map<UUID, Integer> fallGrace = playerState();

  /**
   * Constructs the Web Zip ability with fixed constants.
   */
  public WebZipAbility() {
    super(ID, COST, UNLOCK);
  }

  /**
   * The flat stamina cost for one zip activation.
   */
  public static float cost() {
    return COST;
  }

  @Override
  public boolean clientDriven() {
    return true;
  }

  @Override
  public boolean activate(ServerPlayer player) {
    return false;
  }

  /* ----- inbound c2c ----- */

  /**
   * Dispatch a zip request from a {@link SpiderZipPayload}. The wielder's ability is resolved by slot
   * via {@link com.mimevel.awakened.core.power.PowerRegistry} (gated on {@link #isUnlocked}). The mode
   * selects the path: 1 = launching zip, 2 = yank, 3 = play the pull animation, 4 = stop the animation
   * and clear the tether; any other mode is a pulling zip. The target id is only read for mode 2.
   */
  public static void handleClientZip(ServerPlayer player, SpiderZipPayload payload) {
    if (player == null) {
      return;
    }
    PowerData data = PowerService.data(player);
    if (!data.awakened()) {
      return;
    }
    Power power = PowerRegistry.get(data.powerId());
    if (power == null) {
      return;
    }
    Ability ability = power.ability(payload.slot());
    if (ability instanceof WebZipAbility zip && zip.isUnlocked(data)) {
      // Modes 3 and 4 pass only the unlock gate: no stamina cost, no mastery award. Any mode other
      // than 1 to 4 falls through to a pulling zip.
      if (payload.mode() == 3) {
        PowerService.playAnimation(player, "web_zip_pull");
      } else if (payload.mode() == 4) {
        PowerService.stopAnimation(player); // clear the hold animation
        SpiderVisualState.clearTether(player);
      } else if (payload.mode() == 2) {
        zip.handleYank(player, payload.targetId());
      } else {
        zip.handleSelf(player, payload.mode() == 1);
      }
    }
  }

  /**
   * Cleanup stops the animation and clears the tether visual before the base per-player cleanup.
   */
  @Override
  public void clearPlayer(ServerPlayer player) {
    // Runs whether or not a zip is active, so it stops whatever animation the player is playing.
    PowerService.stopAnimation(player);
    SpiderVisualState.clearTether(player); // drop any tether visual
    super.clearPlayer(player);
  }

  /**
   * ZIP SELF — pays the cost, plays the zip animation and sets the zip visual toward
   * {@link #zipAnchor}. A pulling (non-launch) zip also gets a short fall grace.
   */
  private void handleSelf(ServerPlayer player, boolean launch) {
    PowerData data = PowerService.data(player);
    if (!StaminaSystem.canAfford(data, COST)) {
      // tell the client to stop the zip it started
      PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
      fail(player, "awakened.feedback.no_stamina");
      return;
    }
    if (!data.infiniteStamina()) {
      data.setStamina(data.stamina() - COST);
    }
    data.setLastSpendTime(player.serverLevel().getGameTime());
    MasterySystem.awardUse(player);
    PowerService.playAnimation(player, "web_zip");
    if (!launch) {
      // Overwrites any remaining grace, so each pulling zip restarts the full 30 ticks; launching
      // zips get none.
      fallGrace.put(player.getUUID(), FALL_GRACE);
    }
    // shared zip visual toward the anchor
    SpiderVisualState.setZip(player, false, zipAnchor(player, launch));
    PowerService.sync(player);
  }

  /**
   * The zip visual's anchor: for a launch, a point {@link #ZIP_VISUAL_AIR_DIST} along the look;
   * otherwise the looked-at block within {@link #ZIP_VISUAL_RANGE}, or the end of that ray when it hits
   * nothing.
   */
  private static net.minecraft.world.phys.Vec3 zipAnchor(ServerPlayer player, boolean launch) {
    net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
    net.minecraft.world.phys.Vec3 look = player.getLookAngle();
    if (launch) {
      // a fixed point along the look, no block check
      return eye.add(look.scale(ZIP_VISUAL_AIR_DIST));
    }
    // the looked-at hit block, or far along the look.
    net.minecraft.world.phys.Vec3 end = eye.add(look.scale(ZIP_VISUAL_RANGE));
    net.minecraft.world.level.ClipContext ctx =
        new net.minecraft.world.level.ClipContext(
            eye,
            end,
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE,
            player);
    net.minecraft.world.phys.BlockHitResult hit = player.serverLevel().clip(ctx);
    // COLLIDER with Fluid.NONE hits collision shapes and passes through water and lava.
    return hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
        ? hit.getLocation()
        : end;
  }

  /**
   * FORWARD YANK — drag the targeted creature or item toward you. The client sends the target's entity
   * id; the server checks it is a live living entity or item other than the player and within
   * {@link #YANK_RANGE}, pays the cost, then launches it along the target→player line.
   *
   * <p>Living targets use {@link #yankSpeed}; dropped items use a flat {@link #YANK_ITEM_SPEED}.</p>
   */
  private void handleYank(ServerPlayer player, int targetId) {
    ServerLevel level = player.serverLevel();
    Entity entity = level.getEntity(targetId);
    boolean valid =
        entity != null
            && entity.isAlive()
            && entity != player
            && (entity instanceof LivingEntity || entity instanceof ItemEntity);
    // Compared squared to skip a square root: 48 × 48 = 2304. The target is checked before
    // stamina, so a bad target costs nothing.
    if (!valid || player.distanceToSqr(entity) > YANK_RANGE * YANK_RANGE) {
      fail(player, "awakened.spider.no_yank_target");
      return;
    }
    PowerData data = PowerService.data(player);
    if (!StaminaSystem.canAfford(data, COST)) {
      fail(player, "awakened.feedback.no_stamina");
      return;
    }
    if (!data.infiniteStamina()) {
      data.setStamina(data.stamina() - COST);
    }
    data.setLastSpendTime(level.getGameTime());
    Vec3 from = entity.position();
    // Aims at 40% of the player's height, so the target comes toward the body rather than the
    // feet.
    Vec3 to = player.position().add(0, player.getBbHeight() * 0.4, 0);
    Vec3 toPlayer = to.subtract(from);
    Vec3 dir;
    // A squared length under 1.0e-4 means the two are less than 0.01 blocks apart, where the line
    // has no usable direction.
    if (toPlayer.lengthSqr() < 1.0e-4) {
      // the target is on the player — no line to pull along; use the reverse look direction.
      dir = player.getLookAngle().scale(-1.0).normalize();
    } else {
      dir = toPlayer.normalize();
    }
    double speed;
    if (entity instanceof ItemEntity) {
      speed = YANK_ITEM_SPEED;                 // flat pull for items
    } else {
      speed = yankSpeed((LivingEntity) entity, data.masteryLevel());
    }
    // The lift is added after scaling, so every yanked target gets the same 0.25 upward, even one
    // level with the player.
    entity.setDeltaMovement(dir.x * speed, dir.y * speed + YANK_LIFT, dir.z * speed);
    entity.hurtMarked = true; // send the new velocity to clients
    entity.resetFallDistance();
    PowerService.playAnimation(player, "web_yank");
    SpiderFx.yankWeb(level, entity.getBoundingBox().getCenter());
    MasterySystem.awardUse(player);
    PowerService.sync(player);
  }

  /**
   * The yank speed for a living target: {@link #YANK_BASE} scaled by mastery (capped at
   * {@link #YANK_MASTERY_CAP}) and divided by the square root of a mass made of max health and hitbox
   * volume (at least 1), then clamped to [{@link #YANK_MIN}, {@link #YANK_MAX}].
   */
  private static double yankSpeed(LivingEntity target, int masteryLevel) {
    double volume = target.getBbWidth() * target.getBbWidth() * target.getBbHeight();
    // Max health counts 0.05 per point, so 20 health adds 1.0. The floor of 1 keeps the divisor at
    // least 1, so light targets never exceed the base speed times mastery.
    double mass = Math.max(1.0, target.getMaxHealth() * 0.05 + volume);
    // Level 5 gives 1.6. From level 9 (1 + 9 × 0.12 = 2.08) the factor stays at 2.0.
    double mastery = Math.min(YANK_MASTERY_CAP, 1.0 + masteryLevel * YANK_PER_LEVEL);
    // Example: a target 0.6 wide and 1.95 tall with 20 max health has volume 0.702 and mass 1.702
    // (root about 1.305). At mastery level 0 the speed is 1.6 / 1.305 ≈ 1.23; at level 5 it is 1.6
    // × 1.6 / 1.305 ≈ 1.96.
    double speed = YANK_BASE * mastery / Math.sqrt(mass);
    return Math.max(YANK_MIN, Math.min(YANK_MAX, speed));
  }

  /**
   * Per-server-tick for this ability. Delegates to {@link #tickFallGrace} to burn down the post-zip
   * grace window.
   */
  @Override
  public void serverTick(ServerPlayer player) {
    tickFallGrace(player);
  }

  /**
   * The post-zip fall grace, server side: reset the fall distance each airborne grace tick; the grace
   * ends on landing or when it runs out.
   */
  private void tickFallGrace(ServerPlayer player) {
    Integer left = fallGrace.get(player.getUUID());
    if (left == null) {
      return;
    }
    // Grace ends on the first grounded tick or after 30 airborne ticks (1.5 seconds), whichever
    // comes first. Landing drops any unused ticks.
    if (!player.onGround() && left > 0) {
      player.resetFallDistance();
      fallGrace.put(player.getUUID(), left - 1);
    } else {
      fallGrace.remove(player.getUUID());
    }
  }
}

package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SpiderForceStopPayload;
import com.mimevel.awakened.core.net.SpiderSwingPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>Web Wings</b> — a web glider.
 *
 * <p><b>Like the other Spider abilities it's {@linkplain #clientDriven client-driven}</b> — the
 * glide is started and stopped from client input ({@code SpiderSwingPayload} actions 6 / 7), while
 * the activation cost and the sustained stamina drain are metered <em>server-side</em>
 * ({@link StaminaSystem#drainSustained}).
 *
 * <p>While gliding the player takes no fall damage and has a small forced hitbox; a firework rocket
 * used mid-glide is swallowed and only plays the launch sound. The glide ends when the client closes
 * the wings or the stamina runs out.
 */
@EventBusSubscriber(modid = "awakened")
public final class WebWingsAbility extends Ability {

  /**
   * Registry id / ability key for this ability.
   */
  public static final String ID = "web_wings";
  /**
   * Mastery level required to unlock Web Wings.
   */
  private static final int UNLOCK = 10;
  /**
   * Flat activation stamina cost.
   */
  private static final float COST = 3f;
  /**
   * Sustained stamina drain while gliding, on top of activation.
   */
  private static final float GLIDE_DRAIN = 0.25f;

  /**
   * Unlocked from mastery level {@value #UNLOCK}.
   */
  public static boolean isUnlocked(int masteryLevel) {
    // A static check on a bare level; instances are gated through isUnlocked(PowerData) when a
    // payload arrives.
    return masteryLevel >= UNLOCK;
  }

  /**
   * Server-side active set of this ability's gliders. Presence means gliding.
   */
  private final Map<UUID, Boolean> gliders = activeState();

  /**
   * Server-side set of currently-gliding players. Drives the glide pose (via {@link SpiderVisualState})
   * and the forced glide dimensions below. Concurrent.
   */
  private static final Set<UUID> GLIDING = ConcurrentHashMap.newKeySet();

  /**
   * The wing-glide hitbox: a small 0.6 × 0.6 box with a low eye height.
   */
  private static final EntityDimensions GLIDE_DIMENSIONS =
      EntityDimensions.scalable(0.6f, 0.6f).withEyeHeight(0.4f);

  /**
   * Whether {@code player} is currently gliding.
   */
  public static boolean isGliding(Player player) {
    return GLIDING.contains(player.getUUID());
  }

  /**
   * The wing-glide hitbox scaled to {@code player}'s scale.
   */
  public static EntityDimensions glideDimensions(Player player) {
    // At scale 2 this gives a 1.2 × 1.2 box.
    return GLIDE_DIMENSIONS.scale(player.getScale());
  }

  /**
   * While gliding, force the player's size to the small glide box on the server. This depends only on
   * {@link #GLIDING} and is re-applied on every size refresh, so it survives any size reset until the
   * glide ends.
   */
  @net.neoforged.bus.api.SubscribeEvent
  static void onEntitySize(net.neoforged.neoforge.event.entity.EntityEvent.Size event) {
    if (event.getEntity() instanceof Player p && !p.level().isClientSide() && isGliding(p)) {
      event.setNewSize(glideDimensions(p));
    }
  }

  /**
   * Starts or ends gliding for {@code player}: tracks the set, mirrors the gliding flag to
   * {@link SpiderVisualState}, and refreshes dimensions so the glide hitbox applies or is dropped.
   */
  private static void setGlideState(ServerPlayer player, boolean gliding) {
    if (gliding) {
      GLIDING.add(player.getUUID());
    } else {
      GLIDING.remove(player.getUUID());
    }
    // gliding pose flag shared with every client
    SpiderVisualState.setGliding(player, gliding);
    // refreshDimensions posts EntityEvent.Size, which reads GLIDING, so the set must change before
    // this call or the old size is kept.
    player.refreshDimensions();
  }

  /**
   * Builds the ability.
   */
  public WebWingsAbility() {
    super(ID, COST, UNLOCK);
  }

  /**
   * Flat activation stamina cost.
   */
  public static float cost() {
    return COST;
  }

  /**
   * {@inheritDoc} Web Wings is driven by client input packets.
   */
  @Override
  public boolean clientDriven() {
    return true;
  }

  /**
   * {@inheritDoc} It's cancelled on dimension change.
   */
  @Override
  protected boolean cancelsOnDimensionChange() {
    return true;
  }

  /**
   * The generic activation path does nothing; the glide is driven by client-input packets below.
   */
  @Override
  public boolean activate(ServerPlayer player) {
    return false;
  }

  /* ---------------------------------------------------------------------- */
  /* c2c input — handled server-authoritatively (metered + mastery-gated)   */
  /* ---------------------------------------------------------------------- */
  /**
   * Routes a {@code SpiderSwingPayload} here when Web Wings are bound in the payload's slot.
   * Resolves the wielder's ability by slot, checks the unlock gate, then dispatches to
   * {@link #handle}.
   */
  public static void handleClientWings(ServerPlayer player, SpiderSwingPayload payload) {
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
    // Any other ability bound in that slot, or a locked Web Wings, ignores the payload without
    // feedback.
    if (ability instanceof WebWingsAbility wings && wings.isUnlocked(data)) {
      wings.handle(player, payload);
    }
  }

  /**
   * Start / stop the glide from the client's wings input: action 6 opens the wings (paying the
   * activation cost), action 7 closes them.
   */
  private void handle(ServerPlayer player, SpiderSwingPayload payload) {
    UUID id = player.getUUID();
    if (payload.action() == 6) {
      // A repeated open request is ignored, so the cost is never paid twice for one glide.
      if (gliders.containsKey(id)) {
        return; // already gliding
      }
      PowerData data = PowerService.data(player);
      if (!StaminaSystem.canAfford(data, COST)) {
        // The client opens its wings before asking, so a refused open must force it to close
        // again.
        PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
        fail(player, "awakened.feedback.no_stamina");
        return;
      }
      // Infinite stamina skips the deduction but still stamps the spend time.
      if (!data.infiniteStamina()) {
        data.setStamina(data.stamina() - COST);
      }
      data.setLastSpendTime(player.serverLevel().getGameTime());
      gliders.put(id, Boolean.TRUE);
      MasterySystem.awardUse(player);
      PowerService.playAnimation(player, "web_glide");
      setGlideState(player, true);       // visual flag + forced glide hitbox
      PowerService.sync(player);
    } else if (payload.action() == 7) {
      // Closing always clears the pose and forced size, even when the server holds no glide, for
      // example one already ended by stamina. The animation stop and sync run only if a glide was
      // recorded.
      setGlideState(player, false);
      if (gliders.remove(id) != null) {
        PowerService.stopAnimation(player);
        PowerService.sync(player);
      }
    }
  }

  /* ---------------------------------------------------------------------- */
  /* firework use while gliding                                             */
  /* ---------------------------------------------------------------------- */

  /**
   * While gliding, using a firework rocket is cancelled on the server so no rocket is launched; outside
   * creative one rocket is consumed, and the launch sound plays. Only while gliding, so a rocket
   * elsewhere works normally.
   */
  @net.neoforged.bus.api.SubscribeEvent
  static void onFireworkBoost(
      net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
    if (event.getLevel().isClientSide()) {
      return; // handled on the server only
    }
    if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)
        || !isGliding(player)) {
      return;
    }
    if (!event.getItemStack().is(net.minecraft.world.item.Items.FIREWORK_ROCKET)) {
      return;
    }
    // Cancelled before any use, so the rocket's own launch never runs while gliding.
    event.setCanceled(true); // swallow the right-click → no rocket use
    // Creative players keep the rocket.
    if (!player.getAbilities().instabuild) {
      event.getItemStack().shrink(1); // survival: the boost costs the rocket
    }
    // launch sound only; no velocity is applied here
    player
        .serverLevel()
        .playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LAUNCH,
            net.minecraft.sounds.SoundSource.PLAYERS,
            1f,
            1f);
  }

  /**
   * Server side: keep the player free of fall damage while gliding, meter the sustained drain, and
   * end the glide when the stamina runs dry.
   */
  @Override
  public void serverTick(ServerPlayer player) {
    if (!gliders.containsKey(player.getUUID())) {
      return;
    }
    // Reset before the stamina check, so the tick that ends the glide is covered too.
    player.resetFallDistance(); // a glide never takes fall damage

    PowerData data = PowerService.data(player);
    if (!data.infiniteStamina()) {
      // out of stamina → end the glide
      if (data.stamina() < GLIDE_DRAIN) {
        endServerSide(player);
        return;
      }
      // sustained stamina drain
      StaminaSystem.drainSustained(data, player.serverLevel().getGameTime(), GLIDE_DRAIN);
    }
    // Every third tick, about seven syncs a second at 20 ticks per second.
    if (player.tickCount % 3 == 0) {
      PowerService.sync(player);  // throttled sync
    }
  }

  /**
   * Clears the glide: if the player was gliding, stops the animation and tells the client to stop;
   * always clears the gliding pose and forced size.
   */
  @Override
  public void clearPlayer(ServerPlayer player) {
    // The force-stop is sent only when a glide was active; pose and size are cleared either way.
    if (gliders.containsKey(player.getUUID())) {
      PowerService.stopAnimation(player);
      // tell the client to end its glide
      PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
    }
    setGlideState(player, false);  // clears the gliding pose + forced hitbox
    super.clearPlayer(player);
  }

  /**
   * Ends the glide server-side after stamina depletion: clears the glide state, and if the player was
   * gliding, stops the animation, tells the client to stop, plays the {@code twang} effect and syncs.
   */
  private void endServerSide(ServerPlayer player) {
    setGlideState(player, false);
    // The static set and pose are cleared first, so they never outlive a missing entry here.
    if (gliders.remove(player.getUUID()) == null) {
      return;
    }
    PowerService.stopAnimation(player);
    // tell the client to end its glide
    PacketDistributor.sendToPlayer(player, SpiderForceStopPayload.INSTANCE);
    // the web tears, at the player's eye position
    SpiderFx.twang(player.serverLevel(), player.getEyePosition());
    PowerService.sync(player);
  }
}

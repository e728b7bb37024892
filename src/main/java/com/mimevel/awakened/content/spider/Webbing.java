package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.Fx;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import org.jetbrains.annotations.Nullable;

/**
 * The Spider's splat mechanic: on contact a splat shot sticks a web to the hit entity that
 * <b>slows it and stacks</b>, up to {@value #MAX_STACKS}. Reaching the cap plays a one-time web-up
 * burst. The web expires {@value #LIFETIME} ticks after the last hit.
 *
 * <p><b>State is server-only</b>. A web lays down on any living entity except its caster.
 */
@EventBusSubscriber(modid = "awakened")
public final class Webbing {
  /** The stack cap. */
  private static final int MAX_STACKS = 5;
  /** Ticks a victim stays webbed after a splat (refreshed on each new hit). */
  private static final int LIFETIME = 80;
  /** Duration of the slow effect, refreshed every tick while webbed. */
  private static final int SLOW_TICKS = 30;
  /**
   * Webbed targets, tracked for their lifetime. Concurrent for safe iteration.
   */
  private static final Map<LivingEntity, Web> WEBBED = new ConcurrentHashMap<>();
  /** Last server tick {@link #tickAll} ran on — makes the tick run at most once per server tick. */
  private static int lastTick = -1;

  private Webbing() {
  }

  /**
   * A shot connected: always play the impact fx, and stick one web stack to {@code hit} when it is a
   * live entity other than the caster.
   */
  public static void splat(ServerPlayer source, ServerLevel level,
                           @Nullable LivingEntity hit, Vec3 pos) {
    impactFx(level, pos);
    if (hit == null || hit == source || !hit.isAlive() || hit.isRemoved()) {
      return; // nothing to web → fx only
    }

    // The latest caster takes ownership, so clear(player) removes a web whose last hit came from
    // that player, even if others stacked it.
    Web w = WEBBED.computeIfAbsent(hit, t -> new Web(source.getUUID()));
    w.source = source.getUUID();
    // Capped at 5: a hit at the cap only refreshes the expiry and the slow.
    w.stacks = Math.min(MAX_STACKS, w.stacks + 1);
    w.expiry = level.getGameTime() + LIFETIME;
    slow(hit, w.stacks);

    // peaked lives with the entry. Once the web expires and is removed, a new entry can play the
    // burst again.
    if (w.stacks >= MAX_STACKS && !w.peaked) {
      w.peaked = true;                  // one-time full-up silk burst
      SpiderFx.webUp(level, hit.position().add(0, hit.getBbHeight() * 0.5, 0),
          Math.max(hit.getBbWidth(), hit.getBbHeight()) * 0.5);
    } else {
      wrapFx(level, hit, w.stacks);
    }
  }

  /**
   * The web stacks currently on {@code target} (0 = clean).
   */
  public static int stacks(LivingEntity target) {
    Web w = WEBBED.get(target);
    return w == null ? 0 : w.stacks;
  }

  /**
   * Applies slowness for {@link #SLOW_TICKS} ticks with an amplifier equal to the stack count, at most 4.
   */
  private static void slow(LivingEntity t, int stacks) {
    // The amplifier equals the stack count, so one stack already gives amplifier 1 (Slowness II),
    // and 4 and 5 stacks both give amplifier 4. The effect is not ambient and shows no particles.
    t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SLOW_TICKS, Math.min(4, stacks), false, false));
  }

  /**
   * Ticks every webbed target: drop dead, removed or expired ones, refresh the slow, and show the wrap
   * every 10 ticks. Runs at most once per server tick via the {@link #lastTick} guard, so a second call
   * in the same tick is a no-op.
   */
  public static void tickAll(MinecraftServer server) {
    int now = server.getTickCount();
    if (now == lastTick) {
      return; // already ran this server tick
    }
    lastTick = now;

    Iterator<Map.Entry<LivingEntity, Web>> it = WEBBED.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<LivingEntity, Web> e = it.next();
      LivingEntity t = e.getKey();
      Web w = e.getValue();
      if (!t.isAlive() || t.isRemoved() || !(t.level() instanceof ServerLevel level)) {
        it.remove();
        continue;
      }
      // Expiry uses level game time, while the once-per-tick guard and the wrap cadence use the
      // server tick count.
      if (level.getGameTime() >= w.expiry) {
        it.remove();
        continue;
      }
      // Re-applied every tick for 30 ticks, so the slow outlasts the web by up to 30 ticks after
      // removal.
      slow(t, w.stacks);
      if (now % 10 == 0) {
        wrapFx(level, t, w.stacks);   // ambient silk strands between hits
      }
    }
  }

  /**
   * Drives {@link #tickAll} after every server tick.
   */
  @SubscribeEvent
  static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post e) {
    tickAll(e.getServer());
  }

  /** Session stop — drop the {@link #WEBBED} stack ledger so it never leaks into the next server. */
  @SubscribeEvent
  static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent e) {
    WEBBED.clear();
    // Reset so the next server's first tick is not mistaken for one that already ran.
    lastTick = -1;
  }

  /**
   * Removes every web cast by {@code player}.
   */
  public static void clear(ServerPlayer player) {
    UUID id = player.getUUID();
    WEBBED.entrySet().removeIf(e -> id.equals(e.getValue().source));
  }

  /* ------------------------------------------------------------------ */
  /* fx                                                                 */
  /* ------------------------------------------------------------------ */

  private static void impactFx(ServerLevel level, Vec3 pos) {
    SpiderFx.splatImpact(level, pos);
  }

  /**
   * Silk strands cling to the victim, denser with stacks.
   */
  private static void wrapFx(ServerLevel level, LivingEntity t, int stacks) {
    double w = t.getBbWidth() * 0.35;
    double h = t.getBbHeight();
    // a low band at one stack, mid-body from two stacks on
    double band = stacks <= 1 ? 0.25 : 0.65;
    Vec3 c = t.position().add(0, h * band, 0);
    // 1 + stacks particles, with a flat spread
    Fx.burst(level, SpiderFx.SILK, c, 1 + stacks, w, 0.005);
  }

  // per-entity web ledger (server)

  private static final class Web {
    private UUID source;
    private int stacks;
    private long expiry;
    /** True once the web-up burst has played at full stacks; later hits at the cap only refresh the web. */
    private boolean peaked;

    private Web(UUID source) {
      this.source = source;
    }
  }

}

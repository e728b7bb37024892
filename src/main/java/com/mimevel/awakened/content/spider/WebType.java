package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The web-shot's web types: {@link #SPLAT} (stacking slow), {@link #RAZOR}, {@link #IMPACT} and
 * {@link #WALL}, unlocked through mastery.
 *
 * <p>Each type owns what varies with it: its stamina {@link #cost()}, its unlock level and gauntlet
 * gate, its flight (speed, gravity, contact radius, particles), its deployment {@link #apply} and its
 * {@link #displayName label}.
 */
public enum WebType {
  /**
   * Arguments: key, stamina cost, mastery unlock level, gauntlet gate, flight visual, theme color.
   * SPLAT overrides no flight value, so it uses the 2.4 default speed, 0.01 gravity and no contact
   * radius.
   */
  SPLAT("splat",
        3f,
        0,
        false,
        com.mimevel.awakened.content.spider.WebType.Flight.GLOB,
        0xFFE8ECF5) {
    @Override
    public void apply(net.minecraft.server.level.ServerPlayer caster,
                      net.minecraft.server.level.ServerLevel level,
                      @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity hit,
                      net.minecraft.world.phys.Vec3 pos) {
      Webbing.splat(caster, level, hit, pos);
    }
  },
  RAZOR("razor",
        15f,
        2,
        true,
        com.mimevel.awakened.content.spider.WebType.Flight.RAZOR,
        0xFFE23B3B) {
    @Override public float velocity()      { return 3.4f; }
    @Override public double gravity()      { return    0d; }
    @Override public double contactRadius(){ return 0.40d; }

    @Override
    public void apply(net.minecraft.server.level.ServerPlayer caster,
                      net.minecraft.server.level.ServerLevel level,
                      @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity hit,
                      net.minecraft.world.phys.Vec3 pos) {
      SpiderDeployables.razor(caster, level, hit, pos);
    }
  },
  IMPACT("impact",
         30f,
         3,
         true,
         com.mimevel.awakened.content.spider.WebType.Flight.BALL,
         0xFFE0A030) {
    @Override public float velocity()      { return 1.6f; }
    @Override public double gravity()      { return  0.05d; }
    // IMPACT is the slowest shot, with the strongest drop and the widest contact radius.
    @Override public double contactRadius(){ return  0.90d; }

    @Override
    public void apply(net.minecraft.server.level.ServerPlayer caster,
                      net.minecraft.server.level.ServerLevel level,
                      @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity hit,
                      net.minecraft.world.phys.Vec3 pos) {
      SpiderDeployables.impact(caster, level, hit, pos);
    }
  },
  WALL("wall",
       50f,
       4,
       true,
       com.mimevel.awakened.content.spider.WebType.Flight.GLOB,
       0xFF9AA2B4) {
    // WALL keeps the default contact radius of 0.
    @Override public float velocity() { return 3.0f; }
    @Override public double gravity() { return    0d; }

    @Override
    public void apply(net.minecraft.server.level.ServerPlayer caster,
                      net.minecraft.server.level.ServerLevel level,
                      @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity hit,
                      net.minecraft.world.phys.Vec3 pos) {
      SpiderDeployables.wall(caster, level, hit, pos);
    }
  };

  /**
   * How a web type flies (see {@link SpiderFx#shotInFlight}); drives the travelling-web visual.
   */
  public enum Flight { GLOB, RAZOR, BALL }

  /**
   * values() builds a new array on every call, so it is read once here. byOrdinal indexes this
   * array, so the constant order is the persisted ordinal order. Reordering the constants remaps
   * stored ordinals; appending keeps them.
   */
  private static final WebType[] VALUES = values();

  /**
   * Default launch speed; types that fly faster or slower override {@link #velocity()}.
   */
  private static final float DEFAULT_VELOCITY = 2.4f;
  /**
   * Default flight gravity (a faint toss); types with other flight paths override {@link #gravity()}.
   */
  private static final double DEFAULT_GRAVITY = 0.01d;
  private final String key;
  private final float cost;
  private final int unlockLevel;
  private final boolean gauntletGated;
  private final Flight flight;
  private final int themeColor;

  WebType(String key, float cost, int unlockLevel, boolean gauntletGated, Flight flight,
          int themeColor) {
    this.key = key;
    this.cost = cost;
    this.unlockLevel = unlockLevel;
    this.gauntletGated = gauntletGated;
    this.flight = flight;
    this.themeColor = themeColor;
  }

  /**
   * Launch speed while travelling to its contact point.
   */
  public float velocity() { return DEFAULT_VELOCITY; }

  /**
   * Gravity while travelling; {@code 0} = straight flight.
   */
  public double gravity() { return DEFAULT_GRAVITY; }

  /**
   * Hit radius when resolving the first contact; {@code 0} = no mid-flight hit radius. Some types
   * override it with a wider radius.
   */
  public double contactRadius() { return 0d; }

  /**
   * This web's theme color (0xAARRGGBB), used for its in-flight particles.
   */
  public int themeColor() { return themeColor; }

  /**
   * Spawns the travelling web's particles for this type.
   */
  public void flightFx(ServerLevel level, Vec3 pos, Vec3 velocity) {
    SpiderFx.shotInFlight(level, flight, themeColor, pos, velocity);
  }

  /**
   * Deploy this web type at {@code pos} with {@code hit} as the (optional) contacted entity.
   */
  public abstract void apply(ServerPlayer caster, ServerLevel level,
                              @Nullable LivingEntity hit, Vec3 pos);

  public String key() {
    return key;
  }

  public float cost() {
    return cost;
  }

  public int unlockLevel() {
    return unlockLevel;
  }

  /**
   * Whether this type is gated behind the gauntlets (razor/impact/wall are; splat is not).
   */
  public boolean gauntletGated() {
    return gauntletGated;
  }

  /**
   * Whether the player can use this type: past its mastery level AND, if gauntlet-gated, wearing the gauntlets.
   */
  public boolean isUnlocked(PowerData data, boolean hasGauntlets) {
    // Both gates must pass. RAZOR at mastery 5 without gauntlets is locked. SPLAT, with level 0
    // and no gate, is open at any non-negative mastery level.
    return (!gauntletGated || hasGauntlets) && data.masteryLevel() >= unlockLevel;
  }

  /**
   * The label name, as a translatable component keyed by this type's key.
   */
  public Component displayName() {
    // The key is also the translation suffix, e.g. "awakened.spider.webtype.razor", so renaming a
    // key changes both the stored value and the label entry.
    return Component.translatable("awakened.spider.webtype." + key);
  }

  /**
   * Reverse lookup by the persisted key. Unknown → {@code SPLAT}.
   */
  public static WebType byKey(String key) {
    for (WebType t : VALUES) {
      if (t.key.equals(key)) {
        return t;
      }
    }
    // A null key also lands here, since String.equals(null) is false.
    return SPLAT;
  }

  /**
   * Decode of a persisted ordinal, clamped so a stale/corrupt value can't throw.
   */
  public static WebType byOrdinal(int ordinal) {
    // Out-of-range values land on the ends: with four types, -3 decodes to SPLAT and 9 decodes to
    // WALL.
    return VALUES[Mth.clamp(ordinal, 0, VALUES.length - 1)];
  }

  /**
   * Number of web types.
   */
  public static int count() {
    return VALUES.length;
  }
}

/*
 * Declares the mod's gameplay, balance and community settings as one NeoForge ModConfigSpec. Each
 * public static field is defined in turn on a single shared builder, and SPEC is built from that
 * builder last. Other code reads the live values through these handles. Dotted keys such as
 * "stamina.max" place each entry in a named section of the config file, and the ranged doubles
 * carry their allowed bounds in the spec.
 */
package com.mimevel.awakened;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
	/**
	 * Shared builder for every field below. Each field calls comment(...) and then a define method
	 * on it, so the comment attaches only to the entry defined next. Static initialisers run top
	 * to bottom, which fixes the order the entries are added.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	/**
	 * The default of 6.0 health is three hearts. The bound of 0.5–20.0 keeps the value above zero,
	 * and at most the vanilla full health of 20.
	 */
	public static final ModConfigSpec.DoubleValue AWAKEN_HEALTH_THRESHOLD = BUILDER
			.comment("Health (in half-hearts; 6.0 = 3 hearts) at or below which a player first awakens a power.")
			.defineInRange("awakening.healthThreshold", 6.0, 0.5, 20.0);

	/**
	 * A double, so fractional days are allowed. 0.0 is both the lower bound and the default, and
	 * it means disabled. The upper bound of 3650.0 is roughly ten years.
	 */
	public static final ModConfigSpec.DoubleValue UNIQUE_POWERS_STALE_AFTER_DAYS = BUILDER
			.comment("When unique power rolls are on (/awakened uniquepowers), how many days a player's recorded power keeps counting as \"taken\" after they were last seen (login or assign/reroll). Lets a permanently-departed player's power eventually free back up for reuse instead of the taken-list silently filling forever. 0 = disabled: entries never go stale and always count as taken (current behavior, the default).")
			.defineInRange("uniquePowers.staleAfterDays", 0.0, 0.0, 3650.0);

	public static final ModConfigSpec.DoubleValue STAMINA_MAX = BUILDER
			.comment("Maximum stamina.")
			.defineInRange("stamina.max", 100.0, 1.0, 10000.0);

	public static final ModConfigSpec.DoubleValue STAMINA_REGEN_PER_SECOND = BUILDER
			.comment("Stamina regenerated per second once regen resumes.")
			.defineInRange("stamina.regenPerSecond", 12.0, 0.0, 10000.0);

	/**
	 * With the defaults, an empty 100-point bar waits 1.5 s and then refills at 12 per second in
	 * about 8.3 s, roughly 9.8 s in total.
	 */
	public static final ModConfigSpec.DoubleValue STAMINA_REGEN_DELAY_SECONDS = BUILDER
			.comment("Delay (seconds) after spending stamina before regeneration resumes, for feel.")
			.defineInRange("stamina.regenDelaySeconds", 1.5, 0.0, 60.0);

	/**
	 * The range starts at 0.0, so a value of 0.0 multiplies every quantity routed through it by
	 * zero.
	 */
	public static final ModConfigSpec.DoubleValue ABILITY_DAMAGE_MULTIPLIER = BUILDER
			.comment("Global multiplier applied on top of every ability's mastery/Ability-Power-scaled numbers (damage, and any other quantity an ability runs through MasteryScaling, e.g. range/radius/speed). 1.0 = unchanged. Use this for a single server-wide balance pass instead of editing every ability.")
			.defineInRange("abilities.damageMultiplier", 1.0, 0.0, 100.0);

	/**
	 * As with the damage multiplier, 0.0 is accepted and makes every cost zero after
	 * multiplication.
	 */
	public static final ModConfigSpec.DoubleValue ABILITY_STAMINA_MULTIPLIER = BUILDER
			.comment("Global multiplier applied to every ability's stamina cost (both flat and dynamic per-activation costs). 1.0 = unchanged. Lower to make abilities cheaper overall, raise to make stamina scarcer, without editing every ability.")
			.defineInRange("abilities.staminaMultiplier", 1.0, 0.0, 100.0);

	/**
	 * Take +20% and +50%. Additive mode gives 1.7x. Compounding mode gives 1.2 × 1.5 = 1.8x. The
	 * gap widens as more or larger bonuses are combined.
	 */
	public static final ModConfigSpec.BooleanValue ADDITIVE_DAMAGE_STACKING = BUILDER
			.comment("How multiple damage-power bonuses (mastery level, Ability Power, and a power's own damage-power system -- Kinetic Bank charge, Reaper souls, Gamma rage, Sun level, ...) combine on one hit. true (default): every bonus is added together as a percentage and applied once (e.g. +20% mastery and +50% souls = +70% total), so stacking several systems stays predictable. false: restores the old behaviour where each bonus source multiplies the running total on top of the last (they compound, so several strong bonuses at once can multiply damage far beyond any single one's tuned range).")
			.define("abilities.additiveDamageStacking", true);

	/**
	 * An empty list is allowed and is the default. The supplier gives the template for a newly
	 * added entry. The validator only requires a String containing '=', so the multiplier text
	 * after it is not checked here and has to be parsed wherever the list is read.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> ABILITY_DAMAGE_OVERRIDES = BUILDER
			.comment("Per-ability damage multiplier overrides, layered on top of abilities.damageMultiplier. One entry per ability: \"<AbilityClassName>=<multiplier>\", e.g. \"WebShotAbility=1.5\". The class name (not the in-power id) is used because ability ids are only unique within their own power. Abilities not listed default to 1.0 (no per-ability change). Unsure of an ability's exact key? Start the game once and search the log for \"Ability balance-override keys\" for the full, always-up-to-date list.")
			.defineListAllowEmpty("abilities.damageOverrides", List.of(),
					() -> "AbilityClassName=1.0", o -> o instanceof String s && s.contains("="));

	/**
	 * Kept as its own key so that one ability's damage and stamina overrides can differ.
	 * Validation is identical to the damage list.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> ABILITY_STAMINA_OVERRIDES = BUILDER
			.comment("Per-ability stamina cost multiplier overrides, layered on top of abilities.staminaMultiplier. Same \"<AbilityClassName>=<multiplier>\" format as abilities.damageOverrides, and the same log message (\"Ability balance-override keys\") lists every valid key.")
			.defineListAllowEmpty("abilities.staminaOverrides", List.of(),
					() -> "AbilityClassName=1.0", o -> o instanceof String s && s.contains("="));

	public static final ModConfigSpec.BooleanValue ALLOW_TERRAIN_DAMAGE = BUILDER
			.comment("If true, abilities may damage/break terrain. Off by default (entity-focused).")
			.define("gameplay.allowTerrainDamage", false);

	public static final ModConfigSpec.BooleanValue BOSS_RANGE_IMMUNITY = BUILDER
			.comment("Bosses deflect damage dealt from beyond their engagement range (anti-sniping).")
			.define("bosses.rangeImmunity", true);

	public static final ModConfigSpec.BooleanValue BOSS_DAMAGE_CAP = BUILDER
			.comment("Cap the damage of any single hit against a boss (anti one-shot builds).")
			.define("bosses.damageCap", true);

	public static final ModConfigSpec.BooleanValue BOSS_BLOCK_BREAKING = BUILDER
			.comment("If true, bosses hurt while their target hides break nearby blocks (Wither-style). Also requires the mobGriefing gamerule. Off by default (entity-focused guardrail).")
			.define("bosses.blockBreaking", false);

	public static final ModConfigSpec.BooleanValue BOSS_DEATH_CINEMATICS = BUILDER
			.comment("If true, bosses play a scripted multi-second death sequence before dropping loot.")
			.define("bosses.deathCinematics", true);

	public static final ModConfigSpec.BooleanValue BOSS_DANGER_CLOSE_CUE = BUILDER
			.comment("If true, boss attacks that are about to hit you play a private warning ping.")
			.define("bosses.dangerCloseCue", true);

	/**
	 * Bounded to 10.0–2000.0 per cannon.
	 */
	public static final ModConfigSpec.DoubleValue LEVIATHAN_CANNON_HP = BUILDER
			.comment("Hit points of each Leviathan cannon subsystem.")
			.defineInRange("bosses.leviathanCannonHp", 110.0, 10.0, 2000.0);

	/**
	 * At the defaults, a cannon taking its full 110 HP passes 0.5 × 110 = 55 to the boss. 0.0 cuts
	 * the link and 1.0 passes all of it.
	 */
	public static final ModConfigSpec.DoubleValue LEVIATHAN_CANNON_BLEED = BUILDER
			.comment("Fraction of cannon damage that also bleeds into the boss's own health.")
			.defineInRange("bosses.leviathanCannonBleed", 0.5, 0.0, 1.0);

	public static final ModConfigSpec.BooleanValue DISCORD_ADVERT_ENABLED = BUILDER
			.comment("If true, show a clickable 'join our Discord' message in chat when a player logs in (rate-limited by discordAdvertCooldownHours).")
			.define("community.discordAdvert", true);

	public static final ModConfigSpec.ConfigValue<String> DISCORD_INVITE_URL = BUILDER
			.comment("The Discord invite URL the advert links to. Replace with your real invite.")
			.define("community.discordInviteUrl", "https://discord.example/invite");

	/**
	 * The default of 48.0 hours is two days. The bound allows anything from 0.0 up to 100000.0
	 * hours.
	 */
	public static final ModConfigSpec.DoubleValue DISCORD_ADVERT_COOLDOWN_HOURS = BUILDER
			.comment("Minimum real-time hours between showing the Discord advert to the same player. Tuned so it reappears every couple of days, not every login.")
			.defineInRange("community.discordAdvertCooldownHours", 48.0, 0.0, 100000.0);

	/**
	 * Must stay after every define. Static initialisers run in order, so a field declared below
	 * this line would be missing from the built spec.
	 */
	public static final ModConfigSpec SPEC = BUILDER.build();

	/**
	 * Static holder only; it is never instantiated.
	 */
	private Config() {}
}

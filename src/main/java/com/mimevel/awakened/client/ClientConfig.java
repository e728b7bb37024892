/*
 * Defines per-player client preferences as a separate ModConfigSpec built from its own builder. It
 * covers input, screen effects, HUD layout and one internal counter. Entries are added in
 * declaration order and SPEC is built last from the same builder; client code reads each option
 * through its static handle.
 */
package com.mimevel.awakened.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Player-facing client preferences.
 */
public final class ClientConfig {
	/**
	 * Distinct from Config's builder, so these entries end up in a different spec.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	public static final ModConfigSpec.BooleanValue QUICK_KEY_MODE = BUILDER
			.comment("Quick Key mode: per-slot keys also activate the ability on press (not just select it).")
			.define("input.quickKeyMode", false);

	public static final ModConfigSpec.BooleanValue SCREEN_SHAKE = BUILDER
			.comment("Camera shake from boss impacts and big ability hits.")
			.define("fx.screenShake", true);

	/**
	 * Range 0.0–2.0. Since fx.screenShake is a separate switch, shake can be turned off either by
	 * that boolean or by an intensity of 0.
	 */
	public static final ModConfigSpec.DoubleValue SCREEN_SHAKE_INTENSITY = BUILDER
			.comment("Camera shake intensity multiplier (0 = off, 1 = default, 2 = double).")
			.defineInRange("fx.screenShakeIntensity", 1.0, 0.0, 2.0);

	public static final ModConfigSpec.BooleanValue CATALYST_SPINNER = BUILDER
			.comment("Catalyst re-roll spinner: the case-opening power-roll animation. Off = instant reveal.")
			.define("fx.catalystSpinner", true);

	public static final ModConfigSpec.BooleanValue BOSS_NOTE_MUSIC = BUILDER
			.comment("Reactive note-block boss themes (Varkos's duel music). Off = vanilla music behavior.")
			.define("fx.bossNoteMusic", true);

	public static final ModConfigSpec.BooleanValue SPIDER_SENSE = BUILDER
			.comment("Spider-Sense vignette: screen-edge ripple + audio ting when a threat targets you. Off = silent.")
			.define("fx.spiderSense", true);

	/**
	 * The first- and third-person toggles are separate keys, so the player's own aura can be shown
	 * in one view and hidden in the other.
	 */
	public static final ModConfigSpec.BooleanValue REAPER_AURA_SELF_FIRST = BUILDER
			.comment("Show your OWN Reaper void aura on your screen in first person. Off = hidden for you only (others always see it; the G key still governs what others perceive).")
			.define("fx.reaperAuraSelfFirstPerson", true);
	public static final ModConfigSpec.BooleanValue REAPER_AURA_SELF_THIRD = BUILDER
			.comment("Show your OWN Reaper void aura on your screen in third person. Off = hidden for you only (others always see it; the G key still governs what others perceive).")
			.define("fx.reaperAuraSelfThirdPerson", true);

	// Power HUD presentation toggles. All default OFF -- these only opt the player into a quieter
	// alternative layout.
	public static final ModConfigSpec.BooleanValue HUD_ABILITY_NUMBER_ONLY = BUILDER
			.comment("Power HUD: show only the ability slot number ([1/5]) above the tray, not the ability name.")
			.define("hud.abilityNumberOnly", false);

	public static final ModConfigSpec.BooleanValue HUD_HIDE_STAMINA_WHEN_FULL = BUILDER
			.comment("Power HUD: hide the stamina bar while it is full; it reappears the moment it drains.")
			.define("hud.hideStaminaWhenFull", false);

	public static final ModConfigSpec.BooleanValue HUD_ICONS_OFF = BUILDER
			.comment("Power HUD: hide the ability icon tray; show only the current ability's icon beside the hotbar.")
			.define("hud.iconsOff", false);

	/**
	 * An integer bounded to 0–99. The default of 0 means the tip has not been shown yet.
	 */
	public static final ModConfigSpec.IntValue EXO_FLIGHT_HINTS_SHOWN = BUILDER
			.comment("Internal: how many times the Exosavant first-flight tip (how to switch Hover/Jet) has been shown. It stops after a few flights or once you use the switch. Reset to 0 to see it again.")
			.defineInRange("exosavant.flightHintsShown", 0, 0, 99);

	/**
	 * Built after every define; an entry declared below this line would not be in the spec.
	 */
	public static final ModConfigSpec SPEC = BUILDER.build();

	/**
	 * Static holder only; it is never instantiated.
	 */
	private ClientConfig() {}
}

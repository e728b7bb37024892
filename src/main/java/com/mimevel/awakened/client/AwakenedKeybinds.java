/*
 * Defines the mod's key mappings as static constants and hands them to the game in register, which
 * takes the key-mapping registration event. Each mapping is built by make with a translation key
 * under key.awakened and one shared category. Slots one to five are also gathered in SLOT_KEYS for
 * index-based lookup.
 */
package com.mimevel.awakened.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class AwakenedKeybinds {
	/**
	 * Translation key of the controls-menu group that every mapping shares.
	 */
	private static final String CATEGORY = "key.categories.awakened";

	public static final KeyMapping ACTIVATE = make("activate", InputConstants.KEY_R);
	/** Cycle key. Default V; CYCLE_BACK is unbound by default. */
	public static final KeyMapping CYCLE = make("cycle", InputConstants.KEY_V);
	/**
	 * UNKNOWN's key code leaves a mapping unbound until the player assigns a key.
	 */
	public static final KeyMapping CYCLE_BACK = make("cycle_back", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping COMBAT_MODE = make("combat_mode", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping OPEN_SCREEN = make("open_screen", InputConstants.KEY_K);
	/** Admin panel. Default backslash. */
	public static final KeyMapping OPEN_ADMIN = make("open_admin", InputConstants.KEY_BACKSLASH);
	/** Extra ability key. Default G. */
	public static final KeyMapping SECONDARY_ABILITY = make("secondary_ability", InputConstants.KEY_G);
	/** Exosavant: drop in/out. Default H. */
	public static final KeyMapping EXO_DEPLOY = make("exo_deploy", InputConstants.KEY_H);
	/** ExoVisor tactical overlay. Default J. */
	public static final KeyMapping EXO_VISOR = make("exo_visor", InputConstants.KEY_J);

	/** 5 per-slot ability keys: select slot N. Unbound by default. */
	public static final KeyMapping SLOT_1 = make("slot_1", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping SLOT_2 = make("slot_2", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping SLOT_3 = make("slot_3", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping SLOT_4 = make("slot_4", InputConstants.UNKNOWN.getValue());
	public static final KeyMapping SLOT_5 = make("slot_5", InputConstants.UNKNOWN.getValue());
	/**
	 * Index N-1 holds slot N, so SLOT_KEYS[0] is SLOT_1. The array itself is not registered; only
	 * the five fields are, in register.
	 */
	public static final KeyMapping[] SLOT_KEYS = { SLOT_1, SLOT_2, SLOT_3, SLOT_4, SLOT_5 };
	public static final KeyMapping GLIDE_PREVIEW = make("glide_preview", InputConstants.UNKNOWN.getValue());

	private AwakenedKeybinds() {}

	/**
	 * For example, "activate" becomes the translation key key.awakened.activate.
	 */
	private static KeyMapping make(String name, int key) {
		return new KeyMapping("key.awakened." + name, key, CATEGORY);
	}

	/**
	 * A mapping appears in the controls menu only if it is passed here, so a new field must also
	 * be added to this list of fifteen calls.
	 */
	public static void register(RegisterKeyMappingsEvent event) {
		event.register(ACTIVATE);
		event.register(CYCLE);
		event.register(CYCLE_BACK);
		event.register(COMBAT_MODE);
		event.register(OPEN_SCREEN);
		event.register(OPEN_ADMIN);
		event.register(SECONDARY_ABILITY);
		event.register(EXO_DEPLOY);
		event.register(EXO_VISOR);
		event.register(SLOT_1);
		event.register(SLOT_2);
		event.register(SLOT_3);
		event.register(SLOT_4);
		event.register(SLOT_5);
		event.register(GLIDE_PREVIEW);
	}
}

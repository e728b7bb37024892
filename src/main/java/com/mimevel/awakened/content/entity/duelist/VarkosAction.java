package com.mimevel.awakened.content.entity.duelist;

/**
 * Varkos action ids and weapon ids. The TOMB_* ids are inert placeholder slots.
 */
public final class VarkosAction {

	/**
	 * 0 is the value clearMove sets as the idle action.
	 */
	public static final byte NONE = 0;

	// ---- daggers ----
	public static final byte DAGGER_FLURRY = 1;

	// ---- katana ----
	public static final byte IAI_DASH = 4;

	// ---- hammer ----
	public static final byte HAMMER_SLAM = 9;

	// ---- inert slots ----
	public static final byte TOMB_2 = 2;
	public static final byte TOMB_3 = 3;
	public static final byte TOMB_5 = 5;
	public static final byte TOMB_6 = 6;
	public static final byte TOMB_7 = 7;
	public static final byte TOMB_8 = 8;
	public static final byte TOMB_10 = 10;
	public static final byte TOMB_11 = 11;
	public static final byte TOMB_12 = 12;
	public static final byte TOMB_13 = 13;
	public static final byte TOMB_14 = 14;
	public static final byte TOMB_15 = 15;

	// ---- bow ----
	public static final byte BOW = 16;

	public static final byte TOMB_17 = 17;

	// ---- interrupt ----
	public static final byte STAGGER = 18;

	public static final byte TOMB_19 = 19;

	// ---- weapons ----
	public static final byte WEAPON_NONE = 0;
	public static final byte WEAPON_DAGGERS = 1;
	public static final byte WEAPON_KATANA = 2;
	public static final byte WEAPON_HAMMER = 3;

	public static final float DAGGER_DRAW_FRAC = 0.45F;

	/** Total action ticks for {@link #BOW}. */
	public static final int BOW_TICKS = 70;
	/** Fractions of {@link #BOW_TICKS} marking points in the bow arc. */
	public static final float BOW_LOW_FRAC = 0.35F;
	public static final float BOW_RISE_FRAC = 0.68F;

	private VarkosAction() {
	}
}

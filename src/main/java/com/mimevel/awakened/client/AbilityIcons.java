package com.mimevel.awakened.client;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.power.Power;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Resolves an ability/power to its icon texture (textures/gui/ability/<id>.png in the mod namespace). */
public final class AbilityIcons {
	public static final int SIZE = 16;

	/**
	 * Unbounded: it keeps one entry per distinct id ever requested.
	 */
	private static final Map<String, ResourceLocation> CACHE = new HashMap<>();

	private AbilityIcons() {}

	public static ResourceLocation of(String abilityId) {
		return CACHE.computeIfAbsent(abilityId, id -> AwId.of("textures/gui/ability/" + id + ".png"));
	}

	/** Icon for a power = the icon of its signature ability. */
	public static ResourceLocation of(Power power) {
		// Clamps a bad signature slot, so slot 7 on a 5-ability power uses slot 4. With
		// abilityCount() == 0 the upper bound is -1, so each power needs at least one ability.
		int slot = Mth.clamp(power.signatureSlot(), 0, power.abilityCount() - 1);
		return of(power.ability(slot).id());
	}
}

/*
 * Registers the mod's custom status effects, here the bleed effect, under the "awakened"
 * namespace; register attaches the deferred register to the mod event bus.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.regenerator.BleedEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom status-effect registrations.
 */
public final class AwakenedEffects {

    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "awakened");

    /**
     * DeferredHolder keeps the concrete BleedEffect type, so callers get both a registry holder
     * and the typed effect.
     */
    public static final DeferredHolder<MobEffect, BleedEffect> BLEED =
            EFFECTS.register("bleed", BleedEffect::new);

    private AwakenedEffects() {}

    public static void register(IEventBus modEventBus) {
        EFFECTS.register(modEventBus);
    }
}

/*
 * Declares one sound event, music.sentinel_battle, in a deferred register under the "awakened"
 * namespace, built with createVariableRangeEvent from an AwId. register must receive the mod event
 * bus before the holder can resolve.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.core.AwId;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the mod's {@link SoundEvent}s. */
public final class AwakenedSounds {

    /**
     * Entries declared on this register are created only after register attaches it to the bus.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "awakened");

    /** Variable-range sound event for the sentinel battle music. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SENTINEL_BATTLE =
            SOUNDS.register(
                    "music.sentinel_battle",
                    () -> SoundEvent.createVariableRangeEvent(AwId.of("music.sentinel_battle")));

    private AwakenedSounds() {}

    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}

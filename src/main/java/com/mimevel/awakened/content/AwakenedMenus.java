/*
 * Registers the relic belt menu type under the "awakened" namespace; register must be called with
 * the mod event bus for the deferred register to take effect.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.relic.RelicBeltMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu-type registrations.
 */
public final class AwakenedMenus {

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "awakened");

    /**
     * IMenuTypeExtension.create supplies an extra client buffer, but this factory ignores data and
     * builds the menu from only the window id and player inventory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RelicBeltMenu>> RELIC_BELT =
            MENUS.register("relic_belt", () -> IMenuTypeExtension.create(
                    (windowId, inv, data) -> new RelicBeltMenu(windowId, inv)));

    private AwakenedMenus() {}

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}

// Stand-in for NeoForge's RegisterMenuScreensEvent: keeps which screen factory opens each menu type.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * NeoForge's event has no getScreens and passes each registration to the game. This stub only
 * keeps the registrations in its own map, and it throws on a duplicate menu type.
 */
public class RegisterMenuScreensEvent extends net.neoforged.bus.api.Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();

    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> factory) {
        if (screens.putIfAbsent(menuType, factory) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + menuType);
        }
    }

    public Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> getScreens() {
        return Collections.unmodifiableMap(screens);
    }
}

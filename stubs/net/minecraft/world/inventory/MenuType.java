// Stand-in for Minecraft's MenuType: the registered kind of a menu and how to build one.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3", ChestMenu::threeRows);
    public static final MenuType<CraftingMenu> CRAFTING = register("crafting", CraftingMenu::new);

    private final MenuSupplier<T> constructor;

    /**
     * This takes only the supplier. Minecraft's MenuType also records the feature flags it needs.
     */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String id, MenuSupplier<T> factory) {
        return Registry.register(BuiltInRegistries.MENU, ResourceLocation.withDefaultNamespace(id), new MenuType<>(factory));
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}

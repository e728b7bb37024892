// Stand-in for NeoForge's DeferredItem: a DeferredHolder for an item, usable wherever an ItemLike is.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends net.minecraft.world.item.Item> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.item.Item,T> implements net.minecraft.world.level.ItemLike {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    @Override
    public Item asItem() {
        return get();
    }
}

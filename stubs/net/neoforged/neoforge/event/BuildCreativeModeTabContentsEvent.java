// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: collects extra stacks for one creative tab, identified by its key.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class BuildCreativeModeTabContentsEvent extends net.neoforged.bus.api.Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** The stacks accepted for the tab itself, in order. */
    public List<ItemStack> getParentEntries() {
        return entries;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Cannot add an empty stack to creative tab " + tabKey);
        entries.add(stack);
    }
}

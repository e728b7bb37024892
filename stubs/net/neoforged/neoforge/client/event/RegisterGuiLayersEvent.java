// Stand-in for NeoForge's RegisterGuiLayersEvent: keeps the HUD layers in drawing order, vanilla anchors included.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends net.neoforged.bus.api.Event {
    private final List<ResourceLocation> order = new ArrayList<>();
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aboveOf = new HashMap<>();

    /** Starts with the vanilla layers (which draw nothing here), bottom to top. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.BOSS_OVERLAY)) {
            order.add(id);
            layers.put(id, (guiGraphics, deltaTracker) -> { });
        }
    }

    /** Right above {@code other}, and above the layers registered above it before. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int pos = indexOf(other) + 1;
        while (pos < order.size() && restsOn(order.get(pos), other)) pos++;
        insert(pos, id, layer);
        aboveOf.put(id, other);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(order.size(), id, layer);
    }

    /** Every layer by id, bottom (drawn first) to top. */
    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        Map<ResourceLocation, LayeredDraw.Layer> sorted = new LinkedHashMap<>();
        for (ResourceLocation id : order) sorted.put(id, layers.get(id));
        return sorted;
    }

    private boolean restsOn(ResourceLocation id, ResourceLocation anchor) {
        for (ResourceLocation a = aboveOf.get(id); a != null; a = aboveOf.get(a)) {
            if (a.equals(anchor)) return true;
        }
        return false;
    }

    private int indexOf(ResourceLocation id) {
        int i = order.indexOf(id);
        if (i < 0) throw new IllegalArgumentException("Unknown GUI layer: " + id);
        return i;
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) throw new IllegalStateException("GUI layer already registered: " + id);
        order.add(index, id);
        layers.put(id, layer);
    }
}

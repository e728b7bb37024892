// Stand-in for NeoForge's RegisterKeyMappingsEvent: collects the key mappings mods add to the controls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping key) {
        keyMappings.add(key);
    }
}

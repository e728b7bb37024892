// Stand-in for NeoForge's ComputeFovModifierEvent: the player's FOV multiplier, which listeners may replace.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;

/**
 * This stub stores only the replaceable modifier, while NeoForge's event also keeps the original
 * value and returns it from getFovModifier.
 */
public class ComputeFovModifierEvent extends net.neoforged.bus.api.Event {
    private final Player player;
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.player = player;
        this.newFovModifier = fovModifier;
    }

    public Player getPlayer() { return player; }
    public float getNewFovModifier() { return newFovModifier; }
    public void setNewFovModifier(float newFovModifier) { this.newFovModifier = newFovModifier; }
}

// Stand-in for Minecraft's ServerboundPlayerCommandPacket: the client's player pressed or let go of the shift key, or started or stopped sprinting.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public class ServerboundPlayerCommandPacket implements net.minecraft.network.protocol.Packet<Object> {
    public enum Action { PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY, START_SPRINTING, STOP_SPRINTING }

    private final int id;
    private final Action action;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this.id = entity.getId();
        this.action = action;
    }

    public int getId() { return id; }
    public Action getAction() { return action; }
}

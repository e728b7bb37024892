// Stand-in for Minecraft's ClientboundBossEventPacket: one change to a boss bar a client shows (added, removed, renamed, progress, style, flags).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ClientboundBossEventPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final UUID id;
    private final Operation operation;

    private ClientboundBossEventPacket(UUID id, Operation operation) {
        this.id = id;
        this.operation = operation;
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        // Only the darken-screen flag is carried; Minecraft's add and properties operations also
        // carry the play-music and world-fog flags.
        return new ClientboundBossEventPacket(event.getId(), new AddOperation(event.getName(), event.getProgress(), event.getColor(),
                event.getOverlay(), event.shouldDarkenScreen()));
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, new RemoveOperation());
    }

    public static ClientboundBossEventPacket createUpdateNamePacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), new UpdateNameOperation(event.getName()));
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), new UpdateProgressOperation(event.getProgress()));
    }

    public static ClientboundBossEventPacket createUpdateStylePacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), new UpdateStyleOperation(event.getColor(), event.getOverlay()));
    }

    public static ClientboundBossEventPacket createUpdatePropertiesPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), new UpdatePropertiesOperation(event.shouldDarkenScreen()));
    }

    public UUID getId() {
        return id;
    }

    public interface Operation {
    }

    public record AddOperation(Component name, float progress, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay,
                               boolean darkenScreen) implements Operation {
    }

    public record RemoveOperation() implements Operation {
    }

    public record UpdateNameOperation(Component name) implements Operation {
    }

    public record UpdateProgressOperation(float progress) implements Operation {
    }

    public record UpdateStyleOperation(BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) implements Operation {
    }

    public record UpdatePropertiesOperation(boolean darkenScreen) implements Operation {
    }
}

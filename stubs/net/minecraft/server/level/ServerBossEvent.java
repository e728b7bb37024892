// Stand-in for Minecraft's ServerBossEvent: a boss bar with its set of viewing players, who are sent each change of it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * There is no visible flag here: Minecraft's ServerBossEvent sends nothing while hidden and has
 * setVisible and removeAllPlayers, which this stub lacks.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        if (Objects.equals(name, this.name)) return;
        super.setName(name);
        broadcast(ClientboundBossEventPacket::createUpdateNamePacket);
    }

    @Override
    public void setProgress(float progress) {
        if (progress == this.progress) return;
        super.setProgress(progress);
        broadcast(ClientboundBossEventPacket::createUpdateProgressPacket);
    }

    @Override
    public void setColor(BossBarColor color) {
        if (color == this.color) return;
        super.setColor(color);
        broadcast(ClientboundBossEventPacket::createUpdateStylePacket);
    }

    @Override
    public void setOverlay(BossBarOverlay overlay) {
        if (overlay == this.overlay) return;
        super.setOverlay(overlay);
        broadcast(ClientboundBossEventPacket::createUpdateStylePacket);
    }

    @Override
    public BossEvent setDarkenScreen(boolean darkenScreen) {
        if (darkenScreen == this.darkenScreen) return this;
        super.setDarkenScreen(darkenScreen);
        // Of the properties, only darkenScreen is broadcast here; Minecraft also sends the
        // properties packet when boss music or world fog changes.
        broadcast(ClientboundBossEventPacket::createUpdatePropertiesPacket);
        return this;
    }

    private void broadcast(Function<BossEvent, ClientboundBossEventPacket> packet) {
        for (ServerPlayer player : players) if (player.connection != null) player.connection.send(packet.apply(this));
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && player.connection != null) player.connection.send(ClientboundBossEventPacket.createAddPacket(this));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && player.connection != null) player.connection.send(ClientboundBossEventPacket.createRemovePacket(getId()));
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

}

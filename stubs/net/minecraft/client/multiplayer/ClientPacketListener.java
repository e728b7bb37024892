// Stand-in for Minecraft's ClientPacketListener: the client's connection, with the local profile and the known players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        addPlayer(localGameProfile);
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    /** The server sent the local player's abilities: the local player takes them. */
    public void handlePlayerAbilities(net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket packet) {
        net.minecraft.world.entity.player.Abilities abilities = minecraft.player.getAbilities();
        abilities.flying = packet.isFlying();
        abilities.instabuild = packet.canInstabuild();
        abilities.invulnerable = packet.isInvulnerable();
        abilities.mayfly = packet.canFly();
        abilities.setFlyingSpeed(packet.getFlyingSpeed());
        abilities.setWalkingSpeed(packet.getWalkingSpeed());
    }

    /** A player joined the tab list (what a player-info packet does). */
    public PlayerInfo addPlayer(GameProfile profile) {
        PlayerInfo info = new PlayerInfo(profile, false);
        playerInfoMap.put(profile.getId(), info);
        return info;
    }

    public void removePlayer(UUID id) {
        playerInfoMap.remove(id);
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return new ArrayList<>(playerInfoMap.values());
    }
}

// Stand-in for Minecraft's ClientPacketListener: the client's connection, with the local profile and the known players.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private Consumer<Packet<?>> server = packet -> {};

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        addPlayer(localGameProfile);
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    /** Where this connection's packets go: the host hands them to the server. */
    public void setServer(Consumer<Packet<?>> server) { this.server = server; }

    public void send(Packet<?> packet) {
        server.accept(packet);
    }

    /** The server moved the local player (a teleport): it takes the place and rotation, stops, and answers with where it now is. */
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        net.minecraft.client.player.LocalPlayer player = minecraft.player;
        player.absMoveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        send(new ServerboundMovePlayerPacket.PosRot(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(), false));
    }

    /** The server set an entity's motion (knockback, a launch): the client's entity takes it. */
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(packet.getId());
        if (entity != null) entity.setDeltaMovement(new Vec3(packet.getXa(), packet.getYa(), packet.getZa()));
    }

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

    /** A block changed on the server: the client's level takes it. */
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        if (minecraft.level != null) minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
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
}

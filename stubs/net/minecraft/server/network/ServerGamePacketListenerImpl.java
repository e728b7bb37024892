// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are kept for a host to read.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean movedByClient;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Every packet sent to this player so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return Collections.unmodifiableList(sent);
    }

    public void clearSentPackets() {
        sent.clear();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player's client sent its place, rotation and footing: the player takes them, and the fall it made counts. */
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        movedByClient = true;
        double x = packet.getX(player.getX()), y = packet.getY(player.getY()), z = packet.getZ(player.getZ());
        double dx = x - player.getX(), dy = y - player.getY(), dz = z - player.getZ();
        player.setPos(x, y, z);
        player.setYRot(packet.getYRot(player.getYRot()) % 360.0F);
        player.setXRot(packet.getXRot(player.getXRot()));
        player.setYHeadRot(player.getYRot());
        player.setOnGround(packet.isOnGround());
        player.doCheckFallDamage(dx, dy, dz, packet.isOnGround());
    }

    /** True once the player's client sends its moves: from then on the client moves the player, not the server. */
    public boolean isMovedByClient() {
        return movedByClient;
    }

    /** The client's player pressed or let go of the shift key, or started or stopped sprinting. */
    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        switch (packet.getAction()) {
            case PRESS_SHIFT_KEY -> player.setShiftKeyDown(true);
            case RELEASE_SHIFT_KEY -> player.setShiftKeyDown(false);
            case START_SPRINTING -> player.setSprinting(true);
            case STOP_SPRINTING -> player.setSprinting(false);
        }
    }

    /** The client's player selected another hotbar slot. */
    public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
        if (Inventory.isHotbarSlot(packet.getSlot())) player.getInventory().selected = packet.getSlot();
    }

    /** A click on a slot of the player's open menu, as the client made it. */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        if (player.containerMenu != null && player.containerMenu.containerId == packet.getContainerId()) {
            player.containerMenu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
        }
    }

    /** The client closed the player's open menu. */
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu != null && player.containerMenu.containerId == packet.getContainerId()) player.doCloseContainer();
    }

    /** Moves the player there and tells the client, which takes the place as its own. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
    }
}

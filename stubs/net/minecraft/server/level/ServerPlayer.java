// Stand-in for Minecraft's ServerPlayer: a Player on a ServerLevel with a connection whose packets go to a plain sink.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements;
    private int permissionLevel;
    private int requestedViewDistance = 10;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO.above(64), 0.0F, profile);
        this.server = server;
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return advancements; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public int requestedViewDistance() { return requestedViewDistance; }
    public boolean hasDisconnected() { return disconnected; }
    /** The player's abilities changed: their client is told, as the game's abilities packet does. */
    @Override
    public void onUpdateAbilities() {
        if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket(getAbilities()));
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            changeDimension(new net.minecraft.world.level.portal.DimensionTransition(level, new net.minecraft.world.phys.Vec3(x, y, z),
                    net.minecraft.world.phys.Vec3.ZERO, yRot, xRot, net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
            return;
        }
        if (connection != null) connection.teleport(x, y, z, yRot, xRot);
        else moveTo(x, y, z, yRot, xRot);
    }

    /** Moves the player (and its passengers) there; the client is told, as the game's teleport packet does. */
    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        if (connection != null) connection.teleport(x, y, z, getYRot(), getXRot());
    }

    /** A player whose client sends its moves is moved by them alone; the server moves it only while no client does. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (connection == null || !connection.isMovedByClient()) super.travel(input);
    }

    /** The fall the client's move made (or its landing) counts as the server's own move would. */
    public void doCheckFallDamage(double movementX, double movementY, double movementZ, boolean onGround) {
        BlockPos on = getOnPosLegacy();
        checkFallDamage(movementY, onGround, level().getBlockState(on), on);
    }

    @Override
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from = level().dimension();
        Entity result = super.changeDimension(transition);
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> to = level().dimension();
        if (connection != null) connection.teleport(getX(), getY(), getZ(), getYRot(), getXRot());
        if (from != to) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, to));
        }
        return result;
    }

    /** Opens the menu here and tells the client, which builds its own copy and the screen. */
    @Override
    public java.util.OptionalInt openMenu(@javax.annotation.Nullable net.minecraft.world.MenuProvider provider) {
        java.util.OptionalInt id = super.openMenu(provider);
        if (id.isPresent() && connection != null) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(
                    id.getAsInt(), containerMenu.getType(), provider.getDisplayName()));
        }
        return id;
    }

    /** Takes over what outlives the player this one replaces (all of it when nobody died); NeoForge then posts PlayerEvent.Clone. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i));
            setHealth(that.getHealth());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        permissionLevel = that.permissionLevel;
        that.copyAttachmentsTo(this, !keepEverything);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(this, that, !keepEverything));
    }

    /** The player closed the open menu: the menu's removed runs and the player is back to no menu. */
    public void doCloseContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        closeContainer();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
    }

    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        return super.startRiding(vehicle, force);
    }
}

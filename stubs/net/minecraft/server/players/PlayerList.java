// Stand-in for Minecraft's PlayerList: the server's online players, looked up by UUID or name.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance = 10;
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    /** The players who have left, as their data was saved (the game keeps it on disk). */
    private final Map<UUID, ServerPlayer> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** A player joins: what was saved when they last left is loaded, they go into the list and into their level, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        ServerPlayer saved = this.saved.remove(player.getUUID());
        if (saved != null) load(player, saved);
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        if (player.connection != null) player.connection.teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: PlayerLoggedOutEvent is posted, their data is saved, then they leave the list and their level. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.getUUID(), player);
        players.remove(player);
        player.discard();
    }

    /** The player list of a server started again on the same world: the saved data and advancement progress of the players who left the previous one. */
    public void readSavedFrom(PlayerList previous) {
        saved.putAll(previous.saved);
        advancements.putAll(previous.advancements);
    }

    /** What the player's saved data gives a player logging in again: the entity's saved state, the inventory, the saved attachments and what is worn in each curio slot (the items' onEquip run). */
    private static void load(ServerPlayer player, ServerPlayer saved) {
        player.load(saved.saveWithoutId(new CompoundTag()));
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, saved.getInventory().getItem(i));
        saved.copyAttachmentsTo(player, false);
        CuriosApi.getCuriosInventory(saved).ifPresent(worn -> CuriosApi.getCuriosInventory(player).ifPresent(curios -> worn.getCurios().forEach((type, from) -> {
            IDynamicStackHandler to = curios.getStacksHandler(type).map(ICurioStacksHandler::getStacks).orElseThrow();
            for (int i = 0; i < from.getSlots(); i++) to.setStackInSlot(i, from.getStacks().getStackInSlot(i));
        })));
    }

    /** A dead player comes back: a new player with the same profile and entity id takes over at the world spawn, then PlayerRespawnEvent is posted. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        if (!player.isRemoved()) player.remove(reason);
        ServerLevel level = server.overworld();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile());
        respawned.restoreFrom(player, keepAllPlayerData);
        respawned.setId(player.getId());
        respawned.setMainArm(player.getMainArm());
        respawned.moveTo(Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        players.add(respawned);
        level.addFreshEntity(respawned);
        respawned.connection.teleport(respawned.getX(), respawned.getY(), respawned.getZ(), respawned.getYRot(), respawned.getXRot());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, keepAllPlayerData));
        return respawned;
    }

    /** The player's advancement progress, kept by UUID for as long as the server runs. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
        progress.setPlayer(player);
        return progress;
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getViewDistance() {
        return viewDistance;
    }
}

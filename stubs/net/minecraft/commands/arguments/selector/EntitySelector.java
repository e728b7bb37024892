// Stand-in for Minecraft's EntitySelector: a player name or @p/@a/@r/@s/@e resolved against the server's player list.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private static final Random RANDOM = new Random();

    /** 'p', 'a', 'r', 's' or 'e' for a selector; 0 for a plain player name or UUID. */
    private final char kind;
    private final String playerName;
    private final int maxResults;

    public EntitySelector(char kind, String playerName, int maxResults) {
        this.kind = kind;
        this.playerName = playerName;
        this.maxResults = maxResults;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) throw new CommandSyntaxException("No player was found");
        return players.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        List<ServerPlayer> online = new ArrayList<>();
        if (server != null) online.addAll(server.getPlayerList().getPlayers());
        List<ServerPlayer> found = new ArrayList<>();
        switch (kind) {
            case 0 -> {
                UUID uuid = parseUuid(playerName);
                for (ServerPlayer p : online) {
                    if (uuid != null ? uuid.equals(p.getUUID()) : p.getName().getString().equalsIgnoreCase(playerName)) {
                        found.add(p);
                        break;
                    }
                }
            }
            case 's' -> {
                Entity self = source.getEntity();
                if (self instanceof ServerPlayer p) found.add(p);
            }
            case 'p' -> {
                Vec3 pos = source.getPosition();
                online.stream().filter(p -> source.getLevel() == null || p.level() == source.getLevel())
                        .min(Comparator.comparingDouble(p -> p.distanceToSqr(pos)))
                        .ifPresent(found::add);
            }
            case 'r' -> {
                if (!online.isEmpty()) found.add(online.get(RANDOM.nextInt(online.size())));
            }
            // Both @a and @e give every online player here; in Minecraft @e selects all entities,
            // not only players.
            default -> found.addAll(online);
        }
        return found.size() > maxResults ? found.subList(0, maxResults) : found;
    }

    private static UUID parseUuid(String text) {
        if (text == null || text.length() != 36) return null;
        try {
            return UUID.fromString(text.toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return kind == 0 ? playerName : "@" + kind;
    }
}

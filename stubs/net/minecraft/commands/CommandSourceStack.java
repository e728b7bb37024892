// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, position, level, server, permission level) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

public class CommandSourceStack implements net.minecraft.commands.SharedSuggestionProvider {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final CommandSource SERVER_CONSOLE = message -> LOGGER.info(message.getString());

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** A player running a command: feedback goes to the player's chat; the permission level is the player's. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        int permission = 0;
        for (int lvl = Commands.LEVEL_OWNERS; lvl > 0; lvl--) {
            if (player.hasPermissions(lvl)) { permission = lvl; break; }
        }
        return new CommandSourceStack(player::sendSystemMessage, player.position(), player.serverLevel(), permission,
                player.getName().getString(), player.getDisplayName(), player.getServer(), player);
    }

    @Override
    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() { return worldPosition; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    public Component getDisplayName() { return displayName; }

    @Nullable
    public Entity getEntity() { return entity; }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Feedback to this source; with {@code broadcastToAdmins}, other operators and the log see it too. */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToAdmins) {
        // No silent flag exists, so feedback can't be muted per stack as Minecraft's silent()
        // allows.
        boolean toSource = source.acceptsSuccess();
        boolean toAdmins = broadcastToAdmins && source.shouldInformAdmins();
        if (!toSource && !toAdmins) return;
        Component message = messageSupplier.get();
        if (toSource) source.sendSystemMessage(message);
        if (toAdmins) broadcastToAdmins(message);
    }

    private void broadcastToAdmins(Component message) {
        if (server == null) return;
        Component line = Component.translatable("chat.type.admin", displayName, message)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // No game rule is checked; Minecraft sends this only while sendCommandFeedback is on.
            if (player != entity && player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) player.sendSystemMessage(line);
        }
        // Minecraft writes this only while the logAdminCommands game rule is on; here it is logged
        // regardless.
        if (source != SERVER_CONSOLE) LOGGER.info("[{}: {}]", textName, message.getString());
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }
}

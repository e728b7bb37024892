// Stand-in for Minecraft's EntityArgument: a player argument (name, UUID or selector) read into an EntitySelector.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<net.minecraft.commands.arguments.selector.EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument player() { return new EntityArgument(true, true); }

    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw new CommandSyntaxException("Missing selector type", reader.getString(), reader.getCursor());
            char kind = reader.read();
            if ("parse".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader.getString(), start);
            }
            // Square-bracket options after a selector are rejected in this stub, whereas Minecraft
            // parses them (limit, distance, sort and others) into the selector.
            if (reader.canRead() && reader.peek() == '[') {
                throw new CommandSyntaxException("Selector options are not supported", reader.getString(), reader.getCursor());
            }
            if (playersOnly && kind == 'e') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only players may be affected by this command, but the selector includes entities",
                        reader.getString(), start);
            }
            boolean many = kind == 'a' || kind == 'e';
            if (single && many) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one player is allowed, but the selector allows more than one",
                        reader.getString(), start);
            }
            return new EntitySelector(kind, null, many ? Integer.MAX_VALUE : 1);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 36) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        }
        return new EntitySelector((char) 0, name, 1);
    }
}

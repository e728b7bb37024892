// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one command run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;
    private final StringRange range;

    /**
     * Unlike Brigadier, the input argument is ignored and there is no getInput, and values are
     * kept bare rather than as ParsedArgument with ranges.
     */
    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command,
                          List<CommandNode<S>> nodes, StringRange range) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
        this.command = command;
        this.nodes = List.copyOf(nodes);
        this.range = range;
    }

    public S getSource() { return source; }

    public Command<S> getCommand() { return command; }

    public List<CommandNode<S>> getNodes() { return nodes; }

    public StringRange getRange() { return range; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!box(clazz).isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz);
        }
        return (V) value;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }
}

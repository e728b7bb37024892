// Stand-in for Brigadier's ParseResults: how far a command text was matched against the tree, and why it stopped.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    private final S source;
    private final StringReader reader;
    private final List<ParsedCommandNode<S>> nodes;
    private final Map<String, Object> arguments;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(S source, StringReader reader, List<ParsedCommandNode<S>> nodes, Map<String, Object> arguments,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.reader = reader;
        this.nodes = List.copyOf(nodes);
        this.arguments = Map.copyOf(arguments);
        this.exceptions = exceptions;
    }

    public S getSource() { return source; }

    /** The input, with its cursor where matching stopped. */
    public StringReader getReader() { return reader; }

    public List<ParsedCommandNode<S>> getNodes() { return nodes; }

    public Map<String, Object> getArguments() { return arguments; }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }

    /** The context a command at the last matched node runs with. */
    public CommandContext<S> getContext() {
        // Brigadier's getContext returns a CommandContextBuilder, not a built context; this stub
        // builds a flat CommandContext at once, with no child contexts.
        CommandNode<S> last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).getNode();
        StringRange range = nodes.isEmpty() ? StringRange.at(0)
                : StringRange.between(nodes.get(0).getRange().getStart(), nodes.get(nodes.size() - 1).getRange().getEnd());
        return new CommandContext<>(source, reader.getString(), arguments, last == null ? null : last.getCommand(),
                nodes.stream().map(ParsedCommandNode::getNode).toList(), range);
    }
}

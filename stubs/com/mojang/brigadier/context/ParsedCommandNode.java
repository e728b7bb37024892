// Stand-in for Brigadier's ParsedCommandNode: a node that matched, with the part of the input it read.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {
    public CommandNode<S> getNode() { return node; }

    public StringRange getRange() { return range; }
}

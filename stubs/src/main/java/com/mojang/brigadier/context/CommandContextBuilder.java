// Stand-in for Mojang's brigadier command library: CommandContextBuilder, collects nodes and arguments while a line is parsed (plain host behaviour, not the real code).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final S source;
    private final int start;
    private int end;
    private Command<S> command;
    private CommandContextBuilder<S> child;

    public CommandContextBuilder(S source, int start) {
        this.source = source;
        this.start = start;
        this.end = start;
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, int nodeStart, int nodeEnd) {
        nodes.add(node);
        // nodeStart is ignored and end is overwritten, where brigadier widens the range over both;
        // they agree while nodes arrive in order, each starting at or after the builder's start.
        end = nodeEnd;
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) {
        this.child = child;
        return this;
    }

    /** True when no node was parsed into this context. */
    public boolean isRangeEmpty() {
        return start == end;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, start);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.end = end;
        copy.command = command;
        copy.child = child;
        return copy;
    }

    public CommandContext<S> build() {
        return new CommandContext<>(source, arguments, command, nodes, child == null ? null : child.build());
    }
}

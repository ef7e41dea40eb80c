// Stand-in for Brigadier's CommandContextBuilder (host stub): what a parse has matched so far:
// the nodes in order with their ranges, the argument values and the command of the last node.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final int start;
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final List<StringRange> ranges = new ArrayList<>();
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;

    public CommandContextBuilder(S source, int start) {
        this.source = source;
        this.start = start;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, start);
        copy.nodes.addAll(nodes);
        copy.ranges.addAll(ranges);
        copy.arguments.putAll(arguments);
        copy.command = command;
        return copy;
    }

    public S getSource() { return source; }

    public Command<S> getCommand() { return command; }

    public List<CommandNode<S>> getNodes() { return nodes; }

    public List<StringRange> getRanges() { return ranges; }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
        nodes.add(node);
        ranges.add(range);
        command = node.getCommand();
        return this;
    }

    /** The text matched from the first node to the last (empty at the start). */
    public StringRange getRange() {
        return ranges.isEmpty() ? new StringRange(start, start)
                : new StringRange(ranges.get(0).getStart(), ranges.get(ranges.size() - 1).getEnd());
    }

    public CommandContext<S> build() {
        return new CommandContext<>(source, new LinkedHashMap<>(arguments));
    }
}

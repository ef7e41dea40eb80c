// Stand-in for Brigadier's CommandDispatcher (host stub): registers command trees, parses input
// against them (children refused by `requires` are skipped), runs the matched command, and
// completes the word at the end of the input from the children of the node before it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, new CommandContextBuilder<>(source, reader.getCursor()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            // Unlike Brigadier, which asks for only one more character when the child redirects,
            // this stub always needs two and never follows redirects.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            // A parse that reads the whole input wins; then one without errors; then the first.
            if (best == null || best.getReader().canRead() && !result.getReader().canRead()
                    || best.getReader().canRead() == result.getReader().canRead()
                    && !best.getExceptions().isEmpty() && result.getExceptions().isEmpty()) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw reader.error(parse.getContext().getRange().getStart() == parse.getContext().getRange().getEnd()
                    ? "Unknown or incomplete command" : "Incorrect argument for command");
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw reader.error("Unknown or incomplete command");
        // Runs the one matched command and returns its result; Brigadier's execute also follows
        // redirects and forks and adds up their results, which this stub does not.
        return command.run(parse.getContext().build());
    }

    /** Completes the input at its end, from the node before the word the end lies in. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContextBuilder<S> context = parse.getContext();
        String input = parse.getReader().getString();
        int cursor = input.length();
        List<CommandNode<S>> nodes = context.getNodes();
        List<StringRange> ranges = context.getRanges();
        CommandNode<S> parent = nodes.isEmpty() ? root : nodes.get(nodes.size() - 1);
        int start = nodes.isEmpty() ? context.getRange().getStart() : ranges.get(ranges.size() - 1).getEnd() + 1;
        for (int i = 0; i < nodes.size(); i++) {
            if (ranges.get(i).getStart() <= cursor && cursor <= ranges.get(i).getEnd()) {
                parent = i == 0 ? root : nodes.get(i - 1);
                start = ranges.get(i).getStart();
                break;
            }
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                all.add(child.listSuggestions(context.build(), new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException ignored) {
                // a child that cannot complete here adds nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}

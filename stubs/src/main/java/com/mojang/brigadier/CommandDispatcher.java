// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses a command line
// word by word against them, runs it, and lists suggestions for its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the command line (without its slash); throws when it is unknown or incomplete. */
    public int execute(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = parse(words, words.length, arguments);
        if (node == null || node.getCommand() == null) {
            // Brigadier throws CommandSyntaxException here.
            throw new IllegalArgumentException("Unknown or incomplete command: /" + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last word of a partial command line. */
    public List<String> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = parse(words, words.length - 1, arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        if (node != null) {
            CommandContext<S> context = new CommandContext<>(source, arguments);
            node.getChildren().forEach(child -> child.listSuggestions(context, builder));
        }
        return builder.buildFuture().join().getList();
    }

    private ArgumentBuilder<S, ?> parse(String[] words, int count, Map<String, Object> arguments) {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < count && node != null; i++) {
            String word = words[i];
            // The first child to take the word wins; Brigadier tries all and prefers a literal.
            node = node.getChildren().stream().filter(child -> child.parse(word, arguments)).findFirst().orElse(null);
        }
        return node;
    }
}

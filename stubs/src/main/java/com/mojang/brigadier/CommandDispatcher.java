// Small working replacement for Brigadier's CommandDispatcher: registers command trees and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // Appends the tree as given, so a second one with the same literal is shadowed; Brigadier
        // merges it into the existing node of that name.
        roots.add(command);
    }

    /**
     * Runs a command line: words separated by single spaces, each matched against the current node's
     * children (literals first) whose requirement the source meets; the last node's command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> parsed = new LinkedHashMap<>();
        List<ArgumentBuilder<S, ?>> level = roots;
        Command<S> command = null;
        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> matched = null;
            CommandSyntaxException failure = null;
            List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>(level);
            candidates.sort(Comparator.comparingInt(node -> node instanceof LiteralArgumentBuilder ? 0 : 1));
            for (ArgumentBuilder<S, ?> node : candidates) {
                if (!node.getRequirement().test(source)) {
                    continue;
                }
                reader.setCursor(start);
                try {
                    if (node.consume(reader, parsed)) {
                        // The first node that consumes the word wins; Brigadier parses every
                        // relevant child and keeps the best result.
                        matched = node;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    failure = failure == null ? e : failure;
                }
            }
            if (matched == null) {
                throw failure != null ? failure : unknown(input, start);
            }
            command = matched.getCommand();
            level = matched.getArguments();
            if (reader.canRead()) {
                reader.skip();
                if (!reader.canRead()) {
                    throw unknown(input, reader.getCursor());
                }
                command = null;
            }
        }
        if (command == null) {
            throw unknown(input, reader.getCursor());
        }
        return command.run(new CommandContext<>(source, input, parsed));
    }

    private static CommandSyntaxException unknown(String input, int at) {
        return new CommandSyntaxException("Unknown or incomplete command at position " + at + ": "
                + input.substring(0, at) + "<--[HERE]");
    }
}

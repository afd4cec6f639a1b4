// Stand-in for the Bukkit API, which no reachable registry serves: only the members the plugin and the stand-in host call, in the real API's shape.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Commands by label: each answers to its name, its aliases and "prefix:name"; a taken label keeps its first owner. */
public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase();
        knownCommands.put(fallbackPrefix.toLowerCase() + ":" + name, command);
        boolean registered = knownCommands.putIfAbsent(name, command) == null;
        for (String alias : command.getAliases()) knownCommands.putIfAbsent(alias.toLowerCase(), command);
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String cmdLine) {
        String[] words = cmdLine.trim().split(" +");
        Command command = getCommand(words[0]);
        if (command == null) return false;
        // Exceptions propagate; Bukkit wraps them in CommandException.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Command getCommand(String name) { return knownCommands.get(name.toLowerCase()); }
}

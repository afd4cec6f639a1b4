// Stand-in for the Bukkit API, which no reachable registry serves: only the members the plugin and the stand-in host call, in the real API's shape.
package org.bukkit.command;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String cmdLine);

    Command getCommand(String name);
}

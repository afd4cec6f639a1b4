// Stand-in for the Bukkit API, which no reachable registry serves: only the members the plugin and the stand-in host call, in the real API's shape.
package org.bukkit.command;

/** A command declared in plugin.yml; it runs the executor that its plugin sets. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Skips Bukkit's permission test and usage reply.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}

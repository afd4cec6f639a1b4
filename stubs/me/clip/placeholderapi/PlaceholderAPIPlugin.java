// Stand-in for PlaceholderAPI's plugin, which no reachable registry serves: the host loads it under the name PlaceholderAPI.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}

// Stand-in for PlaceholderAPI, which no reachable registry serves: expands a few %player_...% placeholders from the given player.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        if (player == null) return text;
        // Only these three expand, unlike PlaceholderAPI.
        return text.replace("%player_name%", player.getName())
                .replace("%player_displayname%", player.getDisplayName())
                .replace("%player_world%", player.getWorld().getName());
    }
}

// Stand-in for the EmojiChat plugin, which no reachable registry serves: the host loads it under the name EmojiChat.
package io.github.radbuilder.emojichat;

import org.bukkit.plugin.java.JavaPlugin;

public class EmojiChat extends JavaPlugin {
}

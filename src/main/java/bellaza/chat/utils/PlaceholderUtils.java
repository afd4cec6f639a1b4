/*
 * Builds a chat line from a template. It fills in the player and channel placeholders, optionally
 * runs PlaceholderAPI, and translates '&' color codes in the template. It then inserts the message
 * according to the color and capitals options, and optionally converts emoji. replaceLast swaps
 * only the final occurrence of a substring.
 */
package bellaza.chat.utils;

import io.github.radbuilder.emojichat.EmojiChat;
import io.github.radbuilder.emojichat.utils.EmojiHandler;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

import bellaza.chat.ChatMain;

public class PlaceholderUtils {
	ChatMain plugin;
	public PlaceholderUtils(ChatMain plugin){
		this.plugin = plugin;
	}
	
	public String replacePlaceholders(String input,String player_user,String player_displayName,String message_Msg, String channel_displayName, Boolean useChatColors, Boolean forceCapitals, Boolean disableColors) {
		String returnS = input;
		returnS = returnS.replace("{player$user}",player_user);
		returnS = returnS.replace("{player$displayName}", player_displayName);
		returnS = returnS.replace("{channel$displayName}", channel_displayName);
		// PlaceholderAPI resolves against the online player found by the username argument.
		if (plugin.papi) {
			returnS = PlaceholderAPI.setPlaceholders(Bukkit.getPlayer(player_user), returnS);
		}
		// The template is translated before the message is inserted, so '&' codes typed in the
		// message stay literal unless the message is translated separately below.
		returnS = ChatColor.translateAlternateColorCodes('&', returnS);
		if (!forceCapitals) {
			if (useChatColors) {
				// Colors in the message are only translated when useChatColors is true and
				// disableColors is false; every other combination inserts the raw text.
				if (disableColors) {
					returnS = returnS.replace("{message$msg}", message_Msg);
				}
				else {
					returnS = returnS.replace("{message$msg}", ChatColor.translateAlternateColorCodes('&', message_Msg));
				}
			}
			else {
				returnS = returnS.replace("{message$msg}", message_Msg);
			}
		}
		else {
			if (useChatColors) {
				if (disableColors) {
					returnS = returnS.replace("{message$msg}", message_Msg.toUpperCase());
				}
				else {
					returnS = returnS.replace("{message$msg}", ChatColor.translateAlternateColorCodes('&', message_Msg).toUpperCase());
				}
			}
			else {
				returnS = returnS.replace("{message$msg}", message_Msg.toUpperCase());
			}
		}
		if (plugin.emojiChat) {
			EmojiHandler emojiHandler = new EmojiHandler((EmojiChat)Bukkit.getPluginManager().getPlugin("EmojiChat"));
			returnS = emojiHandler.toEmojiFromChat(returnS);
		}
		return returnS;
	}
	
	public String replaceLast(String string, String toReplace, String replacement) {
	    int pos = string.lastIndexOf(toReplace);
	    // For "a.b.c" with "." and "-", pos is 3, giving "a.b-c"; if the substring is absent, the
	    // input comes back unchanged.
	    if (pos > -1) {
	        return string.substring(0, pos)
	             + replacement
	             + string.substring(pos + toReplace.length(), string.length());
	    } else {
	        return string;
	    }
	}
}

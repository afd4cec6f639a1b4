/*
 * Handles a player-only command whose one supported argument, spy, adds or removes the sender's
 * UUID in the spies list of chatspies.yml. The chat listener reads that same list when it delivers
 * messages. The file is loaded, changed and saved within one call, so no spy state is kept in
 * memory between calls.
 */
package bellaza.chat.cmds;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import bellaza.chat.ChatMain;

public class Command_ORPChat implements CommandExecutor {

	ChatMain plugin = null;

	public Command_ORPChat(ChatMain plugin){
		this.plugin = plugin;
	}


	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		 
		if(sender instanceof Player){

			Player player = (Player) sender;

			// Only exactly one argument reaches the spy logic. Any other count gets alt-help, and
			// a single argument other than spy falls through and sends nothing.
			switch(args.length){

			case 1:

				switch(args[0]){

				case "spy":
					if(player.hasPermission(plugin.getConfig().getString("spy.permission"))){

						File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
						FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);

						List<String> spyList = chatspies.getStringList("spies");

						// The UUID string is the list entry, so a second use reverses the first.
						// The toggle message is sent before the save, so a failed save shows that
						// message followed by the unknown message.
						if(!spyList.contains(player.getUniqueId().toString())){
							spyList.add(player.getUniqueId().toString());
							chatspies.set("spies", spyList);

							player.sendMessage(plugin.colorize(plugin.getMessages().getString("spy-mode-toggle-on")));
						} else {
							spyList.remove(player.getUniqueId().toString());
							chatspies.set("spies", spyList);

							player.sendMessage(plugin.colorize(plugin.getMessages().getString("spy-mode-toggle-off")));
						}

						try {
							chatspies.save(file_chatspies);
						} catch (IOException e) {
							player.sendMessage(plugin.colorize(plugin.getMessages().getString("unknown")));
							e.printStackTrace();
						}
					} else {
						player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
					}

					break;

				}

				break;

			default:

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("alt-help")));

				return true;

			}

		} else {
			sender.sendMessage(plugin.colorize(plugin.getMessages().getString("use-as-player")));
		}

		return true;

	}

}

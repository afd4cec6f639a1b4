/*
 * Adds or removes a language in one target's list in langdata.yml, keyed by UUID string, with the
 * operation chosen by the name the command was built with: addlang, addlanguuid, removelang or
 * removelanguuid. The target is an online player's name or a UUID string, and the language is
 * normalised to one casing before it is compared or stored. On each call the file is created if it
 * is missing, loaded, and saved only after a change succeeds.
 */
package bellaza.chat.cmds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import bellaza.chat.ChatMain;

public class LanguageRegister extends BukkitCommand {

	ChatMain plugin;
	String name;

	/**
	 * The name becomes the command name and is also kept as the selector for execute. Aliases
	 * therefore run the same branch, because execute reads the stored name rather than the typed
	 * label.
	 */
	public LanguageRegister(ChatMain plugin, String name, List<String> aliases, String desc) {

		super(name);

		this.name = name;

		this.plugin = plugin;

		this.description = desc;
		this.setAliases(aliases);


	}

	@Override
	public boolean execute(CommandSender sender, String slabel, String[] args) {

		// The argument count is checked before the permission, so a sender who has no permission
		// but gives the wrong count sees the help text, not no-perm.
		if(args.length != 2){

			sender.sendMessage(plugin.colorize(plugin.getMessages().getString("modify-langs-help").replace("{label}", slabel)));

			return true;

		} else {

			if(!sender.hasPermission(plugin.getConfig().getString("modify-langs-perm"))){
				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
				return true;
			}

		}

		File file_langdata = new File(plugin.getDataFolder(), "langdata.yml");

		if(!file_langdata.exists()){
			try {
				// If creation fails, only the stack trace is printed and loading still goes ahead.
				file_langdata.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		FileConfiguration langdata = YamlConfiguration.loadConfiguration(file_langdata);

		// The registered command name decides which operation this instance performs
		String label = name;
		// First letter upper case and the rest lower case, for example "eNGLISH" becomes
		// "English", so entries match however the language is typed; substring(0, 1) expects a
		// non-empty second argument.
		String autoCapLang = args[1].substring(0, 1).toUpperCase() + args[1].substring(1).toLowerCase();

		// Bukkit.getPlayer(String) finds only connected players, so an offline name gets the help
		// text.
		if(label.equalsIgnoreCase("addlang")){

			if(Bukkit.getPlayer(args[0]) == null){
				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("modify-langs-help").replace("{label}", slabel)));
				return true;
			}

			if(langdata.getStringList(Bukkit.getPlayer(args[0]).getUniqueId().toString()).contains(autoCapLang)){
				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-already-has")));
				return true;
			} else {

				List<String> langs = new ArrayList<String>();

				// A stored list is reused only when the UUID key already exists; otherwise the new
				// language starts a fresh list.
				if(langdata.get(Bukkit.getPlayer(args[0]).getUniqueId().toString()) != null){
					langs = langdata.getStringList(Bukkit.getPlayer(args[0]).getUniqueId().toString());
				}

				langs.add(autoCapLang);

				langdata.set(Bukkit.getPlayer(args[0]).getUniqueId().toString(), langs);

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-confirm").replace("{mods}", "+ " + autoCapLang)));

				try {
					langdata.save(file_langdata);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
		// The UUID is taken straight from the argument, so this branch can change entries for
		// players who are not online; any string that UUID.fromString rejects gets the help text.
		if(label.equalsIgnoreCase("addlanguuid")){

			UUID uuid = null;

			try { uuid = UUID.fromString(args[0]); } catch (Exception e) {
				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("modify-langs-help").replace("{label}", slabel)));
				return true;
			}

			if(langdata.getStringList(uuid.toString()).contains(autoCapLang)){

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-already-has")));
				return true;

			} else {

				List<String> langs = langdata.getStringList(uuid.toString());

				langs.add(autoCapLang);

				langdata.set(uuid.toString(), langs);

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-confirm").replace("{mods}", "+ " + autoCapLang)));

				try {
					langdata.save(file_langdata);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		// This comparison is case-sensitive, so this branch runs only for a command built with
		// exactly "removelang".
		if(label.equals("removelang")){	

			if(Bukkit.getPlayer(args[0]) == null){

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("modify-langs-help").replace("{label}", slabel)));
				return true;

			}

			if(!langdata.getStringList(Bukkit.getPlayer(args[0]).getUniqueId().toString()).contains(autoCapLang)){
				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-doesnt-have")));
				return true;
			} else {

				List<String> langs = langdata.getStringList(Bukkit.getPlayer(args[0]).getUniqueId().toString());

				// List.remove(Object) drops only the first match; the contains check in the add
				// branches keeps each language to one entry.
				langs.remove(autoCapLang);

				langdata.set(Bukkit.getPlayer(args[0]).getUniqueId().toString(), langs);

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-confirm").replace("{mods}", "- " + autoCapLang)));

				try {
					langdata.save(file_langdata);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
		// This is the UUID counterpart of removelang: it has the same parse-or-help handling as
		// addlanguuid and the same removal and save as removelang.
		if(label.equalsIgnoreCase("removelanguuid")){

			UUID uuid = null;

			try { uuid = UUID.fromString(args[0]); } catch (Exception e) {
				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("modify-langs-help").replace("{label}", slabel)));
				return true;
			}

			if(!langdata.getStringList(uuid.toString()).contains(autoCapLang)){

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-doesnt-have")));
				return true;

			} else {

				List<String> langs = langdata.getStringList(uuid.toString());

				langs.remove(autoCapLang);

				langdata.set(uuid.toString(), langs);

				sender.sendMessage(plugin.colorize(plugin.getMessages().getString("langs-confirm").replace("{mods}", "- " + autoCapLang)));

				try {
					langdata.save(file_langdata);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		return true;

	}

}

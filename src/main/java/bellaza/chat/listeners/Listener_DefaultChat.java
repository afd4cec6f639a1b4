/*
 * Enforces the default channel's rules on each chat message, then sends it again in the channel's
 * own format. The channel name comes from the config key default, and every channels.<name> path
 * is built from it. The handler checks the speak permission, then the cooldown, then cancels the
 * original event. It then schedules a main-thread task that sends a formatted copy to the sender
 * and to each other online player allowed to read it; for a ranged channel, readers must also be
 * in the same world and within range. Players listed in chatspies.yml get a copy in the spy
 * format.
 */
package bellaza.chat.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import bellaza.chat.ChatMain;

public class Listener_DefaultChat implements Listener {
	/**
	 * Plugin instance that supplies the live config, the cooldown manager, the placeholder utility
	 * and the owner for scheduled tasks; set once in the constructor.
	 */
	ChatMain plugin;
	
	public Listener_DefaultChat(ChatMain plugin) {
		this.plugin = plugin;
	}
	
	 
	/**
	 * LOWEST priority makes this handler run before other handlers of the event, so the
	 * cancellation below is already set when they see it.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void ORPChatInDefaultChannel(AsyncPlayerChatEvent event) {
		
		
		//PERMISSION CHECK
		if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".permission") != null) {
			// A missing permission key means anyone may speak; when a key is set, a player without
			// that permission is told so, and the message is dropped before any cooldown is
			// recorded.
			if (!event.getPlayer().hasPermission(plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".permission"))){
				event.getPlayer().sendMessage(ChatColor.RED + "You don't have permission to speak in the default channel.");
				event.setCancelled(true);
				return;
			}
		}
		
		
		long elapsed = System.currentTimeMillis() - plugin.cooldownManager.getCooldown(event.getPlayer().getUniqueId().toString() + "/" + plugin.getConfig().getString("default"));
		// With no cooldown configured, elapsed becomes the current epoch time, far above the 0
		// that getInt returns for the missing key, so the check below passes.
		if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".cooldown") == null){
			elapsed = System.currentTimeMillis();		
		}
		if (plugin.getConfig().get("bypass-cooldowns-perm") != null){
			// Players with the bypass permission get the same large elapsed value, but their send
			// time is still recorded below.
			if(event.getPlayer().hasPermission(plugin.getConfig().getString("bypass-cooldowns-perm"))){
				elapsed = System.currentTimeMillis();	
			}
		}
		// elapsed is the milliseconds since the last message in this channel; it is compared in
		// whole seconds against the configured cooldown. Example:
		// cooldown 5, last message 3200 ms ago gives 3 seconds, so the wait message says 2.
		if(TimeUnit.MILLISECONDS.toSeconds(elapsed) >= plugin.getConfig().getInt("channels." + plugin.getConfig().getString("default") + ".cooldown")){
			// Only an accepted message refreshes the timestamp, so blocked attempts do not
			// lengthen the wait.
			plugin.cooldownManager.setCooldown(event.getPlayer().getUniqueId(), plugin.getConfig().getString("default"), System.currentTimeMillis());
		} else {
			// Seconds are truncated, e.g. cooldown 10 with 9900 ms elapsed gives 9, so the message
			// says 1 although almost no time remains.
			event.getPlayer().sendMessage(ChatColor.RED + "You must wait " + (plugin.getConfig().getInt("channels." + plugin.getConfig().getString("default") + ".cooldown") - TimeUnit.MILLISECONDS.toSeconds(elapsed)) + " before using this channel again.");
			// A message stopped by the cooldown is cancelled, so nobody receives it.
			event.setCancelled(true);
			return;
		}
		
		// The original event is cancelled even when the message is allowed, so the server never
		// broadcasts it; all delivery happens in a task scheduled onto the main thread.
		event.setCancelled(true);
		if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".range") != null) { //This means to respect proximity channel.
			// Runs 5 ticks later; the task reads the event's player and message after this handler
			// has returned.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
			@Override
			public void run() {
				String input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");
				String user = event.getPlayer().getName();
				String display = event.getPlayer().getDisplayName();
				String channel = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-name");
				String msg = event.getMessage();
				Boolean useColors = true;
				// Colors are allowed unless a colors permission is configured and the sender lacks
				// it.
				if (plugin.getConfig().get("chat-colors-perm") != null){
					if (!event.getPlayer().hasPermission(plugin.getConfig().getString("chat-colors-perm"))){
						useColors = false;
					}
				}
				//Default force capitals: false
				Boolean useCapitals = false;
				if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".force-caps") != null){
					if (plugin.getConfig().getBoolean("channels." + plugin.getConfig().getString("default") + ".force-caps")){
						useCapitals = true;
					}
				}
				String finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, false);
				
				// The sender always sees their own formatted copy, whatever the range or read
				// permission, which is why the loop below skips them.
				event.getPlayer().sendMessage(finalMessage);
				
				for(Player sPlayer:Bukkit.getOnlinePlayers()) {
					// chatspies.yml is created empty if absent and is reread for each recipient; a
					// new or empty file gives an empty spy list.
					File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
					if (!file_chatspies.exists()) {
						try {
							file_chatspies.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);
					
					List<String> spyList = chatspies.getStringList("spies");
					
					//Checks permission of receiving player.
					if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".read-perm") == null || sPlayer.hasPermission(plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".read-perm"))) {
						// The world check must come first because Location.distance throws when
						// the two locations are in different worlds.
						if (event.getPlayer().getWorld().equals(sPlayer.getWorld())) {
							// Range is a whole number of blocks from getInt, e.g. range 30
							// includes a player 29.5 blocks away and excludes one at 30.2.
							if (event.getPlayer().getLocation().distance(sPlayer.getLocation()) <= plugin.getConfig().getInt("channels." + plugin.getConfig().getString("default") + ".range")) { //radius
								if (sPlayer != event.getPlayer()) { //Prevents double message to sender and receiver
									input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");
									finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, false);
									sPlayer.sendMessage(finalMessage);
								}
							}
						}
					}
					// The spy check is separate from the reader checks, so a spy who is also a
					// reader gets both copies, and a sender on the spy list also gets a spy copy.
					// Spy copies always allow colors and never force capitals.
					if (spyList.contains(sPlayer.getUniqueId().toString())) {
						input = plugin.getConfig().getString("spy.default-style");
						finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, true, false, false);
						sPlayer.sendMessage(finalMessage);
					}
				}
			}
			}, 5);
			// Returning here stops the unranged task below from also being scheduled.
			return;
		} 
		//No range set: send to every reader regardless of distance.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
			@Override
			public void run() {
				String input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");
				String user = event.getPlayer().getName();
				String display = event.getPlayer().getDisplayName();
				String channel = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-name");
				String msg = event.getMessage();
				Boolean useColors = true;
				if (plugin.getConfig().get("chat-colors-perm") != null){
					if (!event.getPlayer().hasPermission(plugin.getConfig().getString("chat-colors-perm"))){
						useColors = false;
					}
				}
				//Default force capitals: on true; leave empty or set true to select true; set false to select false;
				Boolean useCapitals = true;
				if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".force-caps") != null){
					if (!plugin.getConfig().getBoolean("channels." + plugin.getConfig().getString("default") + ".force-caps")){
						useCapitals = false;
					}
				}
				String finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, false);
				
				event.getPlayer().sendMessage(finalMessage);
				
				// Same delivery loop as the ranged branch, run one tick after the handler, but
				// with no world or distance check, so readers in any world receive the message.
				for(Player sPlayer:Bukkit.getOnlinePlayers()) {
					File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
					if (!file_chatspies.exists()) {
						try {
							file_chatspies.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);
					
					List<String> spyList = chatspies.getStringList("spies");

					//Checks permission of receiving player.
					if (plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".read-perm") == null || sPlayer.hasPermission(plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".read-perm"))) {
						if (sPlayer != event.getPlayer()) {
							input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");
							finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, false);
							sPlayer.sendMessage(finalMessage);
						}
					}
					if (spyList.contains(sPlayer.getUniqueId().toString())) {
						input = plugin.getConfig().getString("spy.default-style");
						finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, true, false, false);
						sPlayer.sendMessage(finalMessage);
					}
				}
			}
		}, 1L);
	}
}

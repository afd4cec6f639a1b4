/*
 * Takes over every chat message, cancels the normal broadcast and re-sends it through the channel
 * named by the config key default. It first checks the channel's send permission and its cooldown,
 * which cooldownManager stores per player and channel. It then schedules a main-thread task that
 * formats the text with plchUtils.replacePlaceholders. With a range set, the task delivers to
 * readers in the same world within that distance after 5 ticks; without one, it delivers to every
 * reader after 1 tick. Players listed in chatspies.yml, the list the spy command toggles, also get
 * a copy in the spy style.
 */
package bellaza.chat.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import bellaza.chat.ChatMain;

public class Listener_OnChat implements Listener {
	
	ChatMain plugin = null;
	
	public Listener_OnChat(ChatMain plugin){
		this.plugin = plugin;
	}
	
	/**
	 * LOWEST priority runs this before handlers at higher priorities, which then see the event
	 * already cancelled.
	 */
	@EventHandler (priority = EventPriority.LOWEST)
	public void ORPChatInDefaultChannel(final AsyncPlayerChatEvent event){
		
		System.out.println(event.getPlayer().getName() + " ran a chat event in the default channel: " + event.getMessage());
		
		// The send permission is checked only if the channel defines one; without the key, anyone
		// may send.
		if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".permission") != null){
			if(!event.getPlayer().hasPermission(plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".permission"))){
				event.getPlayer().sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
				event.setCancelled(true);
				return;
			}
		}
		
		// The time elapsed since the player's last message in the default channel, keyed as
		// "uuid/channel".
		long elapsed = System.currentTimeMillis() - plugin.cooldownManager.getCooldown(event.getPlayer().getUniqueId().toString() + "/" + plugin.getConfig().getString("default"));
		
		// With no cooldown key, elapsed becomes the current time in milliseconds and getInt
		// returns 0, so the check below cannot block the message.
		if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".cooldown") == null)
			elapsed = System.currentTimeMillis();
		
		if(plugin.getConfig().get("bypass-cooldowns-perm") != null){
			if(event.getPlayer().hasPermission(plugin.getConfig().getString("bypass-cooldowns-perm"))){
				elapsed = System.currentTimeMillis();
			}
		}
		
		// toSeconds truncates. For example, with a cooldown of 10 and 4500 ms elapsed, 4 < 10, so
		// the message is cancelled and {n} shows 10 - 4 = 6.
		if(TimeUnit.MILLISECONDS.toSeconds(elapsed) < plugin.getConfig().getInt("channels." + plugin.getConfig().getString("default") + ".cooldown")){
			event.getPlayer().sendMessage(plugin.colorize(plugin.getMessages().getString("cooldown").replace("{n}", 
					String.valueOf((plugin.getConfig().getInt("channels." + plugin.getConfig().getString("default") + ".cooldown") 
							- TimeUnit.MILLISECONDS.toSeconds(elapsed))))));
			event.setCancelled(true);
			return;
		} else {
			// The timestamp is stored only when a message passes, so blocked attempts do not
			// restart the cooldown.
			plugin.cooldownManager.setCooldown(event.getPlayer().getUniqueId(), 
					plugin.getConfig().getString("default"), System.currentTimeMillis());
		}
		
		// Cancelling stops the server's own broadcast; all delivery happens in the scheduled
		// tasks.
		event.setCancelled(true);
		
		if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".range") != null){
			// The task keeps the event and reads the player, name and message from it when it runs
			// on the main thread 5 ticks later.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){

				@Override
				public void run() {
					
					String input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");
					String user = event.getPlayer().getName();
					String display = event.getPlayer().getDisplayName();
					String channel = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-name");
					String msg = event.getMessage();
					
					// Colour codes are allowed unless chat-colors-perm is set and the sender lacks
					// it.
					Boolean useColors = true;
					
					if(plugin.getConfig().get("chat-colors-perm") != null){
						if(!event.getPlayer().hasPermission(plugin.getConfig().getString("chat-colors-perm"))){
							useColors = false;
						}
					}
					
					// In this range branch, force-caps counts as false when the key is missing;
					// the no-range branch below counts it as true.
					Boolean useCapitals = false;
					
					if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".force-caps") != null){
						if(plugin.getConfig().getBoolean("channels." + plugin.getConfig().getString("default") + ".force-caps")){
							useCapitals = true;
						}
					}
					
					Boolean disableColors = false;
					
					if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".disable-colors") != null){
						if(plugin.getConfig().getBoolean("channels." + plugin.getConfig().getString("default") + ".disable-colors")){
							disableColors = true;
						}
					}
					
					String finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
					
					// The sender always sees their own message, even without the channel's
					// read-perm and whatever their distance.
					event.getPlayer().sendMessage(finalMessage);
					
					for(Player sPlayer : Bukkit.getOnlinePlayers()){
						
						// The spy file is created if missing and reloaded for every online player
						// on each message, so the latest saved toggles are always used.
						File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
						
						if(!file_chatspies.exists()){
							try {
								file_chatspies.createNewFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						
						FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);
						
						List<String> spyList = chatspies.getStringList("spies");
						
						// A recipient needs read-perm only when the channel sets one.
						if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".read-perm") == null || sPlayer.hasPermission(plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".read-perm"))){

							// The world check comes first because Location.distance throws for
							// locations in different worlds. For example, with a range of 50, a
							// player 49.5 blocks away receives the message.
							if(event.getPlayer().getWorld().equals(sPlayer.getWorld()) 
									&& event.getPlayer().getLocation().distance(sPlayer.getLocation()) <= 
									plugin.getConfig().getInt("channels." + plugin.getConfig().getString("default") + ".range")){

								// The sender already got their own message above
								if(sPlayer != event.getPlayer()){

									// The text is rebuilt for each recipient with the same
									// arguments, so it matches the sender's copy.
									input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");

									finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);

									sPlayer.sendMessage(finalMessage);

								}

							}
						}
						
						// The spy copy uses spy.default-style with colours forced on and capitals
						// off, and ignores range and read-perm. A spy who is also a reader gets
						// both copies, and the sender gets a spy copy too if listed.
						if(spyList.contains(sPlayer.getUniqueId().toString())){
							
							input = plugin.getConfig().getString("spy.default-style");
							
							finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, true, false, disableColors);
							
							sPlayer.sendMessage(finalMessage);
						}
					}

				}}, 5);
		} else {
			// With no range, every online player who passes the read-perm check gets the message,
			// after 1 tick.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){

				@Override
				public void run() {
					
					String input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");
					String user = event.getPlayer().getName();
					String display = event.getPlayer().getDisplayName();
					String channel = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-name");
					String msg = event.getMessage();
					
					Boolean useColors = true;
					
					if(plugin.getConfig().get("chat-colors-perm") != null){
						if(!event.getPlayer().hasPermission(plugin.getConfig().getString("chat-colors-perm"))){
							useColors = false;
						}
					}
					
					// Here force-caps counts as true unless the key exists and is false.
					Boolean useCapitals = true;
					
					if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".force-caps") != null){
						if(!plugin.getConfig().getBoolean("channels." + plugin.getConfig().getString("default") + ".force-caps")){
							useCapitals = false;
						}
					}
					
					Boolean disableColors = false;
					
					if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".disable-colors") != null){
						if(plugin.getConfig().getBoolean("channels." + plugin.getConfig().getString("default") + ".disable-colors")){
							disableColors = true;
						}
					}
					
					String finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
					
					event.getPlayer().sendMessage(finalMessage);
					
					for(Player sPlayer : Bukkit.getOnlinePlayers()){
						
						File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
						
						if(!file_chatspies.exists()){
							try {
								file_chatspies.createNewFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						
						FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);
						
						List<String> spyList = chatspies.getStringList("spies");
						
						// This is the same read-perm rule as the range branch, without any
						// distance or world check.
						if(plugin.getConfig().get("channels." + plugin.getConfig().getString("default") + ".read-perm") == null || sPlayer.hasPermission(plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".read-perm"))){

							// The sender already got their own message above
							if(sPlayer != event.getPlayer()){

								input = plugin.getConfig().getString("channels." + plugin.getConfig().getString("default") + ".display-style");

								finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);

								sPlayer.sendMessage(finalMessage);

							}

						}
						
						// Spies get the same spy-style copy as in the range branch, whatever their
						// read permission.
						if(spyList.contains(sPlayer.getUniqueId().toString())){
							
							input = plugin.getConfig().getString("spy.default-style");
							
							finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, true, false, disableColors);
							
							sPlayer.sendMessage(finalMessage);
						}
					}

				}}, 1);
		}
	}
	
}

/*
 * Runs one registered chat command, either a plain channel or a language channel, as chosen by
 * isLanguageCommand at construction. For a player, execute first checks the channel permission and
 * the per-channel cooldown kept in the plugin's cooldownManager. It then joins the arguments into
 * a message, formats it through the plugin's PlaceholderUtils and sends it to the sender. After
 * that it sends it to other online players, filtered by read permission and, when a range is set,
 * by world and distance. Language commands also require the language to be listed for the sender
 * in langdata.yml, and they pick a known or unknown template per recipient. In ranged channels,
 * chatspies.yml adds spy copies.
 */
package bellaza.chat.cmds;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import bellaza.chat.ChatMain;

public class CommandRegister extends BukkitCommand { //Command for a chat channel or a language channel.
    
    ChatMain plugin;
    public String name;
    /**
     * True sends execute into the language branch, which expects a language name as the first
     * argument.
     */
    public Boolean isLanguageCommand;
    /**
     * Channel key a language command uses; null makes execute use the lang-default channel
     * instead.
     */
    public String langAlias;
    
    public CommandRegister(final ChatMain plugin, final String name, final List<String> aliases, final Boolean isLanguageCommand, final String langAlias) {
        super(name);
        this.name = name;
        this.plugin = plugin;
        // The description comes from messages.yml, so every channel command shares the same
        // chat-channel-desc text.
        this.description = plugin.getMessages().getString("chat-channel-desc");
        this.setAliases(aliases);
        this.isLanguageCommand = isLanguageCommand;
        this.langAlias = langAlias;
    }
    
    @Override
    public boolean execute(final CommandSender s, final String slabel, final String[] args) {
        // Console and command blocks only get the use-as-player message, because location, UUID
        // and permissions below come from a Player.
        if (!(s instanceof Player)) {
            s.sendMessage(plugin.colorize(plugin.getMessages().getString("use-as-player")));
            return true;
        }
        final Player player = (Player) s;
        
        if (!isLanguageCommand) { //Not a language command.
            if (args.length == 0) { //Check for args first.
                // slabel is the name as typed, so help shows the alias the player actually used.
                player.sendMessage(plugin.colorize(plugin.getMessages().getString("channel-help").replace("{label}", slabel)));
                return true;
            }
            // Config lookups use the registered name rather than slabel, so every alias reaches
            // the same channel settings.
            final String label = name;
            
            // The channel permission is checked only when one is configured; otherwise any player
            // may speak here.
            if (plugin.getConfig().get("channels." + label + ".permission") != null) { //Do they have permission to use this chat channel?
                if (!player.hasPermission(plugin.getConfig().getString("channels." + label + ".permission"))) {
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
                    return true;
                }
            }
            
            // Milliseconds elapsed since the player's last use of this channel.
            long elapsed = System.currentTimeMillis() - plugin.cooldownManager.getCooldown(player.getUniqueId().toString() + "/" + label);
            /*Is there a cooldown for this channel?*/
            if (plugin.getConfig().get("channels." + label + ".cooldown") == null) elapsed = System.currentTimeMillis();
            /*Can they bypass cooldowns?*/
            if (plugin.getConfig().get("bypass-cooldowns-perm") != null) if (player.hasPermission(plugin.getConfig().getString("bypass-cooldowns-perm"))) elapsed = System.currentTimeMillis();
    
            // Both overrides set elapsed to the current epoch millis, which in seconds exceeds any
            // realistic cooldown, and a missing cooldown key reads as 0 through getInt. Example:
            // cooldown 5 with the last use 3200 ms ago gives toSeconds 3, which is below 5, so the
            // else branch runs.
            if (TimeUnit.MILLISECONDS.toSeconds(elapsed) >= plugin.getConfig().getInt("channels." + label + ".cooldown")) {
                // The new use time is stored before any message is sent.
                plugin.cooldownManager.setCooldown(player.getUniqueId(), label, System.currentTimeMillis());
                String input = plugin.getConfig().getString("channels." + label + ".display-style");
                final String user = player.getName();
                final String display = player.getDisplayName();
                final String channel = plugin.getConfig().getString("channels." + label + ".display-name");
                String msg = "";
                // Each argument gets a trailing space: args hi and all become "hi all ".
                for (final String arg : args) msg += arg + " "; //Generates the message by combining all of the args.
                // replaceLast is applied with a single space and an empty string to the joined
                // text.
                msg = plugin.plchUtils.replaceLast(msg, " ", "");
                Boolean useColors = true;
                // Colors stay on unless chat-colors-perm is configured and the player lacks it.
                if (plugin.getConfig().get("chat-colors-perm") != null) if (!player.hasPermission(plugin.getConfig().getString("chat-colors-perm"))) useColors = false;
                Boolean useCapitals = false;
                // Capitals are forced only when force-caps is present and true for this channel.
                if (plugin.getConfig().get("channels." + label + ".force-caps") != null) if (plugin.getConfig().getBoolean("channels." + label + ".force-caps")) useCapitals = true;
                Boolean disableColors = false;
                if (plugin.getConfig().get("channels." + label + ".disable-colors") != null) if (plugin.getConfig().getBoolean("channels." + label + ".disable-colors")) disableColors = true;
                // The sender's copy is built once here; the loops below skip the sender, so the
                // sender sees the message exactly once from this send.
                String finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                player.sendMessage(finalMessage);
                // With a range set, recipients must share the sender's world and be within range
                // blocks, plus hold read-perm when one is configured.
                if (plugin.getConfig().get("channels." + label + ".range") != null) { //The chat channel has a range limit.
                    for (final Player sPlayer : Bukkit.getOnlinePlayers()) {
    
                        /* Load the chat spies list */
                        File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
                        // The spy file is created empty if absent and re-read for each online
                        // player in this loop; an empty file yields an empty spy list.
                        if (!file_chatspies.exists()) {
                            try { file_chatspies.createNewFile();
                            } catch (final IOException e) { e.printStackTrace(); }
                        }
                        FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);
                        List<String> spyList = chatspies.getStringList("spies");
    
                        if (plugin.getConfig().get("channels." + label + ".read-perm") != null) {
                            // The world check comes before distance because Location.distance
                            // throws for locations in different worlds, and && stops before
                            // reaching it. Range 30 reaches a player 29.5 blocks away.
                            if ((sPlayer.hasPermission(plugin.getConfig().getString("channels." + label + ".read-perm")) && player.getWorld().equals(sPlayer.getWorld())) && player.getLocation().distance(sPlayer.getLocation()) <= plugin.getConfig().getInt("channels." + label + ".range")) {
                                if (sPlayer != player) {
                                    // Rebuilt from the same template and flags, so it matches the
                                    // sender's copy.
                                    input = plugin.getConfig().getString("channels." + label + ".display-style");
                                    finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                    sPlayer.sendMessage(finalMessage);
                                }
                            }
                        } else {
                            if (player.getWorld().equals(sPlayer.getWorld()) && player.getLocation().distance(sPlayer.getLocation()) <= plugin.getConfig().getInt("channels." + label + ".range")) {
                                if (sPlayer != player) {
                                    sPlayer.sendMessage(finalMessage);
                                }
                            }
                        }
                        // The spy copy is outside the world and range checks, so every listed spy
                        // online gets it, the sender included, with colors forced on and capitals
                        // off.
                        if (spyList.contains(sPlayer.getUniqueId().toString())) {
                            input = plugin.getConfig().getString("spy.default-style");
                            String spyMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, true, false, disableColors);
                            sPlayer.sendMessage(spyMessage);
                        }
                    }
                } else { //No range limit.
                    // This unranged loop sends no spy copies.
                    for (final Player sPlayer : Bukkit.getOnlinePlayers()) {
                        // Without a range, the only filter is the channel's read-perm; a channel
                        // without one reaches every player online.
                        if (plugin.getConfig().get("channels." + label + ".read-perm") == null || sPlayer.hasPermission(plugin.getConfig().getString("channels." + label + ".read-perm"))) {
                            if (sPlayer != player) {
                                sPlayer.sendMessage(finalMessage);
                            }
                        }
                    }
                }
                return true;
            } else {
                // The message shows the remaining whole seconds: cooldown 5 with 3 seconds elapsed
                // shows 2.
                player.sendMessage(plugin.colorize(plugin.getMessages().getString("cooldown").replace("{n}", ((plugin.getConfig().getInt("channels." + label + ".cooldown") - TimeUnit.MILLISECONDS.toSeconds(elapsed)) + ""))));
                return true;
            }
        } else { //Lang-common command register
            // At least two arguments are needed, a language and one word, so "/lang elvish" alone
            // only shows help.
            if (args.length <= 1) { //Check for args first.
                player.sendMessage(plugin.colorize(plugin.getMessages().getString("lang-help").replace("{label}", slabel)));
                return true;
            }
            String label = null;
            // Extra-channel commands carry their channel in langAlias, while the plain language
            // command uses lang-default.
            if (this.langAlias != null) label = langAlias; else label = plugin.getConfig().getString("lang-default");
            if (plugin.getConfig().get("channels." + label + ".permission") != null) { //Do they have permission to use this chat channel?
                if (!player.hasPermission(plugin.getConfig().getString("channels." + label + ".permission"))) {
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
                    return true;
                }
            }
            /*Can they use languages?*/
            if (!player.hasPermission(plugin.getConfig().getString("use-langs-perm"))) {
                player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
                return true;
            }
            
            /*Do they have access to this language?*/
            File file_langdata = new File(plugin.getDataFolder(), "langdata.yml");
            if (!file_langdata.exists()) {
                try { file_langdata.createNewFile();
                } catch (final IOException e) { e.printStackTrace(); }
            }
            FileConfiguration langdata = YamlConfiguration.loadConfiguration(file_langdata);
            // The language is normalised to one capital followed by lowercase, so eLVISH becomes
            // Elvish before it is matched against the list, which is case-sensitive.
            final String autoCapLang = args[0].substring(0, 1).toUpperCase() + args[0].substring(1).toLowerCase();
            // The language access check happens before the cooldown, so a refused attempt doesn't
            // reset the player's cooldown.
            if (!langdata.getStringList(player.getUniqueId().toString()).contains(autoCapLang)) {
                player.sendMessage(ChatColor.RED + "You don't have access to use " + autoCapLang + ".");
                return true;
            }
            
            // Same cooldown rule as the plain channel branch, keyed on the resolved channel label.
            long elapsed = System.currentTimeMillis() - plugin.cooldownManager.getCooldown(player.getUniqueId().toString() + "/" + label);
            /*Is there a cooldown for this channel?*/
            if (plugin.getConfig().get("channels." + label + ".cooldown") == null) elapsed = System.currentTimeMillis();
            /*Can they bypass cooldowns?*/
            if (plugin.getConfig().get("bypass-cooldowns-perm") != null) if (player.hasPermission(plugin.getConfig().getString("bypass-cooldowns-perm"))) elapsed = System.currentTimeMillis();
            
            if (TimeUnit.MILLISECONDS.toSeconds(elapsed) >= plugin.getConfig().getInt("channels." + label + ".cooldown")) {
                // The use time is recorded before any recipient is checked.
                plugin.cooldownManager.setCooldown(player.getUniqueId(), label, System.currentTimeMillis());
                String input;
                final String user = player.getName();
                final String display = player.getDisplayName();
                final String channel = plugin.getConfig().getString("channels." + label + ".display-name");
                String msg = "";
                int count = 0;
                // The first argument is the language, so "/lang elvish hello there" yields the
                // text "hello there ".
                for (final String arg : args) {
                    if (count != 0) {
                        msg += arg + " "; //Generates the message by combining all of the args after the language.
                    }
                    count++;
                }
                msg = plugin.plchUtils.replaceLast(msg, " ", "");
                Boolean useColors = true;
                if (plugin.getConfig().get("chat-colors-perm") != null) if (!player.hasPermission(plugin.getConfig().getString("chat-colors-perm"))) useColors = false;
                Boolean useCapitals = false;
                if (plugin.getConfig().get("channels." + label + ".force-caps") != null) if (plugin.getConfig().getBoolean("channels." + label + ".force-caps")) useCapitals = true;
                Boolean disableColors = false;
                if (plugin.getConfig().get("channels." + label + ".disable-colors") != null) if (plugin.getConfig().getBoolean("channels." + label + ".disable-colors")) disableColors = true;
                // The sender always sees the known template with the language name substituted.
                input = plugin.getConfig().getString("channels." + label + ".lang-replacement.known");
                input = input.replace("{language$language}", autoCapLang);
                String finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                player.sendMessage(finalMessage);
                if (plugin.getConfig().get("channels." + label + ".range") != null) { //The chat channel has a range limit.
                    for (final Player sPlayer : Bukkit.getOnlinePlayers()) {
    
                        /* Load the chat spies list */
                        File file_chatspies = new File(plugin.getDataFolder(), "chatspies.yml");
                        if (!file_chatspies.exists()) {
                            try { file_chatspies.createNewFile();
                            } catch (final IOException e) { e.printStackTrace(); }
                        }
                        FileConfiguration chatspies = YamlConfiguration.loadConfiguration(file_chatspies);
                        List<String> spyList = chatspies.getStringList("spies");
    
                        // With a read-perm set, a recipient must hold it, share the world and be
                        // in range.
                        if (plugin.getConfig().get("channels." + label + ".read-perm") != null) {
                            if ((sPlayer.hasPermission(plugin.getConfig().getString("channels." + label + ".read-perm")) && player.getWorld().equals(sPlayer.getWorld())) && player.getLocation().distance(sPlayer.getLocation()) <= plugin.getConfig().getInt("channels." + label + ".range")) {
                                if (sPlayer != player) {
                                    // Recipients who have the language in langdata.yml or hold
                                    // bypass-langs-perm get the known template; everyone else gets
                                    // the unknown template, still with the language name filled
                                    // in.
                                    if (langdata.getStringList(sPlayer.getUniqueId().toString()).contains(autoCapLang) || sPlayer.hasPermission(plugin.getConfig().getString("bypass-langs-perm"))) {
                                        input = plugin.getConfig().getString("channels." + label + ".lang-replacement.known");
                                        input = input.replace("{language$language}", autoCapLang);
                                        finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                        sPlayer.sendMessage(finalMessage);
                                    } else {
                                        input = plugin.getConfig().getString("channels." + label + ".lang-replacement.unknown");
                                        input = input.replace("{language$language}", autoCapLang);
                                        finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                        sPlayer.sendMessage(finalMessage);
                                    }
                                }
                            }
                            // Here spy copies are sent only when the channel has a read-perm, and
                            // regardless of distance or world.
                            if (spyList.contains(sPlayer.getUniqueId().toString())) {
                                input = plugin.getConfig().getString("spy.default-style");
                                finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, true, false, disableColors);
                                sPlayer.sendMessage(finalMessage);
                            }
                        } else {
                            // Without a read-perm, world and range alone decide who hears the
                            // message.
                            if (player.getWorld().equals(sPlayer.getWorld()) && player.getLocation().distance(sPlayer.getLocation()) <= plugin.getConfig().getInt("channels." + label + ".range")) {
                                if (sPlayer != player) {
                                    if (langdata.getStringList(sPlayer.getUniqueId().toString()).contains(autoCapLang) || sPlayer.hasPermission(plugin.getConfig().getString("bypass-langs-perm"))) {
                                        input = plugin.getConfig().getString("channels." + label + ".lang-replacement.known");
                                        input = input.replace("{language$language}", autoCapLang);
                                        finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                        sPlayer.sendMessage(finalMessage);
                                    } else {
                                        input = plugin.getConfig().getString("channels." + label + ".lang-replacement.unknown");
                                        input = input.replace("{language$language}", autoCapLang);
                                        finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                        sPlayer.sendMessage(finalMessage);
                                    }
                                }
                            }
                        }
                    }
                } else { //No range limit.
                    // Language choice still applies per recipient in this unranged loop, but no
                    // spy copies are sent.
                    for (final Player sPlayer : Bukkit.getOnlinePlayers()) {
                        // Without a range, read-perm is the only delivery filter; a channel
                        // without one reaches every player online.
                        if (plugin.getConfig().get("channels." + label + ".read-perm") == null || sPlayer.hasPermission(plugin.getConfig().getString("channels." + label + ".read-perm"))) {
                            if (sPlayer != player) {
                                if (langdata.getStringList(sPlayer.getUniqueId().toString()).contains(autoCapLang) || sPlayer.hasPermission(plugin.getConfig().getString("bypass-langs-perm"))) {
                                    input = plugin.getConfig().getString("channels." + label + ".lang-replacement.known");
                                    input = input.replace("{language$language}", autoCapLang);
                                    finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                    sPlayer.sendMessage(finalMessage);
                                } else {
                                    input = plugin.getConfig().getString("channels." + label + ".lang-replacement.unknown");
                                    input = input.replace("{language$language}", autoCapLang);
                                    finalMessage = plugin.plchUtils.replacePlaceholders(input, user, display, msg, channel, useColors, useCapitals, disableColors);
                                    sPlayer.sendMessage(finalMessage);
                                }
                            }
                        }
                    }
                }
                return true;
            } else {
                // Same remaining-seconds message as the plain channel branch, based on the
                // resolved label's cooldown.
                player.sendMessage(plugin.colorize(plugin.getMessages().getString("cooldown").replace("{n}", ((plugin.getConfig().getInt("channels." + label + ".cooldown") - TimeUnit.MILLISECONDS.toSeconds(elapsed)) + ""))));
                return true;
            }
        }
    }
}

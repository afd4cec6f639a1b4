/*
 * Bootstraps the chat plugin when the server enables it. It writes out the default config and
 * messages.yml, loads the messages, and records whether PlaceholderAPI and EmojiChat are loaded.
 * It registers the chat listener and the orpchat executor, then reads the server's command map by
 * reflection. Into that map it registers one CommandRegister per configured channel and, when
 * use-languages is on, a language command, a prefixed command per extra channel and four
 * LanguageRegister commands. Each CommandRegister it registers is also appended to the api list,
 * and those commands call back into the shared cooldownManager, messages and colorize.
 */
package bellaza.chat;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import bellaza.chat.api.ORPChatAPI;
import bellaza.chat.cmds.CommandRegister;
import bellaza.chat.cmds.Command_ORPChat;
import bellaza.chat.cmds.LanguageRegister;
import bellaza.chat.listeners.Listener_OnChat;
import bellaza.chat.utils.CooldownManager;
import bellaza.chat.utils.PlaceholderUtils;

public class ChatMain extends JavaPlugin implements Listener {
    
    public PlaceholderUtils plchUtils;
    /**
     * Stays false unless onEnable finds a plugin named EmojiChat already loaded when this plugin
     * enables.
     */
    public boolean emojiChat = false;
    /**
     * Stays false unless onEnable finds a plugin named PlaceholderAPI already loaded at enable
     * time.
     */
    public boolean papi = false;
    /**
     * A single instance shared by every CommandRegister, which reads and stores per-player,
     * per-channel last-use times through it.
     */
    public final CooldownManager cooldownManager = new CooldownManager();
    /**
     * Starts empty; onEnable appends channel commands first, then the language command, then one
     * per extra channel, in that order.
     */
    public ORPChatAPI api = new ORPChatAPI(new ArrayList<>());
    
    /**
     * Null until onEnable loads it from the data-folder copy of messages.yml.
     */
    public FileConfiguration messages;

    
    public void onEnable() {
        saveDefaultConfig();
        // With replace set to false an existing messages.yml is kept, so edits made in the data
        // folder survive restarts.
        saveResource("messages.yml", false);
        File file_messages = new File(getDataFolder(), "messages.yml");
        messages = YamlConfiguration.loadConfiguration(file_messages);
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            System.out.println("PlaceholderAPI Found. Hooking into it."); 
            papi = true;
        }
        if (Bukkit.getPluginManager().getPlugin("EmojiChat") != null) {
            System.out.println("EmojiChat Found. Hooking into it."); 
            emojiChat = true;
        }
        this.plchUtils = new PlaceholderUtils(this);
        getServer().getPluginManager().registerEvents(new Listener_OnChat(this), this);
        getCommand("orpchat").setExecutor(new Command_ORPChat(this));
        ArrayList<String> channelList = new ArrayList<String>();
        // Channel names are the top-level keys under channels, lowercased before they are used as
        // command names and config paths.
        for (String key : getConfig().getConfigurationSection("channels").getKeys(false)) channelList.add(key.toLowerCase());
        Field commandMapField = null;
        // The command map is read from a declared field named commandMap on the running server's
        // class; if that field or its value can't be read, onEnable returns and no channel or
        // language command is registered.
        try { commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap"); } catch (NoSuchFieldException | SecurityException e) {e.printStackTrace();return;}
        commandMapField.setAccessible(true);
        CommandMap commandMap = null;
        try { commandMap = (CommandMap) commandMapField.get(getServer()); } catch (IllegalArgumentException | IllegalAccessException e) {e.printStackTrace();return;}
        System.out.println("Attempting to register chat channels (try restarting if it doesn't work).");
        if (channelList.isEmpty()) System.out.println("The channel list is empty.");
        for (String channel : channelList) {
            System.out.println("Checking " + channel + ". . .");
            // A channel is skipped only when it equals the configured default and
            // default-can-be-used-as-command is false; with default global and the flag false,
            // every channel except global is registered.
            if (!channel.equalsIgnoreCase(getConfig().getString("default")) || getConfig().getBoolean("default-can-be-used-as-command")) {
                System.out.println("Registering channel: " + channel + " ; written as : " + getConfig().getString("channels." + channel + ".display-name"));
                List<String> aliases = getConfig().getStringList("channels." + channel + ".aliases");
                CommandRegister channelRegister = new CommandRegister(this, channel, aliases, false, null);
                // The first argument is the fallback prefix, so each channel is also reachable in
                // the namespaced form channel:channel.
                commandMap.register(channel, channelRegister); //Register the channel commands
                api.channelCommands.add(channelRegister); //Register it with the API
            }
        }
        if (getConfig().getBoolean("use-languages")) {
            /* Add language command */
            List<String> aliases = getConfig().getStringList("language-command.aliases");
            // Passing true with a null langAlias makes execute fall back to the lang-default
            // channel for this command.
            CommandRegister langRegister = new CommandRegister(this, getConfig().getString("language-command.label"), aliases, true, null);
            commandMap.register(getConfig().getString("language-command.label"), langRegister); //Register the language command
            api.channelCommands.add(langRegister); //Register it with the API
            /* Nested alternative channel commands */
            for (String alt : getConfig().getStringList("extra-channels")) {
                ArrayList<String> altAliases = new ArrayList<>();
                altAliases.add(getConfig().getString("language-command.label")+alt);
                for (String channelAlias : getConfig().getStringList("channels." + alt + ".aliases")) {
                    altAliases.add(getConfig().getString("language-command.label")+channelAlias);
                    for (String langAliasName : getConfig().getStringList("language-command.aliases")) {
                        altAliases.add(langAliasName+channelAlias);
                    }
                }
                for (String langAliasName : getConfig().getStringList("language-command.aliases")) altAliases.add(langAliasName+alt);
                CommandRegister altRegister = new CommandRegister(this, getConfig().getString("language-command.label")+alt, altAliases, true, alt);
                commandMap.register(getConfig().getString("language-command.label")+alt, altRegister); //Register the extra channels
                api.channelCommands.add(altRegister); //Register it with the API
            }
            // These four admin commands exist only when use-languages is on, since they sit inside
            // that block.
            commandMap.register("addlang", new LanguageRegister(this, "addlang", Arrays.asList("addlanguage"), "Add a language to an online user."));
            commandMap.register("addlanguuid", new LanguageRegister(this, "addlanguuid", Arrays.asList("addlanguageuuid"), "Add a language directly to any UUID. (can be offline)"));
            commandMap.register("removelang", new LanguageRegister(this, "removelang", Arrays.asList("removelanguage"), "Remove a language from an online user."));
            commandMap.register("removelanguuid", new LanguageRegister(this, "removelanguuid", Arrays.asList("removelanguageuuid"), "Remove a language from an online user."));
        }
        // Reached only when both reflection steps succeeded, because each failure returns early.
        commandMapField.setAccessible(false);
    }

    public FileConfiguration getMessages() { return this.messages; }
    
    /**
     * Turns ampersand color codes into the section-sign codes chat uses, so &c becomes red text.
     */
    public String colorize(String input) { return ChatColor.translateAlternateColorCodes('&', input); }

}

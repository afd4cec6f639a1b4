// The stand-in Minecraft server (a host program: not served, not rebuilt). It loads plugins, keeps
// commands, listeners, scheduled tasks and online players, and runs chat and commands through them.
package standin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Host implements Server, PluginManager, BukkitScheduler {
    private record HostWorld(String getName) implements World {
    }

    private record Handler(int priority, Listener listener, Method method) {
    }

    private record Task(long due, Runnable task) {
    }

    private final File root;
    /** Plugins reach this map by reflection, under this field name, as on a real server. */
    private final CommandMap commandMap = new SimpleCommandMap();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int taskIds;
    public final List<HostPlayer> players = new ArrayList<>();
    public final HostSender console = new HostSender("console", null);

    /** Plugin data folders go under root/plugins. */
    public Host(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public <T extends JavaPlugin> T enable(T plugin, String name) {
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugins.put(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Loads and enables the plugin that the classpath's plugin.yml names, with its commands. */
    public JavaPlugin load() throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        String name = description.getString("name");
        ConfigurationSection commands = description.getConfigurationSection("commands");
        if (commands != null) for (String label : commands.getKeys(false)) {
            PluginCommand command = new PluginCommand(label);
            command.setAliases(description.getStringList("commands." + label + ".aliases"));
            commandMap.register(name, command);
        }
        return enable(plugin, name);
    }

    public HostPlayer join(String name, String world, double x, double y, double z, String... permissions) {
        Location location = new Location(worlds.computeIfAbsent(world, HostWorld::new), x, y, z);
        HostPlayer player = new HostPlayer(name, location, new HashSet<>(Arrays.asList(permissions)));
        players.add(player);
        return player;
    }

    /** Runs "/label args" for the sender; false when no command answers to the label. */
    public boolean command(CommandSender sender, String line) { return commandMap.dispatch(sender, line.substring(1)); }

    /** A player chats: the listeners see the event, and a message that none cancelled is broadcast. */
    public void chat(Player player, String message) throws Exception {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        // Every handler runs even after a listener cancels the event, unlike Bukkit, which skips
        // handlers marked ignoreCancelled on a cancelled event.
        for (Handler handler : handlers) if (handler.method().getParameterTypes()[0].isInstance(event)) handler.method().invoke(handler.listener(), event);
        // The broadcast uses the original text and reaches every online player, unlike Bukkit,
        // which uses the event's format, message and recipients, so listener edits to those have
        // no effect here.
        if (!event.isCancelled()) for (HostPlayer receiver : players) receiver.sendMessage("<" + player.getDisplayName() + "> " + message);
    }

    /** Lets the given number of ticks pass, running each task once it is due. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            for (Task task : new ArrayList<>(tasks)) if (task.due() <= tick) {
                tasks.remove(task);
                task.task().run();
            }
        }
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(delay, 1), task));
        return ++taskIds;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, unlike Bukkit, which also registers a listener's
        // private handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(annotation.priority().ordinal(), listener, method));
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public List<HostPlayer> getOnlinePlayers() { return players; }

    @Override
    public Player getPlayer(String name) {
        // Only a case-insensitive exact name matches here, unlike Bukkit's getPlayer, which also
        // falls back to matching a name prefix.
        for (HostPlayer player : players) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }
}

// Part of the stand-in Minecraft server (not served, not rebuilt): an online player with an offline-mode UUID.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class HostPlayer extends HostSender implements Player {
    private final UUID uuid;
    private final Location location;

    public HostPlayer(String name, Location location, Set<String> permissions) {
        super(name, permissions);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getDisplayName() { return getName(); }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public World getWorld() { return location.getWorld(); }

    /**
     * This gives the player's own Location object, unlike Bukkit, which hands out a copy, so
     * changing it moves the player.
     */
    @Override
    public Location getLocation() { return location; }
}

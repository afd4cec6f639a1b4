// Part of the stand-in Minecraft server (not served, not rebuilt): a sender that keeps what it is sent.
package standin;

import java.util.ArrayList;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class HostSender implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    /** Every message sent to this sender, in order, exactly as sent. */
    public final ArrayList<String> received = new ArrayList<>();

    /** A null permission set holds every permission, as the console does. */
    public HostSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    @Override
    public void sendMessage(String message) { received.add(message); }

    @Override
    public boolean hasPermission(String name) {
        if (name == null) throw new IllegalArgumentException("Permission name cannot be null");
        return permissions == null || permissions.contains(name);
    }

    @Override
    public String getName() { return name; }
}

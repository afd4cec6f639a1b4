// The stand-in server's console (part of the stand-in host, not a real server). It loads the hook plugins
// named as arguments (PlaceholderAPI, EmojiChat), then the plugin from plugin.yml, and reads lines:
//   join <name> <world> <x> <y> <z> [permission ...]    a player comes online
//   <name>: <text>                                     that player chats, or runs a command if text starts with /
//   console: /<command>                                the console runs a command
// After each line one second (20 ticks) passes, and every message sent is printed after its receiver's name.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.github.radbuilder.emojichat.EmojiChat;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

public class Console {
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Host host = new Host(new File("."));
        for (String hook : args) host.enable(hook.equals("EmojiChat") ? new EmojiChat() : new PlaceholderAPIPlugin(), hook);
        host.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                run(host, line, out);
                host.advance(20);
            } catch (Exception e) {
                out.println("Error: " + (e.getCause() != null ? e.getCause() : e));
            }
            List<HostSender> receivers = new ArrayList<>(host.players);
            receivers.add(0, host.console);
            for (HostSender receiver : receivers) {
                for (String message : receiver.received) out.println("[" + receiver.getName() + "] " + message);
                receiver.received.clear();
            }
        }
    }

    private static void run(Host host, String line, PrintStream out) throws Exception {
        String[] words = line.trim().split(" +");
        int colon = line.indexOf(": ");
        if (words[0].equals("join") && words.length >= 6) {
            HostPlayer player = host.join(words[1], words[2], Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    Double.parseDouble(words[5]), Arrays.copyOfRange(words, 6, words.length));
            out.println(player.getName() + " joined, UUID " + player.getUniqueId());
        } else if (colon > 0) {
            String name = line.substring(0, colon).trim(), text = line.substring(colon + 2).trim();
            HostSender sender = name.equals("console") ? host.console : (HostSender) host.getPlayer(name);
            if (sender == null) out.println("Unknown player: " + name);
            else if (text.startsWith("/")) {
                if (!host.command(sender, text)) out.println("Unknown command: " + text);
            } else if (sender instanceof HostPlayer player) host.chat(player, text);
            else out.println("The console can only run commands.");
        } else if (!line.isBlank()) out.println("Unknown line: " + line);
    }
}

/*
 * Drives ChatMain end to end through a Host rooted in a temporary directory, checking the exact
 * lines each player or the console receives. Each test builds a fresh host and may rewrite shipped
 * resources in plugins/ORPChat by literal string replacement. It then loads the plugin, joins four
 * players at fixed positions, and chats or dispatches commands. Edits to config.yml and
 * messages.yml must be written before start() so the plugin reads them when enabled. Results are
 * compared only after the host's clock advances, because chat is expected to arrive from scheduled
 * tasks.
 */
package bellaza.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellaza.chat.utils.PlaceholderUtils;
import io.github.radbuilder.emojichat.EmojiChat;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import standin.Host;
import standin.HostPlayer;
import standin.HostSender;

/** Runs the plugin in the stand-in host, enabled from plugin.yml, as players and the console use it. */
class ChatMainTest {
    /**
     * Bob, Carol and Dave join with just these three read permissions. Alice also gets
     * orpchat.languages and orpchat.spy, so only she can use language chat and spy mode.
     */
    static final String[] READ = {"orpchat.read.local", "orpchat.read.shout", "orpchat.read.ooc"};
    /**
     * Expected strings keep the § colour prefix exactly as sent, so every comparison is against
     * raw text.
     */
    static final String NO_PERM = "§cYou do not have permission to do that.";

    /**
     * JUnit makes a new directory for each test, so data files never carry over between tests.
     */
    @TempDir
    File dir;
    Host host;
    HostSender console;
    ChatMain plugin;
    /**
     * Set by start(); these stay null in any test that never calls it.
     */
    HostPlayer alice, bob, carol, dave;

    @BeforeEach
    void createHost() {
        // The plugin's data folder is plugins/ORPChat under dir, which is the path data() builds.
        host = new Host(dir);
        console = host.console;
    }

    File data(String name) { return new File(dir, "plugins/ORPChat/" + name); }

    /** Puts the shipped resource into the data folder, with each pair of strings replaced. */
    void write(String name, String... edits) throws Exception {
        // getResourceAsStream returns null for a missing resource, so a misspelt name fails here
        // with a NullPointerException.
        String text = new String(getClass().getResourceAsStream("/" + name).readAllBytes(), StandardCharsets.UTF_8);
        // Edits are read as (old, new) pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. String.replace changes every occurrence, and an old text
        // that is absent changes nothing without any error. For example, ("    range: 30\n", "
        // range: 30\n    cooldown: 30\n") adds a line after each such range line.
        for (int i = 0; i < edits.length; i += 2) text = text.replace(edits[i], edits[i + 1]);
        // The data folder may not exist yet when a test writes before the plugin has loaded.
        data(name).getParentFile().mkdirs();
        Files.writeString(data(name).toPath(), text);
    }

    /** Enables the plugin, with config.yml edited when edits are given, and brings four players online. */
    void start(String... edits) throws Exception {
        // With no edits, config.yml is not written here; the first test shows the plugin then
        // creates its own.
        if (edits.length > 0) write("config.yml", edits);
        // The cast exposes the fields the tests read: papi, emojiChat, plchUtils and api.
        plugin = (ChatMain) host.load();
        // Positions set the range tests. Bob is 10 blocks from Alice and Carol is 100, both in
        // "world". Dave has Alice's coordinates but is in "nether", so no ranged channel reaches
        // him.
        alice = host.join("Alice", "world", 0, 64, 0, "orpchat.read.local", "orpchat.read.shout", "orpchat.read.ooc", "orpchat.languages", "orpchat.spy");
        bob = host.join("Bob", "world", 10, 64, 0, READ);
        carol = host.join("Carol", "world", 100, 64, 0, READ);
        dave = host.join("Dave", "nether", 0, 64, 0, READ);
    }

    /** Chats, or runs a command when the line starts with "/", then lets a second pass. */
    void say(HostSender sender, String line) throws Exception {
        // Commands must be recognised, and the message names the failing line. Plain chat casts to
        // Player, so console lines must be commands.
        if (line.startsWith("/")) assertTrue(host.command(sender, line), line);
        else host.chat((Player) sender, line);
        // This runs the tasks the plugin scheduled, so received lists are complete before the next
        // call. The first chat test shows that advancing by 5 is enough for delivery.
        host.advance(20);
    }

    /**
     * Throws IndexOutOfBoundsException when the sender has received nothing.
     */
    static String last(HostSender sender) { return sender.received.get(sender.received.size() - 1); }

    /**
     * Reloads langdata.yml on each call, keyed by UUID string. A missing file or key yields an
     * empty list, because loadConfiguration and getStringList both fall back to empty.
     */
    List<String> langs(HostPlayer player) { return YamlConfiguration.loadConfiguration(data("langdata.yml")).getStringList(player.getUniqueId().toString()); }

    // Enable

    @Test
    void enableWritesFilesKeepsEditedMessagesAndRegistersCommands() throws Exception {
        // Written before start, so the plugin has to use this edited messages.yml rather than
        // replace it. The "Players only." check below depends on that.
        write("messages.yml", "Only players can use this command.", "Players only.");
        start();
        assertTrue(data("config.yml").isFile());
        // Neither hook plugin is enabled on this host, so both flags must be false.
        assertFalse(plugin.papi || plugin.emojiChat);
        // Each name, alias and the prefixed "local:local" form must dispatch from the console.
        // Only the first reply, to "/local", is checked.
        for (String label : List.of("local", "lc", "local:local", "shout", "sh", "ooc", "o", "staff", "st", "lang", "lg", "langshout", "langsh",
                "lgsh", "lgshout", "addlang", "addlanguage", "addlanguuid", "addlanguageuuid", "removelang", "removelanguage", "removelanguuid",
                "removelanguageuuid", "orpchat")) assertTrue(host.command(console, "/" + label), label);
        assertEquals("§cPlayers only.", console.received.get(0));
        assertFalse(host.command(console, "/nothing"));
    }

    @Test
    void defaultChannelAndLanguageCommandsAreRegisteredOnlyWhenEnabled() throws Exception {
        // Two pairs switch both options off. The default channel's labels and every language label
        // must then be unregistered, while /ooc stays.
        start("default-can-be-used-as-command: true", "default-can-be-used-as-command: false", "use-languages: true", "use-languages: false");
        assertTrue(host.command(console, "/ooc"));
        for (String label : List.of("/local", "/lc", "/lang", "/langshout", "/addlang")) assertFalse(host.command(console, label), label);
    }

    // Default-channel chat

    @Test
    void plainChatIsResentInTheDefaultChannelToReadersInRangeAndSpies() throws Exception {
        start();
        // Erin has no read permission and stands 5 blocks from Alice, so being in range alone does
        // not deliver chat.
        HostPlayer unread = host.join("Erin", "world", 5, 64, 0);
        // Dave is in another world, so the spy line is the only one he should get.
        Files.writeString(data("chatspies.yml").toPath(), "spies: ['" + dave.getUniqueId() + "']\n");
        host.chat(alice, "hi");
        // Nothing arrives until the clock advances, so delivery must come from a scheduled task.
        assertTrue(alice.received.isEmpty(), "delivered by a scheduled task, and no plain broadcast");
        host.advance(5);
        assertEquals(List.of("§7[Local] Alice§7: §fhi"), alice.received);
        assertEquals(List.of("§7[Local] Alice§7: §fhi"), bob.received);
        assertEquals(List.of(), carol.received);
        assertEquals(List.of(), unread.received);
        // The spy copy has no colour codes around the name and message.
        assertEquals(List.of("§8[Spy] [Local] Alice: hi"), dave.received);
    }

    @Test
    void defaultChannelPermissionCooldownAndBypass() throws Exception {
        // Adds a 30-second cooldown and the permission orpchat.talk under the channel whose range
        // is 30.
        start("    range: 30\n", "    range: 30\n    cooldown: 30\n    permission: orpchat.talk\n");
        HostPlayer talker = host.join("Talker", "world", 0, 64, 0, "orpchat.talk");
        HostPlayer admin = host.join("Admin", "world", 0, 64, 0, "orpchat.talk", "orpchat.bypass.cooldowns");
        say(alice, "hi");
        // Alice lacks orpchat.talk, so her plain chat is refused with the permission message.
        assertEquals(List.of(NO_PERM), alice.received);
        say(talker, "one");
        say(talker, "two");
        // The second line is refused even though advance(20) ran between the two messages.
        assertEquals("§cYou must wait 30 more seconds before using this channel again.", last(talker));
        say(admin, "one");
        say(admin, "two");
        // orpchat.bypass.cooldowns lets the second message through at once.
        assertEquals("§7[Local] Admin§7: §ftwo", last(admin));
    }

    @Test
    void defaultChannelWithoutRangeReachesEveryReaderInCapitals() throws Exception {
        // Makes ooc the default channel. Plain chat then reaches Carol at 100 blocks and Dave in
        // the nether, and arrives upper-cased as "HI".
        start("\ndefault: local", "\ndefault: ooc");
        say(alice, "hi");
        for (HostPlayer player : List.of(alice, bob, carol, dave)) assertEquals(List.of("§b[OOC] Alice: HI"), player.received);
    }

    // Channel command

    @Test
    void channelCommandSendsToReadersOfTheChannel() throws Exception {
        start();
        HostPlayer unread = host.join("Erin", "world", 0, 64, 0);
        say(alice, "/ooc hi all");
        // Sent with the /ooc command, the text keeps its case, unlike plain chat in the
        // ooc-default test.
        for (HostPlayer player : List.of(alice, bob, carol, dave)) assertEquals(List.of("§b[OOC] Alice: hi all"), player.received);
        assertEquals(List.of(), unread.received);
    }

    @Test
    void channelWithoutRangeOrReadPermReachesEveryPlayer() throws Exception {
        // Removes ooc's read permission, gives it a lang-replacement, and makes it both the
        // language default and the default channel. Erin, who has no permissions, then receives
        // all three messages.
        start("    read-perm: orpchat.read.ooc\n", "    lang-replacement: {known: '{player$user} in {language$language}: {message$msg}', unknown: '{player$user} says something.'}\n",
                "lang-default: local", "lang-default: ooc", "\ndefault: local", "\ndefault: ooc");
        HostPlayer unread = host.join("Erin", "world", 0, 64, 0);
        // Written after start. Alice knows Elvish and Erin does not, so Erin gets the "unknown"
        // form.
        Files.writeString(data("langdata.yml").toPath(), alice.getUniqueId() + ": [Elvish]\n");
        say(bob, "/ooc hi");
        say(alice, "/lang elvish hey");
        say(carol, "yo");
        assertEquals(List.of("§b[OOC] Bob: hi", "Alice says something.", "§b[OOC] Carol: YO"), unread.received);
    }

    @Test
    void channelCommandHelpConsoleAndPermission() throws Exception {
        start();
        // A message-less command prints usage with the alias typed, here "/o".
        say(bob, "/o");
        say(bob, "/staff hi");
        say(console, "/ooc hi");
        assertEquals(List.of("§cUsage: /o <message>", NO_PERM), bob.received);
        assertEquals(List.of("§cOnly players can use this command."), console.received);
    }

    @Test
    void channelCommandCooldownAndBypass() throws Exception {
        start();
        HostPlayer admin = host.join("Admin", "world", 0, 64, 0, "orpchat.bypass.cooldowns");
        say(bob, "/ooc one");
        say(bob, "/ooc two");
        // The wait is 10 seconds, the ooc cooldown in the shipped config.
        assertEquals("§cYou must wait 10 more seconds before using this channel again.", last(bob));
        say(admin, "/ooc one");
        say(admin, "/ooc two");
        assertEquals("§b[OOC] Admin: two", last(admin));
    }

    @Test
    void rangedChannelKeepsToWorldAndRangeAndCopiesSpies() throws Exception {
        start();
        HostPlayer far = host.join("Erin", "world", 111, 64, 0, READ);
        say(alice, "/orpchat spy");
        // Clears the spy confirmation so that only the shout deliveries remain.
        alice.received.clear();
        say(bob, "/sh hey");
        // Readers get the shout upper-cased, while Alice's spy copy keeps the original case.
        assertEquals(List.of("§e[Shout] Bob: HEY", "§8[Spy] [Shout] Bob: hey"), alice.received);
        assertEquals(List.of("§e[Shout] Bob: HEY"), carol.received);
        assertEquals(List.of(), dave.received);
        // Carol at 100 blocks is reached and Erin at 111 is not, which puts shout range between
        // 100 and 111.
        assertEquals(List.of(), far.received);
    }

    @Test
    void chatColoursNeedThePermissionAndAreOffInDisableColorsChannels() throws Exception {
        // Replacing with "" deletes the staff permission line, so Bob can use /staff.
        start("    permission: orpchat.staff\n", "");
        HostPlayer painter = host.join("Painter", "world", 0, 64, 0, "orpchat.colors");
        say(painter, "/staff &ahi");
        say(painter, "/ooc &ahi");
        say(bob, "/staff &ahi");
        // Painter has orpchat.colors. &a becomes §a in staff, but stays literal in ooc, where
        // colours are disabled.
        assertEquals(List.of("§c[Staff] Painter: §ahi", "§b[OOC] Painter: &ahi"), painter.received);
        // Bob lacks orpchat.colors, so his code stays literal.
        assertEquals("§c[Staff] Bob: &ahi", last(bob));
    }

    // Language chat

    @Test
    void languageChatIsUnderstoodOnlyByThoseWhoKnowTheLanguage() throws Exception {
        start();
        HostPlayer stranger = host.join("Erin", "world", 5, 64, 0, READ);
        // Scholar, 20 blocks away, does not know Elvish but has orpchat.bypass.languages, so the
        // text is shown.
        HostPlayer scholar = host.join("Scholar", "world", 20, 64, 0, "orpchat.read.local", "orpchat.read.shout", "orpchat.bypass.languages");
        Files.writeString(data("langdata.yml").toPath(), alice.getUniqueId() + ": [Elvish]\n" + bob.getUniqueId() + ": [Elvish]\n");
        // "ELVISH" still matches the stored "Elvish", and the output uses the stored spelling.
        say(alice, "/lang ELVISH mae govannen");
        String known = "§7[Local] Alice §7in Elvish: §fmae govannen";
        assertEquals(List.of(known), alice.received);
        assertEquals(List.of(known), bob.received);
        assertEquals(List.of(known), scholar.received);
        assertEquals(List.of("§7[Local] Alice §7says something in Elvish."), stranger.received);
        // Carol at 100 blocks is outside local range, so she gets neither form.
        assertEquals(List.of(), carol.received);
        say(alice, "/lgsh elvish hey");
        assertEquals("§e[Shout] Alice in Elvish: HEY", last(bob));
        // Carol is within shout range but does not know Elvish, so she gets the shout's "unknown"
        // form.
        assertEquals(List.of("§e[Shout] Alice shouts something in Elvish."), carol.received);
    }

    @Test
    void languageChatHelpPermissionAndUnknownLanguage() throws Exception {
        start();
        say(alice, "/lang elvish");
        say(alice, "/lang dwarvish hi");
        say(bob, "/lang elvish hi");
        // Dwarvish is not among Alice's languages; the bare "/lang elvish" only prints usage.
        assertEquals(List.of("§cUsage: /lang <language> <message>", "§cYou don't have access to use Dwarvish."), alice.received);
        // Bob lacks orpchat.languages.
        assertEquals(List.of(NO_PERM), bob.received);
    }

    // Language admin

    @Test
    void languageAdminCommandsEditLangdata() throws Exception {
        start();
        // No joined player has this UUID, yet adding and removing for it still succeed.
        String uuid = "00000000-0000-0000-0000-000000000001";
        say(console, "/addlang Bob elvish");
        say(console, "/addlanguage bob Elvish");
        say(console, "/addlanguuid " + uuid + " orcish");
        say(console, "/addlanguuid " + carol.getUniqueId() + " orcish");
        // The second add, in different case, is rejected as a duplicate. Stored names are
        // capitalised, such as "orcish" stored as "Orcish".
        assertEquals(List.of("Elvish"), langs(bob));
        assertEquals(List.of("Orcish"), langs(carol));
        say(console, "/removelang Bob ELVISH");
        // Removal ignores case. Repeating it reports that the language is not known.
        say(console, "/removelang Bob elvish");
        say(console, "/removelanguuid " + uuid + " orcish");
        say(console, "/removelanguuid " + uuid + " orcish");
        assertEquals(List.of(), langs(bob));
        assertEquals(List.of("§aLanguages changed: + Elvish", "§cThey already know that language.", "§aLanguages changed: + Orcish",
                "§aLanguages changed: + Orcish", "§aLanguages changed: - Elvish", "§cThey do not know that language.",
                "§aLanguages changed: - Orcish", "§cThey do not know that language."), console.received);
    }

    @Test
    void languageAdminHelpPermissionAndOfflinePlayer() throws Exception {
        start();
        say(console, "/removelanguage Bob");
        // An unknown name, or text that is not a UUID, prints the command's usage line.
        say(console, "/addlang Zed elvish");
        say(console, "/addlanguuid Zed elvish");
        say(console, "/removelanguuid Zed elvish");
        say(bob, "/addlang Bob elvish");
        assertEquals(List.of("§cUsage: /removelanguage <player or uuid> <language>", "§cUsage: /addlang <player or uuid> <language>",
                "§cUsage: /addlanguuid <player or uuid> <language>", "§cUsage: /removelanguuid <player or uuid> <language>"), console.received);
        assertEquals(List.of(NO_PERM), bob.received);
        // Bob's own attempt was refused, so his languages stay empty.
        assertEquals(List.of(), langs(bob));
    }

    // Spy mode

    @Test
    void spyTogglesTheUuidInChatspies() throws Exception {
        start();
        say(alice, "/orpchat spy");
        // Spy mode is stored as UUID strings under the "spies" key, and a second toggle removes
        // the entry.
        assertEquals(List.of(alice.getUniqueId().toString()), YamlConfiguration.loadConfiguration(data("chatspies.yml")).getStringList("spies"));
        say(alice, "/orpchat spy");
        assertEquals(List.of(), YamlConfiguration.loadConfiguration(data("chatspies.yml")).getStringList("spies"));
        assertEquals(List.of("§aSpy mode on.", "§aSpy mode off."), alice.received);
    }

    @Test
    void spyHelpConsoleAndPermission() throws Exception {
        start();
        say(alice, "/orpchat");
        // An extra argument after "spy" prints usage too.
        say(alice, "/orpchat spy now");
        say(bob, "/orpchat spy");
        say(console, "/orpchat spy");
        assertEquals(List.of("§cUsage: /orpchat spy", "§cUsage: /orpchat spy"), alice.received);
        assertEquals(List.of(NO_PERM), bob.received);
        assertEquals(List.of("§cOnly players can use this command."), console.received);
    }

    // Formatting

    @Test
    void placeholdersColoursAndCapitals() throws Exception {
        start();
        // Calls the formatter directly, so nothing is sent to any player.
        PlaceholderUtils utils = plugin.plchUtils;
        // %player_world% stays unexpanded, and :heart: stays as text, because neither hook plugin
        // is enabled.
        String style = "&7{player$user}/{player$displayName}@{channel$displayName} %player_world%: {message$msg}";
        String start = "§7Alice/Lady Alice@Local %player_world%: ";
        // As the six cases show, the first boolean translates &-codes and the second upper-cases
        // the message, code letter included (&a becomes §A). The third keeps codes literal even
        // when the first is true.
        assertEquals(start + "§ahi :heart:", utils.replacePlaceholders(style, "Alice", "Lady Alice", "&ahi :heart:", "Local", true, false, false));
        assertEquals(start + "&ahi :heart:", utils.replacePlaceholders(style, "Alice", "Lady Alice", "&ahi :heart:", "Local", false, false, false));
        assertEquals(start + "&ahi :heart:", utils.replacePlaceholders(style, "Alice", "Lady Alice", "&ahi :heart:", "Local", true, false, true));
        assertEquals(start + "§AHI :HEART:", utils.replacePlaceholders(style, "Alice", "Lady Alice", "&ahi :heart:", "Local", true, true, false));
        assertEquals(start + "&AHI :HEART:", utils.replacePlaceholders(style, "Alice", "Lady Alice", "&ahi :heart:", "Local", true, true, true));
        assertEquals(start + "&AHI :HEART:", utils.replacePlaceholders(style, "Alice", "Lady Alice", "&ahi :heart:", "Local", false, true, false));
    }

    @Test
    void hooksExpandPlaceholdersAndEmojiWhenLoaded() throws Exception {
        // Both hooks are enabled before start(), so the plugin can detect them when it is enabled.
        host.enable(new PlaceholderAPIPlugin(), "PlaceholderAPI");
        host.enable(new EmojiChat(), "EmojiChat");
        // Puts %player_world% into the local format, so the placeholder hook has something to
        // expand.
        start("{player$displayName}&7: &f{message$msg}", "{player$displayName} in %player_world%&7: &f{message$msg}");
        say(alice, "hi :heart:");
        // "world" comes from the placeholder hook and the heart from the emoji hook, and both are
        // applied to the sent line.
        assertEquals(List.of("§7[Local] Alice in world§7: §fhi \u2764"), bob.received);
    }

    // API

    @Test
    void apiListsTheRegisteredChannelAndLanguageCommands() throws Exception {
        start();
        // The order is config channel order, followed by the language commands; the test checks
        // that exact sequence.
        assertEquals(List.of("local", "shout", "ooc", "staff", "lang", "langshout"), plugin.api.channelCommands.stream().map(command -> command.name).toList());
    }
}

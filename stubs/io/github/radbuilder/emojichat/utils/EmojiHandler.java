// Stand-in for EmojiChat's emoji handler, which no reachable registry serves: turns a few :shortcodes: into emoji.
package io.github.radbuilder.emojichat.utils;

import java.util.Map;

import io.github.radbuilder.emojichat.EmojiChat;

public class EmojiHandler {
    /**
     * Only four shortcodes, unlike EmojiChat.
     */
    private static final Map<String, String> EMOJIS = Map.of(
            ":smile:", "\uD83D\uDE04", ":heart:", "\u2764", ":thumbsup:", "\uD83D\uDC4D", ":fire:", "\uD83D\uDD25");

    public EmojiHandler(EmojiChat plugin) {
    }

    public String toEmojiFromChat(String message) {
        for (Map.Entry<String, String> emoji : EMOJIS.entrySet()) message = message.replace(emoji.getKey(), emoji.getValue());
        return message;
    }
}

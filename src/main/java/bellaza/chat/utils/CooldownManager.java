/*
 * Holds one long per player and channel, under the combined key that getCooldown expects.
 */
package bellaza.chat.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {
	private final Map<String, Long> cooldowns = new HashMap<>();

	public void setCooldown(UUID player, String channel, long time) {
		String key = player.toString()+"/"+channel;
		// Values below 1 drop the entry, which then reads back as 0.
		if (time < 1) cooldowns.remove(key);
		else cooldowns.put(key, time);
	}
	
	// key has the form "<uuid>/<channel>"
	public long getCooldown(String key) {
		return cooldowns.getOrDefault(key, 0L);
	}
	
}

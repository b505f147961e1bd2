/*
 * Keeps two concurrent static indexes of logged-in clients, one by channel and one by key, where
 * the latest addClient for a key replaces the earlier one. Removing by channel drops the key entry
 * only if it still points to that same client.
 */
package cache.mb.thrack.org;

import common.mb.thrack.org.Client;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientMap {

	private static Map<Channel, Client> channelMap = new ConcurrentHashMap<>();
	/** 每个key最后登录的设备 */
	private static Map<String, Client> keyMap = new ConcurrentHashMap<>();

	public static void addClient(Channel channel, Client client) {
		channelMap.put(channel, client);
		keyMap.put(client.getKey(), client);
	}

	public static Client getClient(Channel channel) {
		return channelMap.get(channel);
	}

	public static Client getClient(String key) {
		return keyMap.get(key);
	}

	public static void removeClient(Channel channel) {
		Client client = channelMap.remove(channel);
		if (client != null) {
			// The two-argument remove skips the entry when a newer client has since registered the
			// same key.
			keyMap.remove(client.getKey(), client);
		}
	}
}

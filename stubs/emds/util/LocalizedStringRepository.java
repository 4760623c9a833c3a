// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

import java.util.Map;

public class LocalizedStringRepository {
	private static final Map<String, String> strings = Map.of(
			"description.serialization", "Serializer",
			"description.deserializer", "Deserializer",
			"description.wait_timeout", "Wait for response",
			"description.synchronous_response", "Synchronous response");

	public static String get(String key) {
		return strings.getOrDefault(key, key);
	}
}

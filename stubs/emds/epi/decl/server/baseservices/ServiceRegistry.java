// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.baseservices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's services, by name. */
public class ServiceRegistry {
	private static final Map<String, Object> services = new ConcurrentHashMap<>();

	public static void register(String name, Object service) {
		services.put(name, service);
	}

	public static Object getServiceInstance(String name, Class<?> type) {
		return type.cast(services.get(name));
	}
}

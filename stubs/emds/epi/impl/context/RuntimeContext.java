// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.context;

public class RuntimeContext {
	public static RuntimeContextHandle createContext(boolean global, int qos) {
		return new RuntimeContextHandle();
	}
}

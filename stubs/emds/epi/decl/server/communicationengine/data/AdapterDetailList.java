// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterDetailList {
	private final Map<String, Object> data = new LinkedHashMap<>();

	public void addAdapterDetail(String group, String name, Object value) {
		data.put(group + "." + name, value);
	}

	public Map<String, Object> getData() {
		return data;
	}
}

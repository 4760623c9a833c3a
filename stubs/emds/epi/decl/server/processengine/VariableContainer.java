// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.processengine;

import java.util.HashMap;
import java.util.Map;

/** The variables handed between a channel and a process. */
public class VariableContainer {
	private final Map<String, Object> variables = new HashMap<>();

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}
}

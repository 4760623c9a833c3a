// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.util.ServiceInterfaceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A process scenario: its landscape entries and the service interfaces made for its channels. */
public class ProcessScenario implements ProcessScenarioReader {
	private final String id;
	private final Map<Reference<?>, EnvironmentEntry> entries = new LinkedHashMap<>();
	private final List<ServiceInterfaceUtil.ServiceInterface> serviceInterfaces = new ArrayList<>();

	public ProcessScenario(String id) {
		this.id = id;
	}

	/** Adds an entry, or replaces the one stored under the same reference. */
	public synchronized void add(EnvironmentEntry entry) {
		entries.put(entry.getReference(), entry);
	}

	@Override
	public synchronized Object load(Reference<?> ref) throws EpiBaseException {
		EnvironmentEntry entry = entries.get(ref);
		if (entry == null) {
			throw new ConfigurationException("No element " + ref + " in scenario " + id, null);
		}
		return entry;
	}

	public synchronized <T> List<T> getEntries(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (EnvironmentEntry entry : entries.values()) {
			if (type.isInstance(entry)) {
				result.add(type.cast(entry));
			}
		}
		return result;
	}

	public List<ServiceInterfaceUtil.ServiceInterface> getServiceInterfaces() {
		return serviceInterfaces;
	}
}

// Stand-in for the Orchestra server (not the real product): its landscape directory, persistence and event services.
package emds.runner;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.PersistenceService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.event.EventClient;
import emds.epi.decl.server.event.EventService;
import emds.epi.decl.server.event.SystemEvent;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.landscape.LandscapeCleanup;
import emds.epi.decl.server.landscape.LandscapeDirectory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps one scenario's landscape entries, makes one connection factory per entry and tells listeners of changed entries. */
public class Host implements LandscapeDirectory, PersistenceService, EventService, EventClient {
	private final ProcessScenario scenario;
	private final Map<Class<?>, Class<?>> factoryClasses = new HashMap<>();
	private final Map<Reference<?>, Object> factories = new HashMap<>();
	private final List<LandscapeChangeListener> listeners = new CopyOnWriteArrayList<>();

	public Host(ProcessScenario scenario) {
		this.scenario = scenario;
		ServiceRegistry.register("LandscapeDirectory", this);
		ServiceRegistry.register("PersistenceService", this);
		ServiceRegistry.register("EventEngine", this);
	}

	public ProcessScenario getScenario() {
		return scenario;
	}

	/** Adds a landscape entry; its connection factories are made by factoryClass. */
	public void addEntry(EnvironmentEntry entry, Class<?> factoryClass) {
		factoryClasses.put(entry.getClass(), factoryClass);
		scenario.add(entry);
	}

	@Override
	public synchronized <T> T getConnectionFactory(Reference<?> ref, Class<T> type) throws EpiBaseException {
		Object factory = factories.get(ref);
		if (factory == null) {
			factory = newFactory((EnvironmentEntry) scenario.load(ref));
			factories.put(ref, factory);
		}
		return type.cast(factory);
	}

	/** Makes a connection factory for an entry through the factory's (EnvironmentEntry) constructor. */
	public Object newFactory(EnvironmentEntry entry) throws EpiBaseException {
		try {
			return factoryClasses.get(entry.getClass()).getConstructor(EnvironmentEntry.class).newInstance(entry);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof EpiBaseException) {
				throw (EpiBaseException) e.getCause();
			}
			throw new TechnicalException(e.getCause(), false);
		} catch (ReflectiveOperationException e) {
			throw new TechnicalException(e, false);
		}
	}

	/** Stores a changed entry, drops its factory and tells the listeners that it concerns. */
	public void changeEntry(EnvironmentEntry entry) throws EpiBaseException {
		scenario.add(entry);
		synchronized (this) {
			factories.remove(entry.getReference());
		}
		for (LandscapeChangeListener listener : listeners) {
			if (listener.isInteresting(entry.getReference())) {
				listener.onEnvironmentEntryChanged(entry);
			}
		}
	}

	@Override
	public void registerChangeListener(String processScenarioID, LandscapeChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(String processScenarioID, LandscapeChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public ProcessScenarioReader getProcessScenarioReader(String processScenarioID) {
		return scenario;
	}

	@Override
	public EventClient getEventClient() {
		return this;
	}

	@Override
	public void publishEventEnforced(SystemEvent event) {
		System.err.println("EVENT " + event);
	}

	/** Releases every connection factory made. */
	public synchronized void releaseAll() {
		for (Object factory : factories.values()) {
			((LandscapeCleanup) factory).releaseAll();
		}
		factories.clear();
	}
}

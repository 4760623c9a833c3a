// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.SerializerMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** A channel that moves messages over streams, with a serializer config per direction. */
public abstract class StreamChannel extends Channel {
	private final String processScenarioID;
	private final long id;
	private String name;
	private Map<SerializerMode, MessageSerializationConfig> serialization = new EnumMap<>(SerializerMode.class);
	private Map<SerializerMode, List<StreamStepConfig>> steps = new EnumMap<>(SerializerMode.class);

	public StreamChannel(String processScenarioID, long id) {
		this.processScenarioID = processScenarioID;
		this.id = id;
	}

	public String getProcessScenarioID() {
		return processScenarioID;
	}

	public Reference<?> getReference() {
		return new Reference<StreamChannel>(processScenarioID, id);
	}

	public void setName(String name) {
		this.name = name;
	}

	public QName getQualifiedName() {
		return new QName(processScenarioID, String.valueOf(name));
	}

	public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
	}

	public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
		StreamChannel typed = (StreamChannel) target;
		typed.name = name;
		typed.serialization = new EnumMap<>(serialization);
		typed.steps = new EnumMap<>(steps);
	}

	public MessageSerializationConfig getSerializationConfig(SerializerMode mode) {
		return serialization.get(mode);
	}

	public void setSerializationConfig(MessageSerializationConfig config, SerializerMode mode) {
		serialization.put(mode, config);
	}

	public List<StreamStepConfig> getStreamSteps(SerializerMode mode) {
		return steps.computeIfAbsent(mode, m -> new ArrayList<>());
	}

	public void setStreamSteps(List<StreamStepConfig> list, SerializerMode mode) {
		steps.put(mode, list);
	}
}

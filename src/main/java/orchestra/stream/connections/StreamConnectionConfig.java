/*
 * Base settings for stream connections, holding a framing config that starts as a
 * CharacterFramingConfig.
 */
package orchestra.stream.connections;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;

import orchestra.stream.framing.CharacterFramingConfig;
import orchestra.stream.framing.FramingConfig;

public abstract class StreamConnectionConfig extends EnvironmentEntry {

	private FramingConfig framingConfig;

	public StreamConnectionConfig(String processSenarioID, long id) {
		super(processSenarioID, id);
		setFramingConfig(new CharacterFramingConfig());
	}

	@Override
	public void copyState(EnvironmentEntry target) throws EpiBaseException {
		// The target gets its own clone of the framing config, so later changes to one entry's
		// framing object leave the other's alone.
		super.copyState(target);
		((StreamConnectionConfig) target).setFramingConfig(framingConfig.clone());
	}

	public FramingConfig getFramingConfig() {
		return framingConfig;
	}

	public void setFramingConfig(FramingConfig framingConfig) {
		this.framingConfig = framingConfig;
	}

}

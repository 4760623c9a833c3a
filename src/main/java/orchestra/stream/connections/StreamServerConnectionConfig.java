/*
 * Base for server-side stream connection settings; adds nothing to the inherited framing config.
 */
package orchestra.stream.connections;

public abstract class StreamServerConnectionConfig extends StreamConnectionConfig {
	protected StreamServerConnectionConfig(String processSenarioID, long id) {
		super(processSenarioID, id);
	}
}

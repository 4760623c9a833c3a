// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.util.type.Parameter;

import java.util.List;

/** Makes the service interfaces of a scenario's channels. */
public class ServiceInterfaceUtil {
	/** A channel's service interface: its name, exchange pattern and parameters. */
	public static class ServiceInterface {
		public final Channel channel;
		public final ServiceExchangePattern pattern;
		public final String name;
		public final List<Parameter> parameters;

		ServiceInterface(Channel channel, ServiceExchangePattern pattern, String name, List<Parameter> parameters) {
			this.channel = channel;
			this.pattern = pattern;
			this.name = name;
			this.parameters = parameters;
		}

		@Override
		public String toString() {
			return name + " " + pattern + " " + parameters;
		}
	}

	private final ProcessScenario scenario;

	public ServiceInterfaceUtil(ProcessScenario scenario) {
		this.scenario = scenario;
	}

	public ServiceInterface createDefaultServiceInterface(Channel channel, ServiceExchangePattern pattern, String name,
			boolean isDefault, List<Parameter> parameters) {
		ServiceInterface result = new ServiceInterface(channel, pattern, name, parameters);
		scenario.getServiceInterfaces().add(result);
		return result;
	}
}

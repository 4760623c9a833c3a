// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.Channel;

public class KpiChannelFactory {
	public static KpiChannelManager getOrInit(Channel channel) {
		return new KpiChannelManager();
	}
}

// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

public class KpiChannelManager {
	public void onResetChannel() {
	}

	public void onInvocationOk() {
	}

	public void onInvocationErr() {
	}
}

// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine;

public class ChannelQOSLevel {
	private int qos;

	public void combine(ChannelQOSLevel other) {
		qos = Math.max(qos, other.qos);
	}

	public int getQos() {
		return qos;
	}

	public boolean isOptimizeForMassdata() {
		return false;
	}
}

// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine.data;

import java.util.Map;

public class AdapterState {
	private int adapterState;
	private String lastError;
	private Map<String, Object> detailInfo;

	public void setAdapterState(int adapterState) {
		this.adapterState = adapterState;
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	public Map<String, Object> getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(Map<String, Object> detailInfo) {
		this.detailInfo = detailInfo;
	}
}

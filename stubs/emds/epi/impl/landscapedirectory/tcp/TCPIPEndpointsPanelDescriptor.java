// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.landscapedirectory.tcp;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;

/** The address page of a TCP endpoint: host and port; the TLS settings are kept from the entry. */
public class TCPIPEndpointsPanelDescriptor extends TCPIPPanelDescriptor {
	public TCPIPEndpointsPanelDescriptor(String id) {
		super(id);
	}

	public void init(LinkedPanelDescriptor prev, TCPEndpointData entry, ProcessScenario scenario) {
		super.init(prev, entry, scenario);
	}

	@Override
	public TCPEndpointData getEntry() {
		TCPEndpointData result = new TCPEndpointData(entry.getProcessScenarioID(), 0);
		try {
			entry.copyState(result);
		} catch (EpiBaseException e) {
			logger.error(e.getMessage());
		}
		return copyFields(result);
	}
}

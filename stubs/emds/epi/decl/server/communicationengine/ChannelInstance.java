// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.server.communicationengine.data.AdapterState;

import javax.xml.namespace.QName;

public interface ChannelInstance {
	void setName(QName name);

	QName getName();

	AdapterState getState();
}

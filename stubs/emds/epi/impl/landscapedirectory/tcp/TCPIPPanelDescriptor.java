// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.landscapedirectory.tcp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;

import java.awt.Component;

import javax.swing.JTextField;

/** The address page of a TCP entry: host and port. */
public class TCPIPPanelDescriptor extends EntryPanelDescriptor {
	private final JTextField host = new JTextField(20);
	private final JTextField port = new JTextField(6);
	protected TCPData entry;

	public TCPIPPanelDescriptor(String id) {
		super(id);
	}

	public void init(LinkedPanelDescriptor prev, TCPData entry, ProcessScenario scenario) {
		setPrev(prev);
		if (prev != null) {
			prev.setNext(this);
		}
		this.entry = entry;
	}

	@Override
	public String getTitle() {
		return "TCP/IP address";
	}

	@Override
	public Component getPanelComponent() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow", ""));
		builder.setDefaultDialogBorder();
		builder.append("Host", host);
		builder.append("Port", port);
		return builder.getPanel();
	}

	@Override
	public void onActivate() {
		host.setText(entry.getHost());
		port.setText("" + entry.getPort());
	}

	@Override
	public void onDeactivate() {
		copyFields(entry);
	}

	@Override
	public TCPData getEntry() {
		return copyFields(new TCPData(entry.getProcessScenarioID(), 0));
	}

	protected <T extends TCPData> T copyFields(T target) {
		target.setHost(host.getText().trim());
		try {
			target.setPort(Integer.parseInt(port.getText().trim()));
		} catch (NumberFormatException e) {
			target.setPort(0);
		}
		return target;
	}
}

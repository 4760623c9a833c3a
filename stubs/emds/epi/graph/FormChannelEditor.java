// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.graph;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;

import java.awt.Component;

import javax.swing.JPanel;

/** A channel editor laid out as a form; the designer calls init, then save on OK. */
public class FormChannelEditor {
	protected Channel channel;
	protected ProcessScenario scenario;
	private DefaultFormBuilder builder;

	/** Creates and lays out the components after the subclass's constructor, then reads the channel. */
	public JPanel init(Channel channel, ProcessScenario scenario) {
		this.channel = channel;
		this.scenario = scenario;
		createComponents();
		layoutComponents();
		readChannelState(true);
		return builder.getPanel();
	}

	public void save() throws EpiBaseException {
		writeChannelState();
	}

	protected void createComponents() {
		builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow", ""));
		builder.setDefaultDialogBorder();
	}

	protected void layoutComponents() {
	}

	protected void readChannelState(boolean onInit) {
	}

	protected void writeChannelState() throws EpiBaseException {
	}

	protected void appendComponent(String label, Component c) {
		builder.append(label, c);
	}

	protected void appendSeparator(String title) {
		builder.appendSeparator(title);
	}
}

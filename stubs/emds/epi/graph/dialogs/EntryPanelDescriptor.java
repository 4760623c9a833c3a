// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.graph.dialogs;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/** A wizard page that edits a landscape entry. */
public abstract class EntryPanelDescriptor extends LinkedPanelDescriptor {
	/** The designer's log. */
	public static class PanelLogger {
		public void error(String message) {
			System.err.println("ERROR " + message);
		}
	}

	protected PanelLogger logger = new PanelLogger();

	public EntryPanelDescriptor(String id) {
		super(id);
	}

	/** The entry as the page's fields describe it now. */
	public abstract EnvironmentEntry getEntry();

	/** Called before the page is shown, with the page before it, the entry to edit and its scenario. */
	public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario) {
	}

	/** Whether the designer offers a Test button for the entry. */
	public boolean isTestable() {
		return false;
	}

	public void showError(String action, String step, String message) {
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(action + " / " + step + ": " + message);
		} else {
			JOptionPane.showMessageDialog(null, message, action + " / " + step, JOptionPane.ERROR_MESSAGE);
		}
	}
}

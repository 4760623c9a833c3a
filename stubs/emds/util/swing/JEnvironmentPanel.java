// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.swing;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/** Lets the user pick one of the scenario's landscape entries of the served class. */
public class JEnvironmentPanel<T> extends JComboBox<EnvironmentEntry> {
	private Class<? extends T> servedClass;
	private ProcessScenario scenario;

	public JEnvironmentPanel(Class<T> type) {
		this.servedClass = type;
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, value == null ? "" : ((EnvironmentEntry) value).getName(), index, selected, focus);
			}
		});
	}

	public void initialize(ProcessScenario scenario) {
		this.scenario = scenario;
		refill();
	}

	public void setServedClass(Class<? extends T> servedClass) {
		this.servedClass = servedClass;
		refill();
	}

	private void refill() {
		removeAllItems();
		if (scenario != null) {
			for (Object entry : scenario.getEntries(servedClass)) {
				addItem((EnvironmentEntry) entry);
			}
		}
	}

	public void selectByReference(Reference<T> ref) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).getReference().equals(ref)) {
				setSelectedIndex(i);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public Reference<T> getSelectedReference() {
		EnvironmentEntry selected = (EnvironmentEntry) getSelectedItem();
		return selected == null ? null : (Reference<T>) (Reference<?>) selected.getReference();
	}
}

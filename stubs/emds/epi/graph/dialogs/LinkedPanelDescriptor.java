// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.graph.dialogs;

import java.awt.Component;

/** A page of the designer's wizard, linked to the pages before and after it. */
public abstract class LinkedPanelDescriptor {
	private final String id;
	private LinkedPanelDescriptor prev;
	private LinkedPanelDescriptor next;

	public LinkedPanelDescriptor(String id) {
		this.id = id;
	}

	public String getTitle() {
		return id;
	}

	public abstract Component getPanelComponent();

	public void onActivate() {
	}

	public void onDeactivate() {
	}

	public boolean checkInputFields() {
		return true;
	}

	public void setPrev(LinkedPanelDescriptor prev) {
		this.prev = prev;
	}

	public LinkedPanelDescriptor getNext() {
		return next;
	}

	public void setNext(LinkedPanelDescriptor next) {
		this.next = next;
	}
}

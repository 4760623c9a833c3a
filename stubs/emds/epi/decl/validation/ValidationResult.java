// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.validation;

import java.util.ArrayList;
import java.util.List;

/** The messages that validators report. */
public class ValidationResult {
	private final List<String> messages = new ArrayList<>();

	public void addMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}

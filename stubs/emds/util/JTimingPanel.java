// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Edits a duration in milliseconds. */
public class JTimingPanel extends JPanel {
	private final JTextField millis = new JTextField(8);

	public JTimingPanel() {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(millis);
		add(new JLabel(" ms"));
	}

	public void setDuration(Duration duration) {
		millis.setText(duration == null ? "" : "" + duration.getMillis());
	}

	public void setDuration(Duration duration, int unit) {
		setDuration(duration);
	}

	/** The duration typed, 0 ms when the field holds no number. */
	public Duration getDuration() {
		try {
			return Duration.fromMillis(Long.parseLong(millis.getText().trim()));
		} catch (NumberFormatException e) {
			return Duration.fromMillis(0);
		}
	}
}

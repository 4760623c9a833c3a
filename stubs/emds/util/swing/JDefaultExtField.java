// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.swing;

import javax.swing.JTextField;

/** A text field that shows its default text when it is given none. */
public class JDefaultExtField extends JTextField {
	private final String defaultText;

	public JDefaultExtField(int columns, String defaultText) {
		super(columns);
		this.defaultText = defaultText;
		setText(defaultText);
	}

	@Override
	public void setText(String text) {
		super.setText(text == null ? defaultText : text);
	}
}

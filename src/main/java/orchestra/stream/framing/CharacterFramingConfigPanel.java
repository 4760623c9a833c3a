/*
 * Provides the dialog page that edits a character framing config. init supplies the config that
 * onActivate loads into the three text fields and that onDeactivate writes back to. getConfig
 * builds a separate new config from the field texts. checkInputFields only requires that start or
 * end is non-empty.
 */
package orchestra.stream.framing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.util.swing.JDefaultExtField;

import java.awt.Component;

public class CharacterFramingConfigPanel extends FramingPanelDescriptor {

	private JDefaultExtField startFrameChars;
	private JDefaultExtField endFrameChars;
	private JDefaultExtField skipChars;

	private CharacterFramingConfig protoConfig;

	public CharacterFramingConfigPanel () {
		super ("FramingConfigPanel");
		createComponents ();
	}

	private void createComponents () {
		// A new panel shows "<" and ">" as delimiters and an escaped line break pair as skip text.
		startFrameChars = new JDefaultExtField (10, "<");
		endFrameChars = new JDefaultExtField (10, ">");
		skipChars = new JDefaultExtField (10, "\\r\\n");
	}

	public String getTitle () {
		return "Stream Framing-Konfiguration";
	}

	public String getTaskDescription () {
		return "Einfaches Framing konfigurieren";
	}

	@Override
	public Component getPanelComponent () {
		FormLayout layout = new FormLayout (
				  "right:pref, 4dlu, fill:pref:grow"
				, "");

		DefaultFormBuilder	builder = new DefaultFormBuilder (layout);
		builder.setDefaultDialogBorder ();

		builder.append ("Start Frame Characters", startFrameChars);
		builder.append ("End Frame Characters", endFrameChars);
		builder.append ("Skip Characters", skipChars);
        
		return builder.getPanel ();
	}

	@Override
	public void onActivate () {
		startFrameChars.setText(protoConfig.getStartFrameCharacters());
		endFrameChars.setText(protoConfig.getEndFrameCharacters());
		skipChars.setText(protoConfig.getSkipCharacters());
		
	}


	@Override
	public void onDeactivate () {
		// The texts are written back without any check. Validation is left to the config's
		// validate methods.
		protoConfig.setStartFrameCharacters(startFrameChars.getText());
		protoConfig.setEndFrameCharacters(endFrameChars.getText());
		protoConfig.setSkipCharacters(skipChars.getText());
	}

	public boolean checkInputFields () {
		// This passes when the two texts joined are non-empty. For example, start "<" with an
		// empty end passes. The texts are not trimmed or parsed, so a single space also passes.
		return (startFrameChars.getText() + endFrameChars.getText()).length() > 0;
	}

	@Override
	public void init (FramingConfig config) {
		protoConfig = (CharacterFramingConfig) config;
	}

	@Override
	public CharacterFramingConfig getConfig () {
		// Extra-character handling is not set here, so the returned config reads it as false.
		CharacterFramingConfig entry = new CharacterFramingConfig();
		entry.setStartFrameCharacters(startFrameChars.getText());
		entry.setEndFrameCharacters(endFrameChars.getText());
		entry.setSkipCharacters(skipChars.getText());
		return entry;
	}

}

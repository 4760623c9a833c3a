/*
 * Holds the settings for framing that uses start and end character sequences and checks them.
 * Start, end and skip texts are stored in escaped form and accepted as given. Validation tries to
 * parse each of the three texts. It requires that at least one of start or end is non-empty, while
 * skip characters may stay empty. The extra-character handling works the same as for block
 * framing: two keywords behind a boolean. One validate method collects every problem, and the
 * other returns the first message or null.
 */
package orchestra.stream.framing;

import ch.dradetix.util.EscapedString;

import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

import java.io.IOException;

import orchestra.stream.connections.StreamConnectionConfig;

public class CharacterFramingConfig implements FramingConfig {

	private String startFrameCharacters;
	private String endFrameCharacters;
	private String skipCharacters;
	/**
	 * This is null until the boolean setter is used, so it reads as false, meaning no reconnect.
	 */
	private String extraneousCharsHandling;

	@Override
	public Class<? extends FramingConnectionFactory> getFactoryClass () {
		return CharacterFramingConnectionFactory.class;
	}

	@Override
    public CharacterFramingConfig clone () {
		CharacterFramingConfig copy = new CharacterFramingConfig();
		copy.setStartFrameCharacters (startFrameCharacters);
		copy.setEndFrameCharacters (endFrameCharacters);
		copy.setSkipCharacters (skipCharacters);
		// A null handling field turns into "SCAVENGE" in the copy because it is copied through the
		// boolean.
		copy.setResetConnectionOnExtraChars(isResetConnectionOnExtraChars());

		return copy;
	}
	
	public void setStartFrameCharacters (String startFrameCharacters) {
		this.startFrameCharacters = startFrameCharacters;
	}

	public String getStartFrameCharacters () {
		return startFrameCharacters;
	}

	public String getEndFrameCharacters () {
		return endFrameCharacters;
	}
	public void setEndFrameCharacters (String endFrameCharacters) {
		this.endFrameCharacters = endFrameCharacters;
	}
	
	public String getSkipCharacters () {
	    return skipCharacters;
	}
	
	public void setSkipCharacters (String skipCharacters) {
	    this.skipCharacters = skipCharacters;
	}

    public boolean isResetConnectionOnExtraChars () {
        return "RECONNECT".equals (extraneousCharsHandling);
    }

    public void setResetConnectionOnExtraChars (boolean on) {
        extraneousCharsHandling = (on ? "RECONNECT" : "SCAVENGE");
    }

    @Override
	public void validate (StreamConnectionConfig entryConfig, ValidationResult result) {
		String endFrameChars = getEndFrameCharacters();
		try {
			// The parsed bytes are thrown away. This call only finds out whether the escaped text
			// can be parsed.
			EscapedString.toByteArray ( endFrameChars );
		} catch (IOException ioe) {
			ValidationHelper.addResult (entryConfig, "End Frame Characters: " + ioe.getMessage (), result);
		}
		String startFrameChars = getStartFrameCharacters();
		try {
			EscapedString.toByteArray ( startFrameChars );
		} catch (IOException ioe) {
			ValidationHelper.addResult (entryConfig, "Start Frame Characters: " + ioe.getMessage (), result);
		}
        try {
            EscapedString.toByteArray ( getSkipCharacters() );
        } catch (IOException ioe) {
            ValidationHelper.addResult (entryConfig, "Skip Characters: " + ioe.getMessage (), result);
        }
		// One delimiter is enough. Start "<" with an empty end passes, but both null or empty
		// fails.
		if ((endFrameChars == null || endFrameChars.isEmpty()) && (startFrameChars == null || startFrameChars.isEmpty()))
			ValidationHelper.addResult (entryConfig, "Entweder Start Frame Characters oder End Frame Characters müssen gesetzt sein", result);
	}

	@Override
	public String validate () {
		// Parse errors come in the order end, start, skip, and the empty-delimiter rule is checked
		// last. Only the first failure is returned.
		String endFrameChars = getEndFrameCharacters();
		try {
			EscapedString.toByteArray ( endFrameChars );
		} catch (IOException ioe) {
			return "End Frame Characters: " + ioe.getMessage ();
		}
		String startFrameChars = getStartFrameCharacters();
		try {
			EscapedString.toByteArray ( startFrameChars );
		} catch (IOException ioe) {
			return "Start Frame Characters: " + ioe.getMessage ();
		}
		try {
		    EscapedString.toByteArray ( getSkipCharacters() );
		} catch (IOException ioe) {
		    return "Skip Characters: " + ioe.getMessage ();
		}
		if ((endFrameChars == null || endFrameChars.isEmpty()) && (startFrameChars == null || startFrameChars.isEmpty()))
			return "Entweder Start Frame Characters oder End Frame Characters müssen gesetzt sein";
		return null;
	}

	@Override
	public Class<? extends FramingPanelDescriptor> getPanelDescriptorClass () {
		return CharacterFramingConfigPanel.class;
	}

}

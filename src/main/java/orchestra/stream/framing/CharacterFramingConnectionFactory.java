/*
 * Builds framing objects for start and end delimiters from a character config supplied by init.
 * Output framing gets the raw escaped strings. Input framing parses them into bytes and chooses a
 * single-character reader or a general delimiter reader. Parse failures come out as IOException.
 */
package orchestra.stream.framing;

import ch.dradetix.io.framing.CharacterOutputFraming;
import ch.dradetix.io.framing.DelimiterInputFraming;
import ch.dradetix.io.framing.SingleCharInputFraming;
import ch.dradetix.stream.api.InputStreamFraming;
import ch.dradetix.stream.api.OutputStreamFraming;
import ch.dradetix.util.EscapedString;

import java.io.IOException;
import java.io.InputStream;

public class CharacterFramingConnectionFactory extends FramingConnectionFactory {
	
	private CharacterFramingConfig config;

	@Override
	public void init (FramingConfig config) {
		this.config = (CharacterFramingConfig) config;
	}

	@Override
	public OutputStreamFraming getOutputFraming () throws IOException {
		return new CharacterOutputFraming (config.getStartFrameCharacters(), config.getEndFrameCharacters(), config.getSkipCharacters());
	}

	@Override
	public InputStreamFraming getInputFraming (InputStream forStream) throws IOException {
		byte[] start = EscapedString.toByteArray(config.getStartFrameCharacters());
		byte[] end = EscapedString.toByteArray(config.getEndFrameCharacters());
		// If both delimiters are exactly one byte each, for example "<" and ">", the
		// single-character reader is used. Any other length, including an empty start or end, uses
		// the delimiter reader.
		if (start.length == 1 && end.length == 1)
			return new SingleCharInputFraming (forStream, (char) (start[0] & 0xff), (char) (end[0] & 0xff), config.getSkipCharacters());
		else
			return new DelimiterInputFraming (forStream, start, end, EscapedString.toByteArray(config.getSkipCharacters()));
	}

}

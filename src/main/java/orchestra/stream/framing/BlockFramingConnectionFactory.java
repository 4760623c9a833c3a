/*
 * Builds block framing objects for input and output from a block config. init has to supply that
 * config before either getter is used. Each call parses the escaped skip text again and creates a
 * new framing object. A parse IOException is passed on to the caller.
 */
package orchestra.stream.framing;

import ch.dradetix.io.framing.BlockInputFraming;
import ch.dradetix.io.framing.BlockOutputFraming;
import ch.dradetix.stream.api.InputStreamFraming;
import ch.dradetix.stream.api.OutputStreamFraming;
import ch.dradetix.util.EscapedString;

import java.io.IOException;
import java.io.InputStream;

public class BlockFramingConnectionFactory extends FramingConnectionFactory {

	private BlockFramingConfig config;

	@Override
	public void init (FramingConfig config) {
		this.config = (BlockFramingConfig) config;
	}

	@Override
	public OutputStreamFraming getOutputFraming () throws IOException {
		// Only the output side gets the cut and fill flags. The input side below uses just the
		// size and the skip bytes.
		return new BlockOutputFraming (config.getBlockSize(), EscapedString.toByteArray(config.getSkipCharacters()), config.isCutBlocks(), config.isFillBlocks());
	}

	@Override
	public InputStreamFraming getInputFraming (InputStream forStream) throws IOException {
		return new BlockInputFraming (forStream, config.getBlockSize(), EscapedString.toByteArray(config.getSkipCharacters()));
	}

}

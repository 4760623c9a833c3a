/*
 * Checks character and block framing as the channels build them. A config names its connection
 * factory class, the factory is created by reflection and initialized with the config, and it
 * supplies the input and output framings. read takes out-of-band data and messages in turn until
 * the framing returns no message, and write frames each message into one buffer. The cases cover
 * single and multi-byte delimiters, escaped bytes, start-only and end-only framing, skipped
 * separators, and block cutting and filling.
 */
package orchestra.stream.framing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.dradetix.stream.api.InputStreamFraming;
import ch.dradetix.stream.api.OutputStreamFraming;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Framings built as the channels build them: config, its connection factory, then the framing. */
class FramingTest {

	static CharacterFramingConfig chars(String start, String end, String skip) {
		CharacterFramingConfig config = new CharacterFramingConfig();
		config.setStartFrameCharacters(start);
		config.setEndFrameCharacters(end);
		config.setSkipCharacters(skip);
		return config;
	}

	static BlockFramingConfig blocks(int size, boolean cut, boolean fill) {
		BlockFramingConfig config = new BlockFramingConfig();
		config.setBlockSize(size);
		config.setCutBlocks(cut);
		config.setFillBlocks(fill);
		config.setSkipCharacters("\\r\\n");
		return config;
	}

	static FramingConnectionFactory factory(FramingConfig config) throws Exception {
		// The factory class needs an accessible no-argument constructor; init then hands it the
		// config.
		FramingConnectionFactory factory = config.getFactoryClass().getDeclaredConstructor().newInstance();
		factory.init(config);
		return factory;
	}

	/** Reads as the inbound channel does; out-of-band text is marked "OOB:". Ends when the framing says the stream ended. */
	static List<String> read(FramingConfig config, String input) throws Exception {
		InputStreamFraming framing = factory(config).getInputFraming(
				new ByteArrayInputStream(input.getBytes(StandardCharsets.ISO_8859_1)));
		List<String> result = new ArrayList<>();
		// The cap of 20 rounds turns a framing that never ends the stream into a failure instead
		// of an endless loop.
		for (int i = 0; i < 20; i++) {
			// Out-of-band bytes are read before the next message, so junk ahead of a start
			// delimiter comes out just before that message.
			if (framing.hasOOBData()) {
				try (InputStream oob = framing.readOOBData()) {
					result.add("OOB:" + new String(oob.readAllBytes(), StandardCharsets.ISO_8859_1));
				}
			}
			InputStream message = framing.readNextMessage();
			if (message == null) {
				return result;
			}
			try (message) {
				result.add(new String(message.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		throw new AssertionError("no end of stream after " + result);
	}

	static String write(FramingConfig config, String... messages) throws Exception {
		OutputStreamFraming framing = factory(config).getOutputFraming();
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		for (String message : messages) {
			// Closing the message stream finishes the frame, which writes the end delimiter or the
			// block padding.
			try (OutputStream out = framing.writeNextMessage(sink)) {
				out.write(message.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return sink.toString(StandardCharsets.ISO_8859_1);
	}

	@Test
	void singleCharacters() throws Exception {
		CharacterFramingConfig config = chars("<", ">", "\\r\\n");
		assertEquals(List.of("hello", "world"), read(config, "<hello>\r\n<world>"));
		assertEquals(List.of("OOB:junk", "msg"), read(config, "junk<msg>"));
		// Junk after the last message is reported as out-of-band before the end of the stream.
		assertEquals(List.of("a", "OOB:junk"), read(config, "<a>junk"));
		assertEquals(List.of("a"), read(chars("\\xff", "\\xfe", ""), "\u00ffa\u00fe"));
		assertEquals("<hello>\r\n", write(config, "hello"));
	}

	@Test
	void multiByteDelimiters() throws Exception {
		assertEquals(List.of("a", "OOB:x", "b"), read(chars("<<", ">>", "\\r\\n"), "<<a>>\r\nx<<b>>"));
		assertEquals(List.of("a", "b"), read(chars("", "\\r\\n", ""), "a\r\nb\r\n"));
		// With start-only framing, the bytes before the first delimiter form a message, so "a" is
		// a message, not out-of-band data.
		assertEquals(List.of("a", "b", "c"), read(chars("<<", "", ""), "a<<b<<c"));
		assertEquals(List.of("a", "OOB:x"), read(chars("<<", ">>", ""), "<<a>>x"));
		assertEquals(List.of("a", "b"), read(chars("\\xff\\xfe", "\\xfd\\xfc", ""), "\u00ff\u00fea\u00fd\u00fc\u00ff\u00feb\u00fd\u00fc"));
		assertEquals("<<a>>", write(chars("<<", ">>", ""), "a"));
	}

	@Test
	void blocks() throws Exception {
		assertEquals(List.of("abcd", "efgh"), read(blocks(4, false, false), "abcdefgh"));
		assertEquals(List.of("abcd", "efgh"), read(blocks(4, false, false), "abcd\r\n\r\n\r\n\r\nefgh"));
		// Fill pads a short message to the block size with the skip characters: "ab" plus \r\n
		// makes four bytes.
		assertEquals("ab\r\n", write(blocks(4, false, true), "ab"));
		// Cut keeps only whole blocks, so "abcdef" becomes "abcd".
		assertEquals("abcd", write(blocks(4, true, false), "abcdef"));
		// Without cut, the 6-byte message is padded to the next multiple of 4, which is 8 bytes,
		// and "ab" then fills one block.
		assertEquals("abcdef\r\nab\r\n", write(blocks(4, false, true), "abcdef", "ab"));

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (OutputStream out = factory(blocks(4, false, false)).getOutputFraming().writeNextMessage(sink)) {
			for (char c : "abcdef".toCharArray()) {
				out.write(c);
			}
		}
		// Without fill, single-byte writes pass through unchanged and nothing is padded.
		assertEquals("abcdef", sink.toString());
		InputStreamFraming framing = factory(blocks(4, false, false)).getInputFraming(new ByteArrayInputStream("abcdefgh".getBytes()));
		framing.readNextMessage().close(); // the rest of the block is skipped
		assertEquals("efgh", new String(framing.readNextMessage().readAllBytes()));
	}
}

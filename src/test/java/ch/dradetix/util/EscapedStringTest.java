/*
 * Checks that EscapedString turns escape sequences into raw bytes and rejects a bad hex digit. It
 * also checks that ByteArrayUtil.main prints its matches to standard error, and that indexOfEnd
 * reports a partial match at the end of the range it searches.
 */
package ch.dradetix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EscapedStringTest {

	@Test
	void escapes() throws IOException {
		// \\uHHHH stands for its two bytes, high byte first
		assertArrayEquals(new byte[] { 0x41, 0x00, 0x42, 0x0d, 0x0a, 0x09, '\\' },
				EscapedString.toByteArray("\\x41\\u0042\\r\\n\\t\\\\"));
		// A non-hex character after \x is an error, not a literal.
		assertThrows(IOException.class, () -> EscapedString.toByteArray("\\xG1"));
	}

	@Test
	void byteArrayUtilMainPrintsItsMatches() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is swapped for a buffer so main's lines can be counted; the finally block
		// restores it even if main throws.
		System.setErr(new PrintStream(printed, true));
		try {
			ByteArrayUtil.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// \R matches any line-break sequence, so the count does not depend on the platform's line
		// separator.
		String[] lines = printed.toString().split("\\R");
		assertEquals(9, lines.length);
		assertEquals("egg", lines[7]);
		assertEquals("muh", lines[8]);
		// a partial match at the end gives the number of needle bytes matched
		assertEquals(-2, ByteArrayUtil.indexOfEnd("xxeg".getBytes(), 0, 4, "eggnogg".getBytes(), 0));
	}
}

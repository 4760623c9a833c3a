package ch.dradetix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class EscapedString {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OutputStreamWriter encoder;
    String encoding;
    int pos;
    char[] chars;
    String orig;

    
    /**
     * Null gives null; a string without a backslash skips parsing and is encoded with the platform
     * default charset.
     */
    public static byte[] toByteArray (String toFilter) throws IOException{
        if (toFilter == null)
            return null;
        if (toFilter.indexOf('\\') < 0)
            return toFilter.getBytes();
        return new EscapedString(toFilter).getBytes();
    }

    public EscapedString(String toCheck) throws IOException {
        init(toCheck, new OutputStreamWriter(out));
    }

    public EscapedString(String toCheck, String encoding) throws IOException {
        init(toCheck, new OutputStreamWriter(out, encoding));
    }

    /**
     * Closing the writer after unescape pushes any buffered characters into out, so the result is
     * complete once the constructor returns.
     */
    private void init(String text, OutputStreamWriter encoder) throws IOException {
        this.orig = text;
        this.encoder = encoder;
        this.encoding = encoder.getEncoding();
        chars = orig.toCharArray();
        pos = 0;
        unescape();
        encoder.flush();
        encoder.close();
    }

    private void unescape() throws IOException {
        while (pos < chars.length) {
            if (chars[pos] == '\\') {
                pos++;
                // A lone trailing backslash is rejected with its index.
                if (pos >= chars.length)
                    throw new ArrayIndexOutOfBoundsException("Unterminated \\ escape at " + (pos - 1));
                
                processEscape();
            } else {
                encoder.write(chars[pos]);
                pos++;
            }
        }
    }

    /**
     * On entry pos is on the character after the backslash; the final pos++ steps past the last
     * character the escape used.
     */
    private void processEscape() throws IOException {
        switch (chars[pos]) {
            case 'b':
                encoder.write('\b');
                break;
            case 'f':
                encoder.write('\f');
                break;
            case 'n':
                encoder.write('\n');
                break;
            case 'r':
                encoder.write('\r');
                break;
            case 't':
                encoder.write('\t');
                break;
            case 'x':
                processHex();
                break;
            case 'u':
                processUnicode();
                break;
            case '\\':
                encoder.write('\\');
                break;
            default:
                encoder.write('\\');
                encoder.write(chars[pos]);
                break;
        }
        pos++;
    }

    private void processUnicode() throws IOException{
        if (pos+4 > chars.length)
            throw new ArrayIndexOutOfBoundsException("Unicode escape too short at " 
                    + pos + " in [" + orig + "]");
        // flush pending characters so the raw bytes keep their position
        encoder.flush();
        out.write(toNibble(chars[++pos]) << 4 | toNibble(chars[++pos]));
        out.write(toNibble(chars[++pos]) << 4 | toNibble(chars[++pos]));
    }

    /**
     * Writes one raw byte from two hex digits, first digit high: \x41 gives 0x41.
     */
    private void processHex() throws IOException{
        if (pos+2 > chars.length)
            throw new ArrayIndexOutOfBoundsException("Hexadecimal escape too short  at " 
                    + pos + " in [" + orig + "]");
        // flush pending characters so the raw byte keeps its position
        encoder.flush();
        out.write(toNibble(chars[++pos]) << 4 | toNibble(chars[++pos]));
    }

    /**
     * Maps a hex digit of either case to 0..15; any other character raises IOException.
     */
    private int toNibble(char c) throws IOException {
        if (c >= '0' && c <= '9')
            return c - '0';
        if (c >= 'a' && c <= 'f')
            return c - 'a' + 10;
        if (c >= 'A' && c <= 'F')
            return c - 'A' + 10;
        throw new IOException("Invalid hexadecimal token: <" + c  +">");
    }

    /**
     * Decodes the buffer with the writer's encoding, so raw escape bytes are read in that encoding
     * too.
     */
    @Override
    public String toString() {
        return out.toString(Charset.forName(encoding));
    }
    
    /**
     * Returns a fresh copy of the buffer on each call.
     */
    public byte[] getBytes(){
        return out.toByteArray();
    }
}

/*
 * Byte-array search helpers, chiefly indexOfEnd, which finds where a byte pattern ends in a buffer
 * and can carry a match cut off at the end of one buffer into the next. A negative result,
 * negated, is passed as offset to the next call so matching resumes at that needle position.
 * matches does the byte comparison, indexOf and contains are single-byte scans, and main prints
 * sample runs.
 */
package ch.dradetix.util;

public class ByteArrayUtil {
    /**
     * Searches haystack[lastOffset, len) with offset needle bytes already matched in the previous
     * segment; needle must not be empty. Returns the index just past a full match, the negated
     * count of needle bytes matched if the segment ends mid-match, or 0 for no match. Example:
     * "chickenegg" with "eggnogg" gives -3 for the tail "egg", and "nogg icecream" with offset 3
     * then gives 4.
     */
    public static int indexOfEnd(byte[] haystack, int lastOffset, int len, byte[] needle, int offset) {
        // first handle with a partial match at the last segment
        boolean partialMatch = false;
        // Continuation compares the rest of the needle with the segment start, clamped to len; a
        // still-partial match returns the negated running total, e.g. "no" after 3 bytes gives -5.
        if (offset > 0) {
            int compareLength = needle.length - offset;
            if (compareLength > len) {
                compareLength = len;
                partialMatch = true;
            }
            if (ByteArrayUtil.matches(haystack, lastOffset, needle, offset, compareLength)) {
                if (partialMatch)
                    return -(offset + compareLength);
                return needle.length - offset;
            }
            // A failed continuation is dropped and the segment is searched from scratch.
            partialMatch = false;
        }
        // continue with normal matches
        for (offset = lastOffset; offset < len; offset++) {
            if (haystack[offset] == needle[0]) {
                // Bytes left in the segment; fewer than the needle length allows only a prefix
                // match, e.g. 3 bytes from index 7 of "chickenegg".
                int matchLen = len - offset;
                if (matchLen >= needle.length) {
                    matchLen = needle.length;
                } else {
                    partialMatch = true;
                }
                if (ByteArrayUtil.matches(haystack, offset + 1, needle, 1, matchLen - 1)){
                    if (partialMatch)
                        return -matchLen;
                    return offset + needle.length;
                }
                
            }
        }
        // 0 signals that no match, full or partial, was found.
        return 0;
    }

    public static int indexOf(byte[] haystack, byte needle, int idx) {
        int l = haystack.length;
        for (int i = idx; i < l; i++) {
            if (haystack[i] == needle)
                return i;
        }
        return -1;
    }

    public static int indexOf(byte[] haystack, byte needle) {
        return ByteArrayUtil.indexOf(haystack, needle, 0);
    }

    public static boolean contains(byte[] haystack, byte needle) {
        return ByteArrayUtil.indexOf(haystack, needle) >= 0;
    }

    /**
     * Compares compareLength byte pairs from the two start positions; a length of 0 or less counts
     * as a match.
     */
    public static boolean matches(byte[] bytes1, int startAt1, byte[] bytes2, int startAt2, int compareLength) {
        while (compareLength-- > 0) {
            if (bytes1[startAt1++] != bytes2[startAt2++])
                return false;
        }
        return true;
    }

    /**
     * Test helper that encodes both strings with the platform default charset.
     */
    private static int indexOfEnd(String haystack, String needle, int offs) {
        byte[] bytes = haystack.getBytes();
        return indexOfEnd(bytes, 0, bytes.length, needle.getBytes(), offs);
    }

    public static void main(String[] args) {
        System.err.println(ByteArrayUtil.indexOfEnd("chickenegg", "eggnogg", 0));
        System.err.println(ByteArrayUtil.indexOfEnd("nogg icecream", "eggnogg", -ByteArrayUtil.indexOfEnd("chickenegg", "eggnogg", 0)));
        System.err.println(ByteArrayUtil.indexOfEnd("no", "eggnogg", -ByteArrayUtil.indexOfEnd("chickenegg", "eggnogg", 0)));
        System.err.println(ByteArrayUtil.indexOfEnd("gg icecream", "eggnogg", 5));
        System.err.println(ByteArrayUtil.indexOfEnd("chickenegg", "egg", 0));
        System.err.println(ByteArrayUtil.indexOfEnd("chickenegg", "chicken", 0));
        System.err.println(ByteArrayUtil.indexOfEnd("chickenegg", "icken", 0));
        System.err.println(("chickenegg".substring(ByteArrayUtil.indexOfEnd("chickenegg", "icken", 0))));
        System.err.println(("enemenemuh".substring(ByteArrayUtil.indexOfEnd("enemenemuh".getBytes(), 2, 10, "ene".getBytes(), 0))));
    }
}

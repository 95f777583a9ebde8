/*
 * Static string helpers: emptiness checks that also treat the literal text "null" as empty, hex
 * encoding and decoding through an uppercase digit table, digest-based ids from MD5Fast, lenient
 * integer parsing, whole-stream reading as UTF-8, and fitting text to a width with a TextPaint.
 * Hex decoding, integer parsing and tag stripping all route their emptiness checks through
 * isNullOrEmpty, so "null" is handled like an empty string there.
 */
package com.torberel.news360app.tools;

import android.graphics.Rect;
import android.text.Spannable;
import android.text.TextPaint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public final class StringUtil {

    private static final char[] lookup_hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * True for null, a zero-length string or the exact text "null"; whitespace-only text counts as
     * non-empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0 || "null".equals(value);
    }

    /**
     * Read once at class load; stringFromStreamWithNewLines does not use it and always appends \n.
     */
    public static String NEW_LINE = System.getProperty("line.separator");

    public static  String generateUniqueID() {
        // The UUID text, with dashes removed, is turned into bytes with the platform default
        // charset before digesting.
        return toHexString(new MD5Fast(UUID.randomUUID().toString().replace("-", "").getBytes()).getDigest());
    }

    public static String md5(String value) {
        return toHexString(new MD5Fast(value.getBytes()).getDigest());
    }

    public static String toHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(2 * array.length);
        for(int i = 0; i < array.length; ++i) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble: byte
            // -85 (0xAB) gives 10 here and 11 below, producing "AB".
            int n = array[i] >> 4 & 15;
            buffer.append(lookup_hex[n]);
            n = array[i] & 15;
            buffer.append(lookup_hex[n]);
        }
        return buffer.toString();
    }

    public static byte[] hexStringToBytes(String s) {
        if (isNullOrEmpty(s)) return new byte[0];
        int sz, i, j;
        byte[] result;
        sz = s.length();
        // Each byte needs two digits, so odd lengths are rejected.
        if ((sz & 0x01) != 0) {
            throw new IllegalArgumentException(
                    "hexStringToBytes requires an even number of hex characters");
        }
        result = new byte[sz / 2];

        // j advances twice per byte: for "1f" the nibble 1 is shifted to 16 and ORed with 15,
        // giving 31; a non-hex character throws from charToNibble.
        for (i = 0, j = 0; j < sz; i++) {
            result[i] = (byte)((charToNibble(s.charAt(j++)) << 4)
                    | charToNibble(s.charAt(j++)));
        }

        return result;
    }

    public static int getInt(String str) {
        return getInt(str, 0);
    }

    public static int getInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }

        // Trimming comes before the empty check, so " null " returns the default and " 42 " parses
        // to 42.
        str = str.trim();
        if (isNullOrEmpty(str)) {
            return defaultValue;
        }

        try {
            // Text that parseInt rejects, such as "4.2" or a value beyond int range, falls back to
            // the default.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static int charToNibble(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        } else if ('a' <= c && c <= 'f') {
            return c - 'a' + 0xa;
        } else if ('A' <= c && c <= 'F') {
            return c - 'A' + 0xa;
        } else {
            throw new IllegalArgumentException("Invalid hex character: " +
                    c);
        }
    }

    public static String removeHtmlTags(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        // The pattern removes each run from a "<" to the next ">" on the same line; text is
        // returned unchanged when it is null, empty or "null".
        return value.replaceAll("<.*?>", "");
    }

    public static String stringFromStream(InputStream stream) throws IOException {
        // readLine strips line terminators, so lines are joined with nothing between them: "a\nb"
        // becomes "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        StringBuffer result = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }

    public static String stringFromStreamWithNewLines(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        StringBuffer result = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line, the last included, gets a trailing \n, so "a\r\nb" becomes "a\nb\n".
            result.append(line).append("\n");
        }

        return result.toString();
    }

    public static boolean isStringContainsAny(String secretString, String[] items) {
        for (String item : items) {
            if (secretString.contains(item)) {
                return true;
            }
        }
        return false;
    }

    public static String ellipsizeTextEnding(String text, TextPaint paint, float targetWidth, int maxLines) {
        if (text == null || text.length() == 0) return "";

        int result = 0;
        String ellipsizeText = "...";
        Rect bounds = new Rect();
        paint.getTextBounds(ellipsizeText, 0, ellipsizeText.length(), bounds);

        // A target no wider than the ellipsis itself yields just "...".
        if (targetWidth <= bounds.right) {
            return ellipsizeText;
        }

        // The lines are treated as one long line: width 100 and 3 lines allow 300 pixels, ignoring
        // where words would wrap.
        float textWidth = targetWidth * maxLines;

        if (paint.breakText(text, true, textWidth, null) >= text.length()) {
            return text;
        }

        // Room for the ellipsis is taken off the end: with 300 pixels and a 12-pixel ellipsis,
        // text is cut to fit 288 pixels and trimmed before "..." is added.
        result = paint.breakText(text, true, textWidth - bounds.width(), null);

        return text.substring(0, result).trim() + ellipsizeText;
    }

    public static int getCharCountForRect(String text, TextPaint paint, int width, int height) {
        // The division truncates: height 100 with 24-pixel lines gives 4 lines.
        int maxLines = (int) (height / (paint.getFontMetrics().bottom - paint.getFontMetrics().top));

        String text1 = ellipsizeTextEnding(text, paint, width, maxLines);
        return text1.length();
    }

    public static void swipeSpans(Spannable spannable, Object oldSpan, Object newSpan) {
        // Start, end and flags are read before removeSpan, since a detached span reports -1 for
        // its positions.
        int spanStart = spannable.getSpanStart(oldSpan);
        int spanEnd = spannable.getSpanEnd(oldSpan);
        int spanFlags = spannable.getSpanFlags(oldSpan);
        spannable.removeSpan(oldSpan);
        spannable.setSpan(newSpan,spanStart,spanEnd,spanFlags);
    }

    public static String getClassSimpleName(Object object) {
        // getName keeps enclosing class names, so "a.b.Outer$Inner" becomes "Outer$Inner"; a name
        // with no dot is returned whole.
        String className = object.getClass().getName();
        int dot = className.lastIndexOf(".");
        if (dot > 0) {
            className = className.substring(dot + 1);
        }
        return className;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}

/*
 * Offers a null-or-empty check for text and a whole-file read decoded with a named charset.
 */
package net.sw;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class StringUtils {

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String readFile(final File file, final String charset) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }
}

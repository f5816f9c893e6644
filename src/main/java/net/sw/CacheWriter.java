package net.sw;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public final class CacheWriter {

    public static File fileFor(final String url, final File dir) {
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public static void write(final String url, final File dir) throws IOException {
        final File file = fileFor(url, dir);
        if (!file.exists()) {
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, file.toPath());
            }
        }
    }
}

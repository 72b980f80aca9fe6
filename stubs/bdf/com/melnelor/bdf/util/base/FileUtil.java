/*
 * Stand-in for the maker's base library (com.melnelor.bdf), which no registry serves: only the
 * members this project calls.
 */
package com.melnelor.bdf.util.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; a null stream gives null.
     */
    public static String toString(InputStream input) throws IOException {
        if (input == null) {
            return null;
        }
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

package com.b.a.c;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte-order mark check for the subtitle auto-detection.
 */
public class ByteOrderMark {

    /**
     * True when the file at path starts with a UTF-16 byte-order mark, FE FF (big endian) or
     * FF FE (little endian). An unreadable file gives false.
     */
    public static boolean isUtf16(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int first = in.read();
            int second = in.read();
            return (first == 0xFE && second == 0xFF) || (first == 0xFF && second == 0xFE);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to release
                }
            }
        }
    }
}

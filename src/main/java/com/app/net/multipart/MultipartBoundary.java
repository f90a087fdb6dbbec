/*
 * Holds one multipart boundary string and its precomputed ASCII byte forms: the delimiter line
 * that opens each part and the closing line that ends the body. A null or empty boundary is
 * replaced by a random one of 30 to 40 characters.
 */
package com.app.net.multipart;

import android.text.TextUtils;

import java.util.Random;

import org.apache.http.util.EncodingUtils;

class MultipartBoundary {
    private static final char[] ALPHABET = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final String boundary;
    private final byte[] boundaryBytes;
    private final byte[] endBoundaryBytes;

    MultipartBoundary(String boundary) {
        if (TextUtils.isEmpty(boundary)) {
            boundary = generateBoundary();
        }
        this.boundary = boundary;
        // Both lines carry their own CRLF, so callers write them as they are, without adding line
        // endings.
        String stringBoundary = "--" + boundary + "\r\n";
        String endStringBoundary = "--" + boundary + "--\r\n";
        boundaryBytes = EncodingUtils.getAsciiBytes(stringBoundary);
        endBoundaryBytes = EncodingUtils.getAsciiBytes(endStringBoundary);
    }

    String getBoundary() {
        return boundary;
    }

    byte[] getBoundaryBytes() {
        return boundaryBytes;
    }

    byte[] getEndBoundaryBytes() {
        return endBoundaryBytes;
    }

    private static String generateBoundary() {
        Random rand = new Random();
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        StringBuilder boundary = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            boundary.append(ALPHABET[rand.nextInt(ALPHABET.length)]);
        }
        return boundary.toString();
    }
}

/*
 * Turns one file into a body part whose announced length and written bytes come from the same
 * pieces: the getHeaders bytes, the file's size on disk and a closing CRLF. The two must agree
 * because the request streams at a fixed length, so a file that changes size between
 * getContentLength and writeTo breaks the upload.
 */
package com.app.net.multipart;

import com.app.net.http.HttpConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file sent as a form field: the boundary line and headers, the file's bytes as they are on
 * disk, then CRLF.
 */
class FilePart extends MultipartHeaders {
    private final File file;

    FilePart(final String name, final File file) {
        this.file = file;
        headersProvider = new HeadersProvider() {
            @Override
            public String getContentDisposition() {
                return "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"";
            }

            @Override
            public String getContentType() {
                return "Content-Type: application/octet-stream";
            }
        };
    }

    @Override
    public long getContentLength(MultipartBoundary multipartBoundary) {
        // For example, 120 header bytes and a 1000-byte file give 120 + 1000 + 2 = 1122.
        return getHeaders(multipartBoundary).length + file.length() + HttpConstants.LINE_END.length;
    }

    @Override
    public void writeTo(OutputStream out, MultipartBoundary multipartBoundary) throws IOException {
        out.write(getHeaders(multipartBoundary));
        // The file is copied in 8 KB chunks rather than read whole, and the stream is closed in
        // finally even when a write fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        out.write(HttpConstants.LINE_END);
    }
}

/*
 * Holds the parts of one body in the order they were added, with one boundary shared by all of
 * them, so the Content-Type header, the length sum and the written bytes agree. With no parts the
 * body is just the closing boundary.
 */
package com.app.net.multipart;

import com.app.net.UploadRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A multipart/form-data body: its parts, each after the boundary line, then the closing boundary.
 */
public class MultipartRequest {
    private final MultipartBoundary multipartBoundary = new MultipartBoundary(null);
    private final ArrayList<MultipartPart> parts = new ArrayList<MultipartPart>();

    public MultipartRequest addFile(String name, File file) {
        parts.add(new FilePart(name, file));
        return this;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + multipartBoundary.getBoundary();
    }

    public long getContentLength() {
        // Two parts of 1122 and 500 bytes with, say, a 44-byte closing boundary give 1666.
        long length = multipartBoundary.getEndBoundaryBytes().length;
        for (MultipartPart part : parts) {
            length += part.getContentLength(multipartBoundary);
        }
        return length;
    }

    /**
     * The listener, which may be null, hears of the bytes written so far.
     */
    public void writeTo(OutputStream out, UploadRequest.ProgressListener listener) throws IOException {
        // The total is summed again here, so the progress total matches the length UploadRequest
        // announced if the files are unchanged.
        OutputStream progressOut = new ProgressOutputStream(out, getContentLength(), listener);
        for (MultipartPart part : parts) {
            part.writeTo(progressOut, multipartBoundary);
        }
        progressOut.write(multipartBoundary.getEndBoundaryBytes());
        // The stream is flushed but not closed; closing is left to the caller, as
        // UploadRequest.send does.
        progressOut.flush();
    }
}

/*
 * Wraps an output stream and, after each write succeeds, reports the running count of bytes
 * written and the fixed total to an optional progress listener. Flush and close pass straight
 * through.
 */
package com.app.net.multipart;

import com.app.net.UploadRequest;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {
    private final OutputStream out;
    private long bytesWritten = 0;
    private final long totalBytes;
    private final UploadRequest.ProgressListener listener;

    public ProgressOutputStream(OutputStream out, long totalBytes, UploadRequest.ProgressListener listener) {
        this.out = out;
        this.totalBytes = totalBytes;
        this.listener = listener;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);

        // Bytes are counted only when a listener exists, and a write that throws is not counted
        // because the listener runs after it.
        if (listener != null) {
            bytesWritten++;
            listener.onProgress(bytesWritten, totalBytes);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        out.write(buffer);

        if (listener != null) {
            bytesWritten += buffer.length;
            listener.onProgress(bytesWritten, totalBytes);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);

        if (listener != null) {
            // Adds count rather than buffer.length, so a write with offset 10 and count 100 adds
            // 100.
            bytesWritten += count;
            listener.onProgress(bytesWritten, totalBytes);
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}

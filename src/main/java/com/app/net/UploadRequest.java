/*
 * Builds a multipart/form-data POST: addFile collects files into a MultipartRequest, and send
 * opens the connection, takes the content type and exact length from that request, then streams
 * the body through the listener. The caller owns the returned connection and reads the status and
 * answer from it.
 */
package com.app.net;

import com.app.net.multipart.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to one URL as a multipart/form-data POST.
 */
public class UploadRequest {
    private final String url;
    private final MultipartRequest multipartRequest = new MultipartRequest();

    public interface ProgressListener {
        void onProgress(long written, long total);
    }

    public UploadRequest(String url) {
        this.url = url;
    }

    public UploadRequest addFile(String name, File file) {
        multipartRequest.addFile(name, file);
        return this;
    }

    /**
     * Writes the whole body and returns the connection, from which the caller reads the answer.
     */
    public HttpURLConnection send(ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", multipartRequest.getContentType());
        // Fixed-length streaming sends the body without buffering it, so writeTo must produce
        // exactly this many bytes; this and the other settings must come before getOutputStream
        // connects.
        connection.setFixedLengthStreamingMode(multipartRequest.getContentLength());
        OutputStream out = connection.getOutputStream();
        try {
            multipartRequest.writeTo(out, listener);
        } finally {
            out.close();
        }
        return connection;
    }
}

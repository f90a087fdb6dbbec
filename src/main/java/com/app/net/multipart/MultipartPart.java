package com.app.net.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart/form-data body: its boundary line, its headers and its content.
 */
interface MultipartPart {
    long getContentLength(MultipartBoundary multipartBoundary);

    void writeTo(OutputStream out, MultipartBoundary multipartBoundary) throws IOException;
}

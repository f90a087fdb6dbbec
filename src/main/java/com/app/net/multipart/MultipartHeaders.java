/*
 * Base for multipart parts that builds their header block in ASCII: the opening boundary line, a
 * content-disposition line, a content-type line and a blank line. Subclasses must set
 * headersProvider before the first getHeaders call, which builds the bytes and caches them.
 */
package com.app.net.multipart;

import com.app.net.http.HttpConstants;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

abstract class MultipartHeaders implements MultipartPart {
    protected HeadersProvider headersProvider;
    private byte[] headers;

    // headers are built once and cached
    protected byte[] getHeaders(MultipartBoundary multipartBoundary) {
        // The cache ignores later boundary arguments: once built, the bytes made with the first
        // boundary are returned on every call.
        if (headers == null) {
            headers = buildHeaders(multipartBoundary);
        }
        return headers;
    }

    protected interface HeadersProvider {
        String getContentDisposition();
        String getContentType();
    }

    private byte[] buildHeaders(MultipartBoundary multipartBoundary) {
        if (headersProvider == null) {
            throw new RuntimeException("Uninitialized headersProvider");
        }
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(256);
        appendBytes(byteArrayBuffer, multipartBoundary.getBoundaryBytes());
        appendAscii(byteArrayBuffer, headersProvider.getContentDisposition());
        appendBytes(byteArrayBuffer, HttpConstants.LINE_END);
        appendAscii(byteArrayBuffer, headersProvider.getContentType());
        appendBytes(byteArrayBuffer, HttpConstants.LINE_END);
        // The second line end leaves an empty line, which separates the headers from the part
        // body.
        appendBytes(byteArrayBuffer, HttpConstants.LINE_END);
        return byteArrayBuffer.toByteArray();
    }

    private static void appendAscii(ByteArrayBuffer buffer, String value) {
        appendBytes(buffer, EncodingUtils.getAsciiBytes(value));
    }

    private static void appendBytes(ByteArrayBuffer buffer, byte[] bytes) {
        buffer.append(bytes, 0, bytes.length);
    }

}

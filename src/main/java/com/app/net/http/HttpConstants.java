package com.app.net.http;

import org.apache.http.util.EncodingUtils;

public final class HttpConstants {
    // CRLF, which ends every header line and the blank line after a header block.
    public static final byte[] LINE_END = EncodingUtils.getAsciiBytes("\r\n");

    private HttpConstants() {
    }
}

/*
 * Abstracts an HTTP response body, which can be read as a stream or a whole string, together with
 * its headers.
 */
package com.base.http;

import com.base.http.wrap.ProxyHeader;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseBody {

    InputStream byteStream();

    void close();

    ProxyHeader headers();

    String string() throws IOException;
}

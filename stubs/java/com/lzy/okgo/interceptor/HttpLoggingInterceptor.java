// Stand-in for OkGo 3.x (com.lzy.okgo.interceptor.HttpLoggingInterceptor, not served): an OkHttp interceptor that
// logs each request and response through java.util.logging; at Level.BODY with headers and text bodies.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    /**
     * This stub has only NONE and BODY, while OkGo's interceptor also offers the BASIC and HEADERS
     * levels.
     */
    public enum Level { NONE, BODY }

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + " " + request.url() + "\n" + request.headers());
        RequestBody requestBody = request.body();
        if (requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log(buffer.readUtf8());
        }
        Response response = chain.proceed(request);
        // Unlike OkGo, which adds the milliseconds the call took to this response line, the stub
        // logs no elapsed time.
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + "\n"
                + response.headers());
        if (response.body() != null && isText(response.body().contentType())) {
            log(response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) return false;
        String subtype = type.subtype().toLowerCase();
        return type.type().equals("text") || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }
}

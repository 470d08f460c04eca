// Stand-in for OkGo 3.x (com.lzy.okgo.convert.Converter, not served): turns the OkHttp response into the caller's type.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    T convertResponse(Response response) throws Throwable;
}

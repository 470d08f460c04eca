// Stand-in for OkGo 3.x (com.lzy.okgo.request.base.Request, not served): the request base shared by GetRequest and
// PostRequest (url, headers, params, cache policy, converter); adapt() hands a Call that runs it to a CallAdapter.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.policy.CachePolicy;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    protected String url;
    protected LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected CachePolicy<T> cachePolicy;
    protected Converter<T> converter;

    public Request(String url) {
        this.url = url;
    }

    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers.headersMap);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    public R cachePolicy(CachePolicy<T> cachePolicy) {
        this.cachePolicy = cachePolicy;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    /** The call runs the request through the cache policy. */
    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(() -> cachePolicy.requestSync());
    }

    /** An OkHttp call for this request on OkGo's client. */
    public okhttp3.Call getRawCall() {
        okhttp3.Request.Builder builder = generateRequestBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    protected abstract okhttp3.Request.Builder generateRequestBuilder();
}

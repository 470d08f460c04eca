// Stand-in for OkGo 3.x (com.lzy.okgo.cache.policy.BaseCachePolicy, not served): the base of the cache policies,
// holding the request; requestNetworkSync sends it through OkHttp and converts the response.
package com.lzy.okgo.cache.policy;

import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public abstract class BaseCachePolicy<T> implements CachePolicy<T> {
    protected Request<T, ?> request;

    public BaseCachePolicy(Request<T, ?> request) {
        this.request = request;
    }

    protected T requestNetworkSync() throws Throwable {
        Response response = request.getRawCall().execute();
        return request.getConverter().convertResponse(response);
    }
}

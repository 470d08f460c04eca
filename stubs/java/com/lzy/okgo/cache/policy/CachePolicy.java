// Stand-in for OkGo 3.x (com.lzy.okgo.cache.policy.CachePolicy, not served): how a request is answered
// (from the network and/or a cache); requestSync runs it and returns the converted body.
package com.lzy.okgo.cache.policy;

public interface CachePolicy<T> {
    T requestSync() throws Throwable;
}

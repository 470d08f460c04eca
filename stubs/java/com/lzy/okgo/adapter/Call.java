// Stand-in for OkGo 3.x (com.lzy.okgo.adapter.Call, not served): one run of a request; execute returns the
// converted body or throws what the network or the converter threw.
package com.lzy.okgo.adapter;

public interface Call<T> {
    T execute() throws Throwable;
}

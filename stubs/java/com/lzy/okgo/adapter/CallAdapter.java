// Stand-in for OkGo 3.x (com.lzy.okgo.adapter.CallAdapter, not served): turns a request's Call into the
// caller's type (for example an Rx Single).
package com.lzy.okgo.adapter;

public interface CallAdapter<T, R> {
    R adapt(Call<T> call);
}

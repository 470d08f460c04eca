/*
 * Stand-in for the Ximalaya open SDK's IDataCallBack: the answer of a CommonRequest call.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T t);

    void onError(int code, String message);
}

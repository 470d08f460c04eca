package com.solnevia.readperson.utils.network

import com.lzy.okgo.adapter.Call
import com.lzy.okgo.adapter.CallAdapter
import io.reactivex.Single

/**
 * Adapts a request to a Single that runs it when subscribed and emits the converted body once, or fails with
 * the exception the network or the converter threw (Network's converters put the server's resultMessage in it).
 */
class MyObservableBody<T> : CallAdapter<T, Single<T>> {

    override fun adapt(call: Call<T>): Single<T> {
        return Single.fromCallable { call.execute() }
    }
}

package com.solnevia.readperson.utils.network

import com.lzy.okgo.cache.policy.BaseCachePolicy
import com.lzy.okgo.request.base.Request

/**
 * Network-only cache policy: every request goes to the server; nothing is read from or written to a cache.
 */
class MyBaseCachePolicy<T>(request: Request<T, *>) : BaseCachePolicy<T>(request) {

    @Throws(Throwable::class)
    override fun requestSync(): T {
        return requestNetworkSync()
    }
}

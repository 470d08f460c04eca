// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): the deprecated custom.async, the same as doAsync.
package org.jetbrains.anko.custom

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.util.concurrent.Future

fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsync(task)

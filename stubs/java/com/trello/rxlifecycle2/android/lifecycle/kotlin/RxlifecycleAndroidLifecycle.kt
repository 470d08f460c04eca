// Stand-in for rxlifecycle-android-lifecycle-kotlin 2.2.2 (com.trello.rxlifecycle2), whose bindToLifecycle takes
// the old android.arch LifecycleOwner: the same extension for the androidx LifecycleOwner, handing on to the
// served rxlifecycle 2 core (RxLifecycle.bind, LifecycleTransformer).
package com.trello.rxlifecycle2.android.lifecycle.kotlin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

fun <T> Observable<T>.bindToLifecycle(owner: LifecycleOwner): Observable<T> = compose(lifecycleTransformer<T>(owner))

fun <T> Single<T>.bindToLifecycle(owner: LifecycleOwner): Single<T> = compose(lifecycleTransformer<T>(owner))

/** Ends the stream at the event matching the owner's last event (create-destroy, start-stop, resume-pause). */
private fun <T> lifecycleTransformer(owner: LifecycleOwner): LifecycleTransformer<T> {
    val events = BehaviorSubject.create<Lifecycle.Event>()
    owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> events.onNext(event) })
    return RxLifecycle.bind<T, Lifecycle.Event>(events, Function { event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> Lifecycle.Event.ON_DESTROY
            Lifecycle.Event.ON_START -> Lifecycle.Event.ON_STOP
            Lifecycle.Event.ON_RESUME -> Lifecycle.Event.ON_PAUSE
            else -> Lifecycle.Event.ON_DESTROY
        }
    })
}

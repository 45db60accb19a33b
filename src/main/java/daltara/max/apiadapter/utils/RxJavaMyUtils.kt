/*
 * Delays a Completable's completion until a timer also elapses; errors are held until both end.
 */
package daltara.max.apiadapter.utils

import java.util.concurrent.TimeUnit
import rx.Completable
import rx.Observable

fun Completable.atLeast(delay: Long, unit: TimeUnit): Observable<Long> =
    Observable.mergeDelayError(Observable.timer(delay, unit), toObservable()).ignoreElements()

package com.yy.mobile

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: what is posted reaches every subscriber registered for its type.
 */
class AppEventBus private constructor() {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> register(type: Class<T>): Observable<T> {
        return bus.ofType(type)
    }

    companion object {
        private val default = AppEventBus()

        @JvmStatic
        fun getDefault(): AppEventBus = default
    }
}

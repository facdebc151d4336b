package com.yy.mobile.bizmodel.login.union

import java.util.concurrent.ConcurrentHashMap

/**
 * Where the host hands in the implementations of the partner's interfaces.
 */
object Sly {
    @PublishedApi
    internal val actuals = ConcurrentHashMap<Class<*>, Any>()

    inline fun <reified T : Any> takeActual(): T? {
        return actuals[T::class.java] as T?
    }

    /**
     * Hands in the implementation of [type]; null takes it back.
     */
    fun <T : Any> putActual(type: Class<T>, actual: T?) {
        if (actual == null) actuals.remove(type) else actuals[type] = actual
    }
}

/*
 * Defines two reporting calls keyed by nullable event id and name; only reportEvent also passes a
 * Serializable value.
 */
package com.garvato.core.statistic

import java.io.Serializable

interface StatisticReporter {

    fun reportEvent(eventId: String?, eventName: String?, value: Serializable?)

    fun reportCount(eventId: String?, eventName: String?)
}

/*
 * Holds an outcome: a success flag with a nullable failure reason and a nullable JSON payload,
 * unchecked against the flag.
 */
package com.yy.mobile.union.api.impl

import org.json.JSONObject

internal data class AuthorizedResult  constructor(private val success : Boolean,private val failReason : String?,private val successObj : JSONObject?) {

    fun isSuccess() = success

    fun fetchFailReason() : String? {
        return failReason
    }

    fun fetchSuccessObj() : JSONObject? {
        return successObj
    }
}

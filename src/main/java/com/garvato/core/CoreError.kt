package com.garvato.core

/**
 * An error of one domain with its numeric code and, where there is one, a message for the user.
 */
data class CoreError(val domain: Domain, val code: Int, val message: String? = null) {

    enum class Domain {
        Auth
    }
}

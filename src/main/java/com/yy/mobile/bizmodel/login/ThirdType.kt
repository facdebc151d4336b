package com.yy.mobile.bizmodel.login

/**
 * The third-party account a login went through.
 */
enum class ThirdType {
    None
}

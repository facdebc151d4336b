package com.yy.mobile.bizmodel.login.union

/**
 * Union login of the MeiPai flavor, whose partner app offers the same login action as Laotie's.
 */
open class MeiPaiLoginUtil : LaotieLoginUtil()

/*
 * Empty class; its internal constructor allows instances only within this module.
 */
package com.yy.mobile.union.api.impl

class UnionApiPlaceholder internal constructor()

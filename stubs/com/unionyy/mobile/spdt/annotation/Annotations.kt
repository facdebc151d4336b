// Stand-in for the flavor framework's annotations and flavor classes.
package com.unionyy.mobile.spdt.annotation

import kotlin.reflect.KClass

annotation class SpdtExpect

annotation class SpdtActual(val ori: KClass<*>)

annotation class SpdtKeep

class LaotieFlavor

class VivoFlavor

class XiaomiFlavor

class MeipaiFlavor

class VivoLoginUtilExpect

class XiaoMiLoginUtilExpect

/*
 * Picks the UnionLoginUtil subclass that matches the build's current Spdt flavor, and returns null
 * for any flavor not listed.
 */
package com.yy.mobile.bizmodel.login.union

import com.unionyy.mobile.spdt.InstanceFactory
import com.unionyy.mobile.spdt.Spdt
import com.unionyy.mobile.spdt.annotation.LaotieFlavor
import com.unionyy.mobile.spdt.annotation.MeipaiFlavor
import com.unionyy.mobile.spdt.annotation.SpdtKeep
import com.unionyy.mobile.spdt.annotation.VivoFlavor
import com.unionyy.mobile.spdt.annotation.XiaomiFlavor

@SpdtKeep
class `UnionLoginUtil$$SpdtFactory`: InstanceFactory<UnionLoginUtil> {
    override fun create(): UnionLoginUtil? {
        // Classes are compared exactly, so a subclass of a listed flavor falls through to null.
        return when(Spdt.currentFlavor()::class.java) {
            LaotieFlavor::class.java -> LaotieLoginUtil()
            VivoFlavor::class.java -> VivoLoginUtil()
            XiaomiFlavor::class.java -> XiaoMiLoginUtil()
            MeipaiFlavor::class.java -> MeiPaiLoginUtil()
            else -> null
        }
    }
}

// Stand-in for the flavor framework: the host chooses the build's flavor, by default none of the
// partners'.
package com.unionyy.mobile.spdt

object Spdt {
    private var flavor: Any = Any()

    fun currentFlavor(): Any = flavor

    fun setFlavor(flavor: Any) {
        this.flavor = flavor
    }
}

interface InstanceFactory<T> {
    fun create(): T?
}

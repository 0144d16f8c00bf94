// Stand-in for Mapbox bindgen (com.mapbox.bindgen, part of Mapbox Maps SDK v10, not served here):
// Expected (an error or a value, with fold) and Value (a wrapped plain value).
package com.mapbox.bindgen

class Expected<E : Any, V : Any> private constructor(val error: E?, val value: V?) {
    val isError: Boolean get() = error != null
    val isValue: Boolean get() = value != null

    fun <R> fold(errorFun: (E) -> R, valueFun: (V) -> R): R =
        if (error != null) errorFun(error) else valueFun(value!!)

    override fun toString() = if (isError) "Expected(error=$error)" else "Expected(value=$value)"

    companion object {
        @JvmStatic
        fun <E : Any, V : Any> error(error: E): Expected<E, V> = Expected(error, null)

        @JvmStatic
        fun <E : Any, V : Any> value(value: V): Expected<E, V> = Expected(null, value)
    }
}

class Value private constructor(val contents: Any?) {
    constructor(value: String) : this(value as Any?)
    constructor(value: Long) : this(value as Any?)
    constructor(value: Double) : this(value as Any?)
    constructor(value: Boolean) : this(value as Any?)

    override fun equals(other: Any?) = other is Value && other.contents == contents
    override fun hashCode() = contents?.hashCode() ?: 0
    override fun toString() = contents.toString()
}

/*
 * Contract for types that write themselves into a JsonBuilder, used for nested values and lists.
 */
package com.selvivan.json

interface JsonSerializable {

    fun toJson(): JsonBuilder
}

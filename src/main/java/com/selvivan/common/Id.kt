package com.selvivan.common

import java.io.Serializable

/**
 * Base of the typed ids (tour, station, extra, user, comment). Two ids are equal when they are of
 * the same kind and hold the same value; toString() gives the raw value, as API parameters and
 * intent extras need it.
 */
open class Id(val value: String) : Serializable {
    /** The raw value, as the database code reads it. */
    val id: String
        get() = value

    /**
     * Compares runtime classes, so a tour id and a station id with equal values differ.
     */
    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as Id).value == value

    /**
     * Only the value is hashed; ids of different kinds that share a value just collide.
     */
    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value
}

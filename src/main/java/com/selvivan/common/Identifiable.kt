/*
 * Exposes a typed id for implementing types such as HistoryEntry.
 */
package com.selvivan.common

interface Identifiable<ID : Id> {
    val id: ID
}

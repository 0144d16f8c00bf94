/*
 * Holds one cached value with an access time that starts at creation and is reset to now each time
 * entry is read.
 */
package com.selvivan.common

import java.util.concurrent.atomic.AtomicLong

class CacheMapEntry<K, V>(
    val key: K,
    private val _entry: V,
) {
    var lastAccess: AtomicLong = AtomicLong(System.currentTimeMillis())
    val entry : V
        get() {
            lastAccess.set(System.currentTimeMillis())
            return _entry
        }

    val entryWithoutSettingLastAccess get() = _entry

}

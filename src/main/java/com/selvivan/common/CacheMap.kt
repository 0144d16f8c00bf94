/*
 * Bounded cache over a ConcurrentHashMap: put wraps each value in a CacheMapEntry stamped with the
 * current time, get refreshes that stamp, and a put that pushes the size past maxElements drops
 * the entry with the oldest stamp.
 */
package com.selvivan.common

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class CacheMap<K : Any, V>(private val maxElements: Int) : Logging {

    private val map = ConcurrentHashMap<K, CacheMapEntry<K, V>>()

    fun put(key: K, value: V) {
        map[key] = CacheMapEntry(key, value)

        if (map.size > maxElements) {
            // evict the least recently accessed entry
            val list = Collections.list(map.elements())
            val oldestEntry = list.minByOrNull { it.lastAccess.get() }
            map.remove(oldestEntry!!.key)

            logInfo("removed oldest entry from cache map: ${oldestEntry.key}")
        }

        logInfo("Was put into cache: $key")
    }

    fun contains(key: K): Boolean = map.containsKey(key)

    operator fun get(key: K): V? = map[key]?.entry

    fun find(matcher: (K, V) -> Boolean) = map.entries
        .firstOrNull { matcher(it.key, it.value.entryWithoutSettingLastAccess) }?.value?.entry

    fun remove(key: K) {
        map.remove(key)
    }

    fun clear() {
        map.clear()
    }

}

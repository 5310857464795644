/*
 * Gives subclasses a keyed cache built on Android's LruCache, which by default counts entries.
 * With capacity 10, the eleventh distinct set evicts the least recently used value.
 */
package com.fenvevo.core.localstorage

import android.util.LruCache

abstract class LruCacheWrapper<T : Any, R>(
    capacity: Int = 10
) {
    private val cache: LruCache<T, R> = LruCache(capacity)

    fun evict(key: T): R? {
        return cache.remove(key)
    }

    fun evictAll() {
        cache.evictAll()
    }

    fun get(key: T): R? {
        return cache.get(key)
    }

    fun getSnapshot(): Map<T, R> {
        return cache.snapshot()
    }

    fun set(key: T, value: R) {
        cache.put(key, value)
    }
}

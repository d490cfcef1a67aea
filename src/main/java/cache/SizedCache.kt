/*
 * LRU map: access order plus removeEldestEntry drop the least recently used entry beyond maxSize.
 */
package cache

/** Keeps the most recently used entries, up to its size. */
class SizedCache(private val maxSize: Int) : LinkedHashMap<Any?, Any?>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?) = size > maxSize
}

/*
 * Turns an index into the key of the list item there.
 */
package snr.keikopos.feature.master

class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

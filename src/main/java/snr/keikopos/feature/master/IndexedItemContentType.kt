/*
 * Maps an index to the list item there, then applies the content-type function to it.
 */
package snr.keikopos.feature.master

class IndexedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

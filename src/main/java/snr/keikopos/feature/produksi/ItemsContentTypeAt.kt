/*
 * Turns a per-item content type function into a lookup by index over a fixed list.
 */
package snr.keikopos.feature.produksi

class ItemsContentTypeAt : (Int) -> Any? {
    private val contentType: (Any?) -> Any?
    private val items: List<Any?>
    constructor(contentType: (Any?) -> Any?, items: List<Any?>) {
        this.contentType = contentType
        this.items = items
    }

    override fun invoke(index: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}

/*
 * Turns a per-item key function into a lookup by index over a fixed list.
 */
package snr.keikopos.feature.produksi

class ItemsKeyAt : (Int) -> Any? {
    private val key: (Any?) -> Any?
    private val items: List<Any?>
    constructor(key: (Any?) -> Any?, items: List<Any?>) {
        this.key = key
        this.items = items
    }

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

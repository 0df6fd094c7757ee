/*
 * A key function that ignores its item and always returns null.
 */
package snr.keikopos.feature.master

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

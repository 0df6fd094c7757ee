/*
 * Key function that gives every item a null key, so items have no explicit key.
 */
package snr.keikopos.feature.produksi

object ItemsDefaultKeyNull : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}

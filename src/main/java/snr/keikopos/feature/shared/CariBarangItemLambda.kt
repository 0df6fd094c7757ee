package snr.keikopos.feature.shared

internal class CariBarangItemLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Default content type: every item shares the null content type
    override fun invoke(position: Int): Any?{
        // Result is discarded, but an out-of-range position still throws here.
        items[position]
        return null
    }
}

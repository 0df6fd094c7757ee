package snr.keikopos.feature.produksi

import java.util.Comparator

import snr.keikopos.models.RekananModel

/**
 * Throws ClassCastException for non-RekananModel elements; null nama sorts first.
 */
class RekananByNamaComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((a as RekananModel).nama, (b as RekananModel).nama)
}

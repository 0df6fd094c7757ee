/*
 * Orders RekananModel values by nama, for sorting them by name.
 */
package snr.keikopos.feature.produksi

import java.util.Comparator

import snr.keikopos.models.RekananModel

/**
 * A null nama sorts first.
 */
class RekananByNamaComparator2 : Comparator<RekananModel> {
    /**
     * compareValues uses the natural order of nama; equal names give zero.
     */
    override fun compare(a: RekananModel, b: RekananModel): Int = compareValues(a.nama, b.nama)
}

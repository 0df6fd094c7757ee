/*
 * Sorts string rows in descending order by index 2, compared as strings.
 */
package snr.keikopos.feature.sections

class LaporanMenuDescendingColumn2Comparator : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int = compareValues(b[2], a[2])
}

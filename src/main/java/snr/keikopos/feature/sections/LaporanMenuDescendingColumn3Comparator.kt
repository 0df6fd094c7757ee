/*
 * Sorts string rows in descending order by index 3, compared as strings.
 */
package snr.keikopos.feature.sections

class LaporanMenuDescendingColumn3Comparator : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int = compareValues(b[3], a[3])
}

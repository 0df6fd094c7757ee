/*
 * Sorts StockCardRow values in ascending order by tanggal, using compareValues.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.StockCardRow

class LaporanMenuTanggalComparator : Comparator<StockCardRow> {
    override fun compare(a: StockCardRow, b: StockCardRow): Int = compareValues(a.tanggal, b.tanggal)
}

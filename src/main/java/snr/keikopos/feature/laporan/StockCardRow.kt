package snr.keikopos.feature.laporan

// BASELINE STUB: replaced by the reports code.
class StockCardRow(val tanggal: String?)

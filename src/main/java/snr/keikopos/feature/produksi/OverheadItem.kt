package snr.keikopos.feature.produksi

/** An overhead line of a work order as the form edits it; biaya is the typed text. */
class OverheadItem(val id: String, val nama: String, val biaya: String, val kodeAkunBayar: String)

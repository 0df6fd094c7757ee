/*
 * Maps a business-type string to one set of Indonesian labels for the production feature, so the
 * same screens read as assembly, servicing, compounding or manufacturing depending on the kind of
 * shop. Callers pass the business type to the companion get, which builds a new label set on each
 * call. The two success-message properties are derived from spk each time they are read, so they
 * always match the chosen term.
 */
package snr.keikopos.feature.produksi

data class ProductionLabels(
    val menuProduksi: String,
    val bom: String,
    val spk: String,
    val subtitle: String,
    val topBarTitle: String,
    val biayaProduksi: String,
    val rekanan: String
) {
    /**
     * Computed from spk on every read rather than stored, so for "APOTEK" this yields "Peracikan
     * berhasil disimpan:" and for an unknown type "SPK berhasil disimpan:".
     */
    val suksesSimpanSpk: String get() = "$spk berhasil disimpan:"
    val suksesUpdateSpk: String get() = "$spk berhasil diperbarui:"

    companion object {
        fun get(tipeUsaha: String?): ProductionLabels {
            // Matching is exact and case-sensitive, so null, a lowercase value such as "retail",
            // or any type not listed falls to the else branch and gets the generic manufacturing
            // labels (BOM, SPK, Surat Perintah Kerja).
            return when (tipeUsaha) {
                "RETAIL" -> ProductionLabels(
                    menuProduksi = "Perakitan",
                    bom = "Paket",
                    spk = "Perakitan",
                    subtitle = "Proses Perakitan Barang",
                    topBarTitle = "Perakitan Barang",
                    biayaProduksi = "Biaya Perakitan",
                    rekanan = "Partner Produksi"
                )
                "ELEKTRONIK" -> ProductionLabels(
                    menuProduksi = "Servis",
                    bom = "Rincian Komponen",
                    spk = "Perintah Kerja",
                    subtitle = "Proses Servis / Perbaikan",
                    topBarTitle = "Perintah Kerja",
                    biayaProduksi = "Biaya Servis",
                    rekanan = "Partner Servis"
                )
                "BENGKEL" -> ProductionLabels(
                    menuProduksi = "Service",
                    bom = "Rincian Part",
                    spk = "Perintah Kerja",
                    subtitle = "Proses Service / Pengerjaan",
                    topBarTitle = "Perintah Kerja",
                    biayaProduksi = "Biaya Service",
                    rekanan = "Partner Service"
                )
                "APOTEK" -> ProductionLabels(
                    menuProduksi = "Peracikan",
                    bom = "Resep",
                    spk = "Peracikan",
                    subtitle = "Proses Peracikan Obat",
                    topBarTitle = "Resep Peracikan",
                    biayaProduksi = "Biaya Peracikan",
                    rekanan = "Partner Racik"
                )
                else -> ProductionLabels(
                    menuProduksi = "Produksi",
                    bom = "BOM",
                    spk = "SPK",
                    subtitle = "Proses Produksi Barang",
                    topBarTitle = "Surat Perintah Kerja",
                    biayaProduksi = "Biaya Produksi",
                    rekanan = "Partner Produksi"
                )
            }
        }
    }
}

package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel

// ═════════════════════════════════════════════════════════════════════════════
// Baca/tulis state delegate BOMScreen
// ═════════════════════════════════════════════════════════════════════════════

private fun readSatuanExpanded(satuanExpandedDelegate: MutableState<Boolean>): Boolean {
    // Reading value inside a composable subscribes that scope, so it recomposes when the value is
    // reassigned; every reader in this file works the same way.
    return satuanExpandedDelegate.value
}
private fun writeSatuanExpanded(
    satuanExpandedDelegate: MutableState<Boolean>,
    z: Boolean
) {
    satuanExpandedDelegate.value = z
}
private fun readLokasiExpanded(lokasiExpandedDelegate: MutableState<Boolean>): Boolean {
    return lokasiExpandedDelegate.value
}
private fun writeLokasiExpanded(
    lokasiExpandedDelegate: MutableState<Boolean>,
    z: Boolean
) {
    lokasiExpandedDelegate.value = z
}
/**
 * This takes a read-only State, so there is no matching writer here; the value changes only
 * through whoever owns the underlying state.
 */
private fun readIsWideScreen(isWideScreenDelegate: State<Boolean>): Boolean {
    return isWideScreenDelegate.value
}

private fun readToastLevel(toastLevelDelegate: MutableState<ToastLevel>): ToastLevel {
    return toastLevelDelegate.value
}

/**
 * Internal rather than private, so other files in this module can set the toast level on this
 * screen's state.
 */
internal fun writeToastLevel(toastLevelDelegate: MutableState<ToastLevel>, level: ToastLevel) {
    toastLevelDelegate.value = level
}
private fun readListBarang(listBarangDelegate: MutableState<List<BarangModel>>): List<BarangModel> {
    return listBarangDelegate.value
}
private fun writeListBarang(
    listBarangDelegate: MutableState<List<BarangModel>>,
    list: List<BarangModel>
) {
    listBarangDelegate.value = list
}
/**
 * Internal, like the BOM list and multi-price writers, so the selected product can be read and
 * replaced from outside this file.
 */
internal fun readSelectedProduk(selectedProdukDelegate: MutableState<BarangModel>): BarangModel {
    return selectedProdukDelegate.value
}
internal fun writeSelectedProduk(
    selectedProdukDelegate: MutableState<BarangModel>,
    model: BarangModel
) {
    selectedProdukDelegate.value = model
}
internal fun readBomItems(bomItemsDelegate: MutableState<List<BillOfMaterialsEntity>>): List<BillOfMaterialsEntity> {
    return bomItemsDelegate.value
}
internal fun writeBomItems(
    bomItemsDelegate: MutableState<List<BillOfMaterialsEntity>>,
    list: List<BillOfMaterialsEntity>
) {
    // Only reassigning value notifies readers. Replace the list as a whole, because changing the
    // contents of the same list object in place is not observed.
    bomItemsDelegate.value = list
}
private fun readSearchProduk(searchProdukDelegate: MutableState<String>): String {
    return searchProdukDelegate.value
}
private fun writeSearchProduk(
    searchProdukDelegate: MutableState<String>,
    s: String
) {
    searchProdukDelegate.value = s
}
private fun readKodeBahan(kodeBahanDelegate: MutableState<String>): String {
    return kodeBahanDelegate.value
}
private fun writeKodeBahan(
    kodeBahanDelegate: MutableState<String>,
    s: String
) {
    kodeBahanDelegate.value = s
}
/**
 * Quantity is kept as raw text, so it may be empty or non-numeric; nothing here parses or
 * validates it.
 */
private fun readQty(qtyDelegate: MutableState<String>): String {
    return qtyDelegate.value
}
private fun writeQty(qtyDelegate: MutableState<String>, s: String) {
    qtyDelegate.value = s
}
private fun readUrutanProses(urutanProsesDelegate: MutableState<String>): String {
    return urutanProsesDelegate.value
}
private fun writeUrutanProses(
    urutanProsesDelegate: MutableState<String>,
    s: String
) {
    urutanProsesDelegate.value = s
}
private fun readNamaProses(namaProsesDelegate: MutableState<String>): String {
    return namaProsesDelegate.value
}
private fun writeNamaProses(
    namaProsesDelegate: MutableState<String>,
    s: String
) {
    namaProsesDelegate.value = s
}
private fun readLokasiBahan(lokasiBahanDelegate: MutableState<String>): String {
    return lokasiBahanDelegate.value
}
private fun writeLokasiBahan(
    lokasiBahanDelegate: MutableState<String>,
    s: String
) {
    lokasiBahanDelegate.value = s
}
private fun readListLokasi(listLokasiDelegate: MutableState<List<LokasiModel>>): List<LokasiModel> {
    return listLokasiDelegate.value
}
private fun writeListLokasi(
    listLokasiDelegate: MutableState<List<LokasiModel>>,
    list: List<LokasiModel>
) {
    listLokasiDelegate.value = list
}
private fun readShowCariBahan(showCariBahanDelegate: MutableState<Boolean>): Boolean {
    return showCariBahanDelegate.value
}
private fun writeShowCariBahan(
    showCariBahanDelegate: MutableState<Boolean>,
    z: Boolean
) {
    showCariBahanDelegate.value = z
}
private fun readShowDeleteBom(showDeleteBomDelegate: MutableState<Boolean>): Boolean {
    return showDeleteBomDelegate.value
}
private fun writeShowDeleteBom(
    showDeleteBomDelegate: MutableState<Boolean>,
    z: Boolean
) {
    showDeleteBomDelegate.value = z
}
private fun readListMultiPrice(
    listMultiPriceDelegate: MutableState<List<BarangMultiPriceModel>>
): List<BarangMultiPriceModel> {
    return listMultiPriceDelegate.value
}
internal fun writeListMultiPrice(
    listMultiPriceDelegate: MutableState<List<BarangMultiPriceModel>>,
    list: List<BarangMultiPriceModel>
) {
    listMultiPriceDelegate.value = list
}
private fun readSatuanBahan(satuanBahanDelegate: MutableState<String>): String {
    return satuanBahanDelegate.value
}
private fun writeSatuanBahan(
    satuanBahanDelegate: MutableState<String>,
    s: String
) {
    satuanBahanDelegate.value = s
}
/**
 * Unlike the other form fields, which are kept as text, konversi is held as a Double.
 */
private fun readKonversi(konversiDelegate: MutableState<Double>): Double {
    return konversiDelegate.value
}
private fun writeKonversi(
    konversiDelegate: MutableState<Double>,
    d: Double
) {
    konversiDelegate.value = d
}

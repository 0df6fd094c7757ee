/*
 * Maps a report's display name to the filter fields its dialog shows and to its server route, plus
 * helpers that load active users into Compose state and percent-encode query values.
 * getFilterConfig and buildReportRoute are separate exact, case-sensitive matches on the same
 * names, so adding or renaming a report means editing both; unknown names get FilterConfig()
 * defaults and a null route. enc encodes as UTF-8, then turns the form-style + for a space into
 * %20: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc"; a literal plus is already %2B, so the replace
 * cannot touch it.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.net.URLEncoder
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.UserEntity

/**
 * Tentukan filter field mana yang visible untuk report name ini.
 * Eksplisit ditampilkan filter relevan.
 */
fun getFilterConfig(name: String): FilterConfig {
    // Setiap report ditentukan field mana yang relevan ditampilkan;
    // report yang tidak dikenal memakai FilterConfig() default
    return when (name) {
        "Sales Sumaries" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true)
        "Pembayaran Hutang" -> FilterConfig(showDateRange = true, showSupplier = true)
        "Daftar Piutang" -> FilterConfig(showCustomer = true)
        "Daftar Hutang" -> FilterConfig(showSupplier = true)
        "Daftar Supplier" -> FilterConfig(showSupplier = true)
        "Laba Rugi HTML" -> FilterConfig(showDateRange = true, showAccountCategory = true)
        "Buku Besar HTML" -> FilterConfig(showDateRange = true, showAccount = true)
        "Kartu Stock" -> FilterConfig(showDateRange = true, showWarehouse = true, showProduct = true)
        "By Barang" -> FilterConfig(showDateRange = true, showProduct = true)
        "Mutasi Stock" -> FilterConfig(showDateRange = true, showWarehouse = true, showProduct = true, showSource = true)
        "Mutasi Stock Detail" -> FilterConfig(showDateRange = true, showWarehouse = true, showProduct = true, showSource = true)
        "Head Detail" -> FilterConfig(showDateRange = true, showSupplier = true)
        "Stock" -> FilterConfig(showCategory = true, showWarehouse = true, showProduct = true)
        "Opname" -> FilterConfig(showDateRange = true, showWarehouse = true, showProduct = true)
        "Penjualan per Tipe Customer" -> FilterConfig(showDateRange = true, showCustomerType = true)
        "Laba Rugi Multi-Bulan" -> FilterConfig(showDateRange = true, showAccountCategory = true)
        "Neraca - Skontro" -> FilterConfig(showDateRange = true, showAccountCategory = true)
        "Neraca - Staffel" -> FilterConfig(showDateRange = true, showAccountCategory = true)
        "Cara Bayar" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true, showUser = true)
        "Perubahan Modal" -> FilterConfig(showDateRange = true)
        "Biaya Operasional" -> FilterConfig(showDateRange = true, showWarehouse = true)
        "Neraca - Mutasi" -> FilterConfig(showDateRange = true)
        "Top Sales" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true, showLocation = true, showUser = true)
        "Group By Barang" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true, showUser = true)
        "Group By Nota" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true, showUser = true)
        "Group By User" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true, showUser = true)
        "Group By Customer" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true, showUser = true)
        "Retur Beli" -> FilterConfig(showDateRange = true, showWarehouse = true, showSupplier = true)
        "Retur Jual" -> FilterConfig(showDateRange = true, showWarehouse = true, showCustomer = true)
        "SPK" -> FilterConfig(showDateRange = true, showWarehouse = true, showProduct = true, showStatus = true, showSalesUser = true)
        "By Nota" -> FilterConfig(showDateRange = true, showWarehouse = true)
        "By Supplier" -> FilterConfig(showDateRange = true, showSupplier = true)
        "Penerimaan Piutang" -> FilterConfig(showDateRange = true, showCustomer = true)
        "Sales Sumaries With Detail" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true)
        "Sales Sumaries BKP/NonBKP" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true)
        "Sales Sumaries WIth More Detail" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true)
        "Sales Sumaries NoDetail" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showCustomer = true, showProduct = true)
        "Daftar Produk" -> FilterConfig(showCategory = true, showWarehouse = true, showSupplier = true)
        "Sales Users" -> FilterConfig(showDateRange = true, showUser = true)
        "Nilai Stock" -> FilterConfig(showCategory = true, showWarehouse = true, showProduct = true)
        "Perhitungan Stok" -> FilterConfig(showCategory = true, showWarehouse = true, showProduct = true)
        "Hutang Jatuh Tempo" -> FilterConfig(showDateRange = true, showSupplier = true)
        "Sales & Stock" -> FilterConfig(showDateRange = true, showCategory = true, showWarehouse = true, showSupplier = true, showProduct = true)
        "Daftar Customer" -> FilterConfig(showCustomer = true)
        "Arus Kas" -> FilterConfig(showDateRange = true)
        "Piutang Jatuh Tempo" -> FilterConfig(showDateRange = true, showCustomer = true)
        else -> FilterConfig()
    }
}

/**
 * Build server route untuk report; null bila report tidak punya route.
 */
fun buildReportRoute(name: String): String? {
    // A null result means no route. Several names that getFilterConfig configures, such as "Kartu
    // Stock", "Mutasi Stock", "Laba Rugi HTML" and "Arus Kas", fall to the else branch here, so
    // callers must handle null even for reports that have filters. Routes carry no leading slash.
    // The grouping comments follow the path prefixes rather than the report names: "Group By
    // Customer", "Group By User" and "Cara Bayar" go to Sales/Head endpoints, while "Group By
    // Nota" and "Group By Barang" go to Sales/Detail.
    return when (name) {
        // Sales Detail GroupBy
        "Group By Nota" -> "api/WebReport/Sales/Detail/GroupByNota"
        "Group By Barang" -> "api/WebReport/Sales/Detail/GroupByBarang"
        "Group By Customer" -> "api/WebReport/Sales/Head/GroupByCustomer"
        "Group By User" -> "api/WebReport/Sales/Head/GroupByUser"
        "Cara Bayar" -> "api/WebReport/Sales/Head/GroupByCaraBayar"

        // Sales other
        "Top Sales" -> "api/WebReport/Sales/TopSales"
        "Sales Users" -> "api/WebReport/Sales/RekapUser"
        "Sales & Stock" -> "api/WebReport/Sales/SalesAndStock"
        "Sales Sumaries" -> "api/WebReport/Sales/Sumaries/Sumaries"
        "Sales Sumaries WIth More Detail" -> "api/WebReport/Sales/Sumaries/DetailDetail"
        "Sales Sumaries With Detail" -> "api/WebReport/Sales/Sumaries/Detail"
        "Sales Sumaries BKP/NonBKP" -> "api/WebReport/Sales/Sumaries/BKP"
        "Sales Sumaries NoDetail" -> "api/WebReport/Sales/Sumaries/NoDetail"

        // Purchase
        "By Barang" -> "api/WebReport/Purchase/Detail/GroupByBarang"
        "By Nota" -> "api/WebReport/Purchase/Detail/GroupByNota"
        "By Supplier" -> "api/WebReport/Purchase/Head/GroupBySupplier"
        "Head Detail" -> "api/WebReport/Purchase/HeadDetail"

        // Stock
        "Stock" -> "api/WebReport/Stock/Stock"
        "Opname" -> "api/WebReport/Stock/Opname"

        // Master
        "Daftar Supplier" -> "api/WebReport/Supplier/DaftarSupplier"
        "Daftar Hutang" -> "api/WebReport/Supplier/DaftarHutang"
        "Pembayaran Hutang" -> "api/WebReport/Supplier/PembayaranHutang"
        "Hutang Jatuh Tempo" -> "api/WebReport/Supplier/HutangJatuhTempo"
        "Daftar Customer" -> "api/WebReport/Customer/DaftarCustomer"
        "Daftar Piutang" -> "api/WebReport/Customer/DaftarPiutang"
        "Penerimaan Piutang" -> "api/WebReport/Customer/PenerimaanPiutang"
        "Piutang Jatuh Tempo" -> "api/WebReport/Customer/PiutangJatuhTempo"
        "Daftar Produk" -> "api/WebReport/DaftarProduk"

        // Retur
        "Retur Jual" -> "api/WebReport/ReturJual"
        "Retur Beli" -> "api/WebReport/ReturBeli"
        "Biaya Operasional" -> "api/WebReport/BiayaOperasional"

        else -> null
    }
}

/**
 * Returns a State that starts as an empty list and is filled once by a coroutine, so the first
 * frame always sees no users and the UI must tolerate that. remember with no keys keeps the same
 * MutableState across recompositions, and LaunchedEffect(Unit) is keyed on a constant, so the load
 * runs only when the caller enters composition, not on each recomposition. Leaving and re-entering
 * composition creates new state and loads again. The effect belongs to the caller's composition,
 * so its coroutine is cancelled if the caller leaves before the load finishes.
 */
@Composable
fun UserDao.getActiveUsersList(): State<List<UserEntity>> = remember { mutableStateOf(emptyList<UserEntity>()) }.also { state ->
    LaunchedEffect(Unit) {
        // Assigning to the remembered MutableState makes the result visible: composables reading
        // the returned State recompose with the loaded list. If the list were written to a fresh
        // state object instead, callers would keep the empty initial list. The read runs inside
        // the effect's coroutine rather than in the composable body, which may execute many times,
        // so the data access happens once per entry into composition.
        state.value = getActiveUsers()
    }
}

/**
 * URL encode value untuk query param (UTF-8, spasi sebagai %20).
 */
fun String.enc() = URLEncoder.encode(this, Charsets.UTF_8).replace("+", "%20")

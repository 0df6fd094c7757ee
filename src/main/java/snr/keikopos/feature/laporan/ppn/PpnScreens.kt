/*
 * Two report screens share one composable that runs a date-range SQL query and lists each
 * transaction with its DPP, PPN and total, plus a totals line. The range lives in two text states
 * that default to the first day of the current month and today. A `LaunchedEffect` keyed on both
 * states reruns the query whenever either one changes, and it replaces `rows`. The header, data
 * and footer lines are all drawn by `PpnLine` with six cells each, so their columns line up.
 */
package snr.keikopos.feature.laporan.ppn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.time.LocalDate
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.formatCurrency
import snr.keikopos.util.BackHandler

/** One transaction in a PPN report: its number, date, partner, base (DPP), VAT (PPN) and total. */
class PpnRow(val no: String, val tanggal: String, val pihak: String, val dpp: Double, val ppn: Double, val total: Double)

/** Input VAT: the purchases in the date range. */
class PpnMasukanScreenBinding : Screen {
    /**
     * Only the first ten characters of `tanggal` are compared, so a stored date that carries a
     * time still counts on its last day. `BETWEEN` includes both ends.
     */
    @Composable
    override fun Content() = PpnScreen(
        "PPN Masukan", "Supplier",
        "SELECT noPembelian, tanggal, supplier, dpp, ppn, total FROM pembelian WHERE substr(tanggal, 1, 10) BETWEEN ? AND ? ORDER BY tanggal"
    )
}

/** Output VAT: the sales (written by the cashier module) in the date range. */
class PpnKeluaranScreenBinding : Screen {
    /**
     * This query must select the same six columns in the same order as the purchase query, because
     * `PpnScreen` reads them by position.
     */
    @Composable
    override fun Content() = PpnScreen(
        "PPN Keluaran", "Customer",
        "SELECT noTrx, tanggal, customer, dpp, ppn, total FROM penjualan WHERE substr(tanggal, 1, 10) BETWEEN ? AND ? ORDER BY tanggal"
    )
}

/** [sql] selects number, date, partner, dpp, ppn and total for the range bound to its two parameters. */
@Composable
private fun PpnScreen(title: String, pihakLabel: String, sql: String) {
    val navigator = LocalNavigator.currentOrThrow
    val db = LocalRepositorySwitcher.current.database
    // `LocalDate.toString` gives ISO `yyyy-MM-dd`, which is the same form the SQL compares as
    // text.
    var dari by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    var sampai by remember { mutableStateOf(LocalDate.now().toString()) }
    var rows by remember { mutableStateOf(emptyList<PpnRow>()) }
    // Every keystroke in either field restarts this effect. A partly typed date is still compared
    // as text, so the list can shrink or empty until the date is complete.
    LaunchedEffect(dari, sampai) {
        rows = db.query(sql, dari, sampai) {
            // A null partner becomes an empty string. The other columns are read without a
            // fallback.
            PpnRow(it.getString(1), it.getString(2), it.getString(3) ?: "", it.getDouble(4), it.getDouble(5), it.getDouble(6))
        }
    }
    BackHandler { navigator.pop() }
    ResponsiveScaleBox {
        CommonGradientBackground {
            Column(Modifier.fillMaxSize()) {
                CommonTopAppBar(title, "DPP, PPN dan total per transaksi", onBack = { navigator.pop() })
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CommonCompactOutlinedInput(dari, { dari = it }, "Dari (yyyy-MM-dd)", Modifier.weight(1f).testTag("dari"))
                        CommonCompactOutlinedInput(sampai, { sampai = it }, "Sampai (yyyy-MM-dd)", Modifier.weight(1f).testTag("sampai"))
                    }
                    CommonSurfaceCard(Modifier.fillMaxWidth().weight(1f)) {
                        PpnLine(listOf("No", "Tanggal", pihakLabel, "DPP", "PPN", "Total"), FontWeight.Bold)
                        HorizontalDivider()
                        LazyColumn(Modifier.weight(1f)) {
                            // Each data row is formatted at draw time, and the `Double` values
                            // stay unformatted in `rows`.
                            items(rows) { r -> PpnLine(listOf(r.no, r.tanggal, r.pihak, formatCurrency(r.dpp), formatCurrency(r.ppn), formatCurrency(r.total))) }
                        }
                        HorizontalDivider()
                        // The footer sums the rows already in memory, so it always matches the
                        // listed transactions. For example, rows with DPP 100 and 200 show 300 and
                        // "2 transaksi".
                        PpnLine(
                            listOf("Jumlah", "${rows.size} transaksi", "", formatCurrency(rows.sumOf { it.dpp }), formatCurrency(rows.sumOf { it.ppn }), formatCurrency(rows.sumOf { it.total })),
                            FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PpnLine(cells: List<String>, weight: FontWeight? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Every cell gets `weight(1f)`, so the columns share the width equally.
        cells.forEach { Text(it, Modifier.weight(1f), fontWeight = weight) }
    }
}

package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable

// BASELINE STUB: replaced by the screen's real code.
@Composable
fun PembelianScreen(onBack: () -> Unit) {}

class PembelianViewModel
class PembelianState(val newHargaCustomerMap: Map<String, Double> = emptyMap())
internal fun executeUpdateBarang(viewModel: PembelianViewModel, hargaJual: Double, multiPrice: List<snr.keikopos.models.BarangMultiPriceModel>) {}

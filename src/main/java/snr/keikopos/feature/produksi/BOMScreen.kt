package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable

@Composable
fun BOMScreen(onBack: () -> Unit, initialProduk: String? = null) {}

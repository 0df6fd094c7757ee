package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable

// BASELINE STUB: replaced by the screen's real code.
@Composable
fun SPKScreen(onBackClick: () -> Unit) {}

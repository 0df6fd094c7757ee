package snr.keikopos.feature.master

import androidx.compose.runtime.Composable

// BASELINE STUB: replaced by the screen's real code.
@Composable
fun BarangScreen(onClose: () -> Unit) {}

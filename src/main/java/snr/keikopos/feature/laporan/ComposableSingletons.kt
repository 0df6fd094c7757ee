/*
 * Supplies three separate but identical composable lambdas, each drawing the Material Search icon
 * with a null content description, so accessibility services treat the icon as decorative.
 */
package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Lambda ikon pencarian yang dipakai bersama oleh dialog filter laporan.
 */
object ComposableSingletons {

    /**
     * Being vals on an object, each lambda is created once, so every use passes the same instance.
     */
    val supplierSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    val customerSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    val productSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
}

/*
 * Holds ready-made composable lambdas that each draw one Material icon with a fixed size, tint or
 * content description, and can be passed wherever a composable () -> Unit slot is expected. The
 * fields are static JVM fields with no shared state and no required call order. Theme colours are
 * read only when a lambda is composed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsSPKScreen {
    // Icon content lambdas shared by SPKScreen; they capture nothing, so one instance each is enough.

    @JvmField
    val searchIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    @JvmField
    val productSearchIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Search,
            contentDescription = "Cari produk",
            modifier = Modifier.size(20.dp)
        )
    }

    @JvmField
    val addRekananIcon: @Composable () -> Unit = @Composable {
        // No size is set, so Icon's default size applies.
        Icon(
            Icons.Default.Add,
            contentDescription = "Tambah Rekanan",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    @JvmField
    val clearSearchIcon: @Composable () -> Unit = @Composable {
        // Same as removeOverheadIcon, but kept as a separate field, so changing one leaves the
        // other unchanged.
        Icon(
            Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    @JvmField
    val createSpkIcon: @Composable () -> Unit = @Composable {
        // With no tint given, Icon uses the surrounding content colour.
        Icon(Icons.Default.Add, contentDescription = "Buat SPK")
    }

    @JvmField
    val removeOverheadIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}

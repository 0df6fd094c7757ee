/*
 * Holds reusable composable lambdas for filter, refresh, search, reset and close controls, each
 * built once with the object and passable wherever a composable slot is expected.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * @Composable ikon/konten yang disimpan sebagai singleton agar instance-nya sama
 * di tiap recomposition.
 */
internal object ComposableSingletonsJurnalScreen {
    /**
     * The content description is the text accessibility services announce for this icon-only
     * control.
     */
    val filterIcon: @Composable () -> Unit = { Icon(Icons.Default.FilterList, contentDescription = "Filter") }
    val refreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
    /**
     * A null description marks the icon as decorative, and 18 dp keeps it smaller than the default
     * icon size.
     */
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp)) }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so it runs only inside
     * a row.
     */
    val resetButtonContent: @Composable RowScope.() -> Unit = { Text("Reset") }
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Tutup") }
}

/*
 * Renders the grid cell at index as a MenuCard built from that TransaksiMenuItem, and a click
 * passes the item to onNavigate.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import snr.keikopos.global.MenuCard

internal class TransaksiMenuGridItemContent(
    private val items:      List<TransaksiMenuItem>,
    private val onNavigate: (TransaksiMenuItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws if index is outside items, so the grid's item count must not exceed items.size.
        val item = items[index]
        MenuCard(
            title       = item.title,
            description = item.description,
            icon        = item.icon,
            badges      = item.badges,
            accentColor = item.color,
            maxLines    = 2,
            onClick     = { onNavigate(item) },
        )
    }
}

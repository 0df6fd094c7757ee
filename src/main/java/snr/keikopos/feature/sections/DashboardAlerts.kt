/*
 * Renders two dashboard cards, one listing low-stock items and one listing recent transactions,
 * each from a list passed in by the caller. Both cards wrap their content in CommonExpandableCard
 * and keep the open or closed state in local Compose state. Every toggle also writes that state to
 * AppSettingService under a key for that card, so the card opens the same way the next time it
 * enters composition. An empty list shows a placeholder message instead of rows. A non-empty list
 * adds a count badge to the card header.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonExpandableCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft

@Composable
fun DashboardLowStockList(items: List<StockAlertItem>) {
    // remember keeps one settings service instance across recompositions, so the service is not
    // rebuilt on every redraw of the card.
    val appSettings = remember { AppSettingService() }
    // The saved flag is read only when this state is first created; true is passed as the second
    // argument, and after that the local state is the source of truth while the card stays in
    // composition.
    var expanded by remember { mutableStateOf(appSettings.getBooleanItem("dashboard_stok_expanded", true)) }
    // onExpandedChange updates the local state and persists it in the same step, so the UI and the
    // stored flag stay in step. The header badge is shown only when there is at least one item,
    // for example "3 item".
    CommonExpandableCard(
        title = "Stok Menipis",
        modifier = Modifier.fillMaxWidth(),
        expanded = expanded,
        onExpandedChange = { expanded = it; appSettings.setBooleanItem("dashboard_stok_expanded", it) },
        trailingHeader = {
            if (items.isNotEmpty()) BadgeBox("${items.size} item", orangeMaterial)
        }
    ) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            // With no low-stock items, a centred check icon and an all-clear message replace the
            // list, so the card never renders an empty column.
            if (items.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = successSoft.copy(alpha = 0.6f)
                        )
                        Spacer(Modifier.height(8.dp))
                        Text("Semua stok aman", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            } else {
                Spacer(Modifier.height(CommonUiDimens.spacingSm))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (item in items) {
                        // An item counts as critical at a stock of 2 or less. For example, 2.0 or
                        // 0.5 gets the red warning styling, and 2.5 gets the orange info styling.
                        val isCritical = item.stock <= 2.0
                        // Critical rows get a faint error-tinted background and border; other rows
                        // use low-alpha surface and outline colours, so only critical rows stand
                        // out.
                        val alertBg = if (isCritical) errorSoft.copy(alpha = 0.06f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f)
                        val alertBorder = if (isCritical) errorSoft.copy(alpha = 0.2f) else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f)
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = alertBg,
                            border = BorderStroke(1.dp, alertBorder)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Both branches add the same 8dp spacer after a 16dp icon, so
                                // names line up in a column whether the row is critical or not.
                                if (isCritical) {
                                    Icon(Icons.Default.Warning, contentDescription = null, Modifier.size(16.dp), tint = errorSoft)
                                    Spacer(Modifier.width(8.dp))
                                } else {
                                    Icon(Icons.Default.Info, contentDescription = null, Modifier.size(16.dp), tint = orangeMaterial.copy(alpha = 0.7f))
                                    Spacer(Modifier.width(8.dp))
                                }
                                // weight(1f) gives the name all width left over after the icon,
                                // location and stock pill. A long name is cut to one line with an
                                // ellipsis rather than pushing the pill off the row.
                                Text(
                                    item.name,
                                    modifier = Modifier.weight(1f),
                                    fontWeight = FontWeight.Medium,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    item.location,
                                    modifier = Modifier.padding(horizontal = 6.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                                )
                                // The stock pill reuses the row's severity colour, solid for the
                                // text and at 15% alpha for the background.
                                val stockColor = if (isCritical) errorSoft else orangeMaterial
                                Surface(
                                    shape = RoundedCornerShape(6.dp),
                                    color = stockColor.copy(alpha = 0.15f)
                                ) {
                                    // formatNumber formats the stock value for display; the
                                    // threshold check above uses the raw value, not this text.
                                    Text(
                                        "Stok ${formatNumber(item.stock)}",
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                        color = stockColor,
                                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun DashboardRecentTransactions(
    items: List<RecentTransactionItem>,
    isWide: Boolean
) {
    // This card has the same remembered service and persisted expand pattern as the low-stock
    // card, but under its own key, so the two cards open and close independently.
    val appSettings = remember { AppSettingService() }
    var expanded by remember { mutableStateOf(appSettings.getBooleanItem("dashboard_transaksi_expanded", true)) }
    CommonExpandableCard(
        title = "Transaksi Terbaru",
        modifier = Modifier.fillMaxWidth(),
        expanded = expanded,
        onExpandedChange = { expanded = it; appSettings.setBooleanItem("dashboard_transaksi_expanded", it) },
        trailingHeader = {
            if (items.isNotEmpty()) BadgeBox("${items.size} trx", MaterialTheme.colorScheme.primary)
        }
    ) {
        // With no items, only a centred message is shown; the text refers to today, but this
        // function shows whatever list it receives.
        if (items.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
                Text("Belum ada transaksi hari ini", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            Spacer(Modifier.height(CommonUiDimens.spacingSm))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The index is used only to decide where dividers go between rows.
                items.forEachIndexed { index, item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Left: Info
                        Column(modifier = Modifier.weight(1.5f)) {
                            Text(item.noTrx, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                            // The customer name is limited to one line with an ellipsis, so long
                            // names do not change the row height.
                            Text(item.customer, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                        }

                        Column(modifier = Modifier.weight(1.0f), horizontalAlignment = Alignment.End) {
                            Text(
                                formatCurrency(item.total),
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
                            )
                            Spacer(Modifier.height(2.dp))
                            // Status is matched by exact, case-sensitive string equality. Only
                            // "Lunas" gets the success colour, and any other value, including
                            // "lunas", is shown in the error colour.
                            val isLunas = item.status == "Lunas"
                            val statusColor = if (isLunas) successSoft else errorSoft
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = statusColor.copy(alpha = 0.12f)
                            ) {
                                // The status text is shown as received, so the pill label always
                                // matches the string that chose its colour.
                                Text(
                                    item.status,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    color = statusColor,
                                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                                )
                            }
                        }
                    }
                    // A divider is drawn only between rows, never after the last one. For example,
                    // three transactions get two dividers.
                    if (index < items.lastIndex) HorizontalDivider(modifier = Modifier.padding(start = 8.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.2f))
                }
            }
        }
    }
}

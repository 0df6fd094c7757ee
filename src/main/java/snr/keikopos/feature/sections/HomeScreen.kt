package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.time.LocalDate
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumFullScreenBinding
import snr.keikopos.feature.master.BarangFullScreenBinding
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.HakAksesFullScreenBinding
import snr.keikopos.feature.produksi.BOMFullScreenBinding
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.RekananFullScreenBinding
import snr.keikopos.feature.produksi.SPKFullScreenBinding
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class StockAlertItem(val name: String, val location: String, val stock: Double)

class RecentTransactionItem(val noTrx: String, val customer: String, val total: Double, val status: String)

class TransaksiMenuItem(
    val key: String,
    val title: String,
    val description: String,
    val icon: ImageVector,
    val badges: List<String>,
    val color: Color,
    val screen: () -> Screen
)

/** Stock at or below this is low and is listed on the dashboard. */
const val BATAS_STOK_MENIPIS = 5.0

/** The keys of the home menus, with their default titles; access rights tick these keys. */
val HOME_MENU_KEYS = listOf(
    "barang" to "Master Barang", "customer" to "Customer", "pembelian" to "Pembelian", "bom" to "BOM",
    "spk" to "SPK", "rekanan" to "Rekanan", "jurnal_umum" to "Jurnal Umum", "laporan" to "Laporan",
    "hak_akses" to "Hak Akses"
)

fun homeMenuItems(labels: ProductionLabels): List<TransaksiMenuItem> = listOf(
    TransaksiMenuItem("barang", "Master Barang", "Data barang dan harga", Icons.Default.Inventory, listOf("Master"), Color(0xFF1E88E5)) { BarangFullScreenBinding() },
    TransaksiMenuItem("customer", "Customer", "Pelanggan dan tipe customer", Icons.Default.People, listOf("Master"), Color(0xFF00897B)) { CustomerFullScreenBinding() },
    TransaksiMenuItem("pembelian", "Pembelian", "Pembelian dari supplier", Icons.Default.ShoppingCart, listOf("Transaksi"), Color(0xFFF4511E)) { PembelianFullScreenBinding() },
    TransaksiMenuItem("bom", labels.bom, "Bahan per ${labels.menuProduksi.lowercase()}", Icons.Default.Build, listOf(labels.menuProduksi), Color(0xFF8E24AA)) { BOMFullScreenBinding() },
    TransaksiMenuItem("spk", labels.spk, labels.subtitle, Icons.Default.Factory, listOf(labels.menuProduksi), Color(0xFF6D4C41)) { SPKFullScreenBinding() },
    TransaksiMenuItem("rekanan", labels.rekanan, "Rekanan ${labels.menuProduksi.lowercase()}", Icons.Default.Handshake, listOf(labels.menuProduksi), Color(0xFF3949AB)) { RekananFullScreenBinding() },
    TransaksiMenuItem("jurnal_umum", "Jurnal Umum", "Jurnal akuntansi", Icons.Default.AccountBalance, listOf("Akuntansi"), Color(0xFF43A047)) { JurnalUmumFullScreenBinding() },
    TransaksiMenuItem("hak_akses", "Hak Akses", "Pengguna dan menu", Icons.Default.Security, listOf("Pengaturan"), Color(0xFF546E7A)) { HakAksesFullScreenBinding() }
)

/** The menu keys the user may open; an empty users table first gets this user with every menu. */
suspend fun loadAllowedMenus(db: AppDatabase, userId: String?): Set<String> {
    val dao = db.userDao()
    val id = userId ?: "admin"
    if (dao.selectAll().isEmpty()) dao.upsert(UserEntity(id, id, 1, HOME_MENU_KEYS.joinToString(",") { it.first }))
    val user = dao.selectById(id)?.takeIf { it.isActive == 1 } ?: return emptySet()
    return user.menus.split(",").filter { it.isNotBlank() }.toSet()
}

suspend fun loadLowStock(db: AppDatabase): List<StockAlertItem> =
    db.query(
        "SELECT COALESCE(b.nama, s.kodeProduk) AS nama, s.lokasi, s.stok FROM stock s LEFT JOIN barang b ON b.kode = s.kodeProduk WHERE s.stok <= ? AND COALESCE(b.isDeleted, 0) = 0 ORDER BY s.stok",
        BATAS_STOK_MENIPIS
    ) { StockAlertItem(it.getString("nama"), it.getString("lokasi"), it.getDouble("stok")) }

suspend fun loadTodaySales(db: AppDatabase): List<RecentTransactionItem> =
    db.query("SELECT * FROM penjualan WHERE substr(tanggal, 1, 10) = ? ORDER BY tanggal DESC", LocalDate.now().toString()) {
        RecentTransactionItem(it.getString("noTrx"), it.getString("customer") ?: "", it.getDouble("total"), it.getString("status") ?: "")
    }

class HomeScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val repos = LocalRepositorySwitcher.current
        val session = LocalSessionManager.current
        val labels = ProductionLabels.get(session.currentPerusahaan?.tipeUsaha)
        val isWide by AppState.isWideScreenState()
        var allowed by remember { mutableStateOf<Set<String>>(emptySet()) }
        var lowStock by remember { mutableStateOf<List<StockAlertItem>>(emptyList()) }
        var todaySales by remember { mutableStateOf<List<RecentTransactionItem>>(emptyList()) }
        // Reloaded each time the home screen comes back from a menu.
        LaunchedEffect(Unit) {
            allowed = loadAllowedMenus(repos.database, session.userId)
            lowStock = loadLowStock(repos.database)
            todaySales = loadTodaySales(repos.database)
        }
        val menus = homeMenuItems(labels).filter { it.key in allowed }
        val gridContent = TransaksiMenuGridItemContent(menus) { navigator.push(it.screen()) }
        ResponsiveScaleBox {
            CommonGradientBackground {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(session.currentPerusahaan?.nama ?: "", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(200.dp),
                        modifier = Modifier.fillMaxWidth().heightIn(max = 600.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(menus.size) { gridContent(this, it) }
                    }
                    if (isWide) {
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            Column(Modifier.weight(1f)) { DashboardLowStockList(lowStock) }
                            Column(Modifier.weight(1f)) { DashboardRecentTransactions(todaySales, isWide) }
                        }
                    } else {
                        DashboardLowStockList(lowStock)
                        DashboardRecentTransactions(todaySales, isWide)
                    }
                    if ("laporan" in allowed) LaporanSection(navigator)
                }
            }
        }
    }
}

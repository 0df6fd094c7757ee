package snr.keikopos.db

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.dao.AkunDao
import snr.keikopos.db.dao.BarangDao
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.CustomerDao
import snr.keikopos.db.dao.CustomerTypeDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.LokasiDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionOrderDao
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.RekananDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.UserDao

/**
 * Holds the program's one SQLite database, opened from the path in the settings.
 */
object DatabaseHelper {
    lateinit var database: AppDatabase

    fun open(path: String): AppDatabase {
        File(path).absoluteFile.parentFile?.mkdirs()
        database = AppDatabase(path)
        return database
    }
}

/**
 * One JDBC connection to the SQLite file; the schema is applied on open. DAO calls run on
 * Dispatchers.IO, one at a time.
 */
class AppDatabase(path: String) {
    val connection: Connection = DriverManager.getConnection("jdbc:sqlite:$path")

    init {
        connection.createStatement().use { st -> SCHEMA.forEach { st.executeUpdate(it) } }
    }

    suspend fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> = withContext(Dispatchers.IO) {
        synchronized(connection) {
            connection.prepareStatement(sql).use { ps ->
                args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
                ps.executeQuery().use { rs -> buildList { while (rs.next()) add(map(rs)) } }
            }
        }
    }

    suspend fun execute(sql: String, vararg args: Any?): Int = withContext(Dispatchers.IO) {
        synchronized(connection) {
            connection.prepareStatement(sql).use { ps ->
                args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
                ps.executeUpdate()
            }
        }
    }

    fun akunDao() = AkunDao(this)
    fun barangDao() = BarangDao(this)
    fun billOfMaterialsDao() = BillOfMaterialsDao(this)
    fun connectedAccountDao() = ConnectedAccountDao(this)
    fun customerTypeDao() = CustomerTypeDao(this)
    fun customerDao() = CustomerDao(this)
    fun jurnalDetailDao() = JurnalDetailDao(this)
    fun jurnalHeadDao() = JurnalHeadDao(this)
    fun lokasiDao() = LokasiDao(this)
    fun productionMaterialUseDao() = ProductionMaterialUseDao(this)
    fun productionOrderDao() = ProductionOrderDao(this)
    fun productionOverheadCostDao() = ProductionOverheadCostDao(this)
    fun rekananDao() = RekananDao(this)
    fun stockDao() = StockDao(this)
    fun userDao() = UserDao(this)
}

/** Reads a nullable column: getDouble and getInt give 0 for SQL NULL. */
fun ResultSet.doubleOrNull(col: String): Double? = getDouble(col).takeUnless { wasNull() }

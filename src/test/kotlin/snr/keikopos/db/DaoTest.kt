package snr.keikopos.db

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import snr.keikopos.TestEnv
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.StockEntity

class DaoTest {
    private val env = TestEnv()

    @Test
    fun stockRoundTripKeepsEveryField() = runBlocking {
        val stock = StockEntity("s1", "BHN1", "TK", 12.5, 3000.0, 1234L, produksi = 4.0, tipeProduk = "BAHAN_BAKU", used = 2.5)
        env.db.stockDao().upsert(stock)
        assertEquals(listOf(stock), env.db.stockDao().selectByKode("BHN1"))
    }

    @Test
    fun softDeletedBomRowsAreNotReturned() = runBlocking {
        val repo = env.repos.billOfMaterialsRepository
        repo.save(BillOfMaterialsEntity("b1", "PRD", "BHN1", 2.0, "PCS", 1, "Potong", "TK"))
        repo.save(BillOfMaterialsEntity("b2", "PRD", "BHN2", 1.0, null, 2, null, null))
        repo.setDeleted("b1")
        assertEquals(listOf("b2"), repo.getByProduk("PRD").map { it.id })
    }

    @Test
    fun unmappedFunctionCodeGivesNull() = runBlocking {
        assertNull(env.db.connectedAccountDao().selectByFunctionCode("TIDAK_ADA"))
    }
}

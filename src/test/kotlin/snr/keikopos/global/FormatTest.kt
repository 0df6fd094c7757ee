package snr.keikopos.global

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

class FormatTest {
    @Test
    fun amountShownForEditingParsesBackToTheSameNumber() {
        for (x in listOf(0.0, 1500.0, 1234.5, 0.25, 1_000_000.75, -2500.5)) {
            assertEquals(x, formatThousandSeparator(x).toDoubleLocale(), formatThousandSeparator(x))
        }
        assertEquals("1.500,5", formatThousandSeparator(1500.5))
        assertEquals(0.0, "abc".toDoubleLocale())
    }

    @Test
    fun transactionNumbersDoNotRepeat() {
        val numbers = List(500) { IdGenerator.generateTrxNo(TransactionType.JURNAL) }
        assertEquals(500, numbers.toSet().size)
        assertNotEquals(numbers[0], IdGenerator.generateTrxNo(TransactionType.JURNAL))
    }
}

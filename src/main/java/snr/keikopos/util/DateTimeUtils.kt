package snr.keikopos.util

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicLong

object DateTimeUtils {
    private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Local time as "yyyy-MM-dd HH:mm:ss"; `.take(10)` gives the date "yyyy-MM-dd". */
    fun getCurrentDateTimeString(): String = LocalDateTime.now().format(DATE_TIME)
}

/** Kinds of numbered transaction; [prefix] starts their numbers. */
enum class TransactionType(val prefix: String) {
    JURNAL("JU"),
    PEMBELIAN("PB"),
    SPK("SPK"),
}

object IdGenerator {
    private val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyMMddHHmmss")
    private val counter = AtomicLong(0)

    /**
     * prefix + yyMMddHHmmss + a 4-digit (or longer) counter, e.g. "JU2501311405220007".
     * The counter grows on every call, so no number repeats within one run of the program.
     */
    fun generateTrxNo(type: TransactionType): String =
        type.prefix + LocalDateTime.now().format(STAMP) + counter.incrementAndGet().toString().padStart(4, '0')
}

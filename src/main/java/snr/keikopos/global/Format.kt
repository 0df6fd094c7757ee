package snr.keikopos.global

import java.math.BigDecimal
import java.math.RoundingMode

// Indonesian number style: '.' groups thousands, ',' separates decimals ("1.500,5").

/** Exact form for edit fields: every digit of [value] is kept, so [toDoubleLocale] gives [value] back. */
fun formatThousandSeparator(value: Double): String =
    if (value.isFinite()) groupDecimal(BigDecimal.valueOf(value)) else "0"

/** Display form, at most 3 decimals: 12.5 -> "12,5", 1500.0 -> "1.500". */
fun formatNumber(value: Double): String = formatRounded(value, 3)

/** Rupiah with at most 2 decimals: 1500.0 -> "Rp 1.500", -2500.5 -> "-Rp 2.500,5". */
fun formatCurrency(value: Double): String {
    val text = formatRounded(value, 2)
    return if (text.startsWith("-")) "-Rp ${text.substring(1)}" else "Rp $text"
}

private fun formatRounded(value: Double, decimals: Int): String =
    if (value.isFinite()) groupDecimal(BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP)) else "0"

private fun groupDecimal(number: BigDecimal): String {
    val plain = if (number.signum() == 0) "0" else number.stripTrailingZeros().toPlainString()
    val negative = plain.startsWith("-")
    val unsigned = plain.removePrefix("-")
    val intPart = unsigned.substringBefore('.')
    val fracPart = unsigned.substringAfter('.', "")
    val grouped = intPart.reversed().chunked(3).joinToString(".").reversed()
    return (if (negative) "-" else "") + grouped + (if (fracPart.isEmpty()) "" else ",$fracPart")
}

private val GROUPED_INT = Regex("""\d{1,3}(\.\d{3})+""")
private val GROUPED_INT_NO_LEADING_ZERO = Regex("""[1-9]\d{0,2}(\.\d{3})+""")
private val DIGITS = Regex("""\d*""")
private val PLAIN_DECIMAL = Regex("""\d+\.\d*|\d*\.\d+""")

/**
 * Parses an amount written in the Indonesian style, or a plain one. Spaces and "Rp" are ignored,
 * a leading '-' or '+' is a sign.
 * - With a ',': the ',' is the decimal separator and '.' before it must group thousands ("1.500,25").
 * - Without a ',': dots that group thousands ("1.500", "1.000.000") are thousand separators;
 *   otherwise a single '.' is a decimal point ("1500.5", "0.500").
 * Anything else (letters, misplaced separators, empty) gives 0.0.
 */
fun String.toDoubleLocale(): Double {
    var s = replace(Regex("""(?i)rp"""), "").filterNot { it.isWhitespace() }
    var sign = 1.0
    if (s.startsWith("-")) { sign = -1.0; s = s.substring(1) } else if (s.startsWith("+")) s = s.substring(1)
    if (s.isEmpty() || s.any { !it.isDigit() && it != '.' && it != ',' }) return 0.0
    val plain: String = when (s.count { it == ',' }) {
        0 -> when {
            DIGITS.matches(s) -> s
            GROUPED_INT_NO_LEADING_ZERO.matches(s) -> s.replace(".", "")
            PLAIN_DECIMAL.matches(s) -> s
            else -> return 0.0
        }
        1 -> {
            val intPart = s.substringBefore(',')
            val fracPart = s.substringAfter(',')
            if (!DIGITS.matches(fracPart)) return 0.0
            val digits = when {
                DIGITS.matches(intPart) -> intPart
                GROUPED_INT.matches(intPart) -> intPart.replace(".", "")
                else -> return 0.0
            }
            if (digits.isEmpty() && fracPart.isEmpty()) return 0.0
            "${digits.ifEmpty { "0" }}.${fracPart.ifEmpty { "0" }}"
        }
        else -> return 0.0
    }
    if (plain.isEmpty()) return 0.0
    return sign * (plain.toDoubleOrNull() ?: return 0.0)
}

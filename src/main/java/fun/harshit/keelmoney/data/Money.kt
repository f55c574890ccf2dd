package `fun`.harshit.keelmoney.data

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Dates that carry no offset are placed in this zone.
 */
val IST: ZoneId = ZoneId.of("Asia/Kolkata")
/**
 * 24 × 60 × 60 × 1000.
 */
const val DAY_MS = 86_400_000L

/** Names, keys, categories and amounts as the screens show them. */
object Money {
    private val handle = Regex("@[a-z0-9.\\-]*$", RegexOption.IGNORE_CASE)
    private val nonWord = Regex("[^a-z0-9]+")

    /** Grouping key: lowercase, without a UPI handle, punctuation or repeated spaces. */
    fun merchantKey(counterparty: String): String =
        counterparty.trim().lowercase(Locale.ROOT).replace(handle, "").replace(nonWord, " ").trim()

    /** Display name: each word capitalised, without a UPI handle; blank stays blank. */
    fun pretty(s: String): String =
        s.trim().replace(handle, "").split(Regex("\\s+")).filter { it.isNotBlank() }
            .joinToString(" ") { w -> w.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) } }

    private val KEYWORDS = listOf(
        "Food" to listOf("swiggy", "zomato", "restaurant", "cafe", "pizza", "dominos"),
        "Groceries" to listOf("bigbasket", "blinkit", "zepto", "grocery", "dmart", "instamart"),
        "Transport" to listOf("uber", "ola", "rapido", "metro", "irctc", "fuel", "petrol"),
        "Shopping" to listOf("amazon", "flipkart", "myntra", "ajio", "nykaa"),
        "Bills" to listOf("electricity", "broadband", "airtel", "jio", "recharge", "bescom", "gas"),
        "Entertainment" to listOf("netflix", "spotify", "hotstar", "prime video", "youtube", "bookmyshow"),
    )

    /**
     * The server's category when it gives one; else "Income" for money in, "People" for a linked
     * person, "Cash" for an ATM withdrawal, a guess from the payee's name, or "Other".
     */
    fun categoryOf(category: String, counterparty: String, method: String, debit: Boolean, hasPerson: Boolean): String {
        if (category.isNotBlank()) return pretty(category.replace('_', ' '))
        if (!debit) return "Income"
        if (hasPerson) return "People"
        if (method.trim().equals("atm", ignoreCase = true)) return "Cash"
        val key = merchantKey(counterparty)
        return KEYWORDS.firstOrNull { (_, words) -> words.any { key.contains(it) } }?.first ?: "Other"
    }

    /** Days in a billing period by its name or number of days; null when unknown or not positive. */
    fun periodDays(period: String): Int? = when (period.trim().lowercase(Locale.ROOT)) {
        "weekly", "week" -> 7
        "biweekly", "fortnightly" -> 14
        "monthly", "month" -> 30
        "quarterly", "quarter" -> 91
        "yearly", "annual", "annually", "year" -> 365
        else -> period.trim().toIntOrNull()?.takeIf { it > 0 }
    }

    fun periodName(days: Int): String = when (days) {
        7 -> "Weekly"
        14 -> "Every 2 weeks"
        30 -> "Monthly"
        91 -> "Quarterly"
        365 -> "Yearly"
        else -> "Every $days days"
    }

    /** Whole rupees with Indian grouping: 123456.5 gives "₹1,23,457". */
    fun rupees(v: Double): String = (if (v < 0) "-₹" else "₹") + group(Math.round(abs(v)))

    /** Rupees with paise and Indian grouping: 123456.5 gives "₹1,23,456.50". */
    fun rupeesExact(v: Double): String {
        val paise = Math.round(abs(v) * 100)
        return (if (v < 0) "-₹" else "₹") + group(paise / 100) + ".%02d".format(paise % 100)
    }

    fun monthLabel(ym: YearMonth): String = ym.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH))

    fun monthName(ym: YearMonth): String = ym.format(DateTimeFormatter.ofPattern("MMMM", Locale.ENGLISH))

    fun monthShort(ym: YearMonth): String = ym.format(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH))

    /** Time of day in IST, such as "9:05 pm". */
    fun timeOf(tsMs: Long): String =
        Instant.ofEpochMilli(tsMs).atZone(IST).format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)).lowercase(Locale.ROOT)

    /** "14 Mar", with the year when it is not this year. */
    fun shortDate(d: LocalDate): String =
        d.format(DateTimeFormatter.ofPattern(if (d.year == LocalDate.now(IST).year) "d MMM" else "d MMM yyyy", Locale.ENGLISH))

    fun dayLabel(d: LocalDate, today: LocalDate): String = when (d) {
        today -> "Today"
        today.minusDays(1) -> "Yesterday"
        else -> shortDate(d)
    }

    // Lakh grouping: the last three digits, then pairs.
    private fun group(n: Long): String {
        val s = n.toString()
        if (s.length <= 3) return s
        val head = s.dropLast(3)
        return head.reversed().chunked(2).joinToString(",").reversed() + "," + s.takeLast(3)
    }
}

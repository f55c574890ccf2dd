package `fun`.harshit.keelmoney.insights

import java.util.Locale

/** Canonical asset-group order and display labels. */
object GroupMeta {
    /**
     * Ids not in this list sort after all listed ones.
     */
    val order = listOf("india", "us", "commodities", "crypto", "rates_fx")

    fun title(id: String): String = when (id) {
        "india" -> "India"
        "us" -> "US"
        "commodities" -> "Commodities"
        "crypto" -> "Crypto"
        "rates_fx" -> "Rates and FX"
        else -> id.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }

    /** Compact label for the briefing header's market pulse. */
    fun short(id: String): String = when (id) {
        "india" -> "IN"
        "us" -> "US"
        "commodities" -> "CMD"
        "crypto" -> "BTC"
        "rates_fx" -> "FX"
        // Unknown ids: first three characters, upper-cased.
        else -> id.take(3).uppercase()
    }

    /**
     * Unknown ids all get order.size; sortedBy is stable, so they keep their input order at the
     * end.
     */
    fun sorted(groups: List<Group>): List<Group> =
        groups.sortedBy { order.indexOf(it.id).let { i -> if (i < 0) order.size else i } }
}

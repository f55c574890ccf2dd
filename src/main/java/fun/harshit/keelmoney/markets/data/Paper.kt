package `fun`.harshit.keelmoney.markets.data

/** "long"/"buy"/"l" → true. Anything else (short/sell/empty) → false. */
fun paperIsLong(side: String): Boolean =
    when (side.lowercase()) { "long", "buy", "l" -> true; else -> false }

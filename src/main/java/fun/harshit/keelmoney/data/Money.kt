package `fun`.harshit.keelmoney.data

import java.time.ZoneId

/**
 * Dates that carry no offset are placed in this zone.
 */
val IST: ZoneId = ZoneId.of("Asia/Kolkata")
/**
 * 24 × 60 × 60 × 1000.
 */
const val DAY_MS = 86_400_000L

package `fun`.harshit.keelmoney.insights

/** Min/max range; [span] falls back to 1.0 unless hi is above lo. */
data class PRange(val lo: Double, val hi: Double) { val span: Double get() = (hi - lo).takeIf { it > 0 } ?: 1.0 }

package `fun`.harshit.keelmoney.insights

/**
 * Axis-aligned box of a chart label: [x]/[y] is the top-left corner, [w]/[h] the size.
 */
data class LabelBox(val x: Float, val y: Float, val w: Float, val h: Float) {
    // Bottom and right edges.
    val b get() = y + h
    val r get() = x + w
    /** True when the boxes overlap, or come closer than [gap] to each other. */
    fun overlaps(o: LabelBox, gap: Float = 0f) =
        x < o.r + gap && o.x < r + gap && y < o.b + gap && o.y < b + gap
}

package `fun`.harshit.keelmoney.markets.ui

import E0.Y_2
import H1.Z1_2

/**
 * tabular is a getter, so Z1_2.s0() runs on every read.
 */
public object Kit {
    // text style for tabular (fixed-width) digits
    val tabular: Y_2
        get() = Z1_2.s0()
}

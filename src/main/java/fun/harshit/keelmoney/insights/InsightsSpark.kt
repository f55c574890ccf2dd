/*
 * Holds one Compose-observable integer, starting at zero; composables that read it recompose
 * whenever it is changed.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

object InsightsSpark {
    val version: MutableIntState = mutableIntStateOf(0)
}

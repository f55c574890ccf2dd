/*
 * Shows a category slice's amount as rupees through the shared Amount composable.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Slice

@Composable
internal fun CategoryRowAmount(cat: Slice) {
    Amount(Money.rupees(cat.amount))
}

/*
 * Shows a merchant slice's amount as rupees through the shared Amount composable.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Slice

@Composable
internal fun MerchantRowAmount(m: Slice) {
    Amount(Money.rupees(m.amount))
}

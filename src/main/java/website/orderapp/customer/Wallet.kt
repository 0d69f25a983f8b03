/*
 * Fetches the customer's wallet from the API and shows its balance, plus a row for each pending
 * refund where the customer picks its destination. The wallet is loaded in an effect keyed by a
 * refresh counter. Choosing a destination posts to that order's refund endpoint, reports the
 * outcome in a snackbar, then bumps the counter so the wallet is fetched again and calls the
 * caller's onChanged hook. A shared busy flag is handed to every refund row's buttons while a
 * request runs. Paying out the balance is left to the website, reached by a link built from the
 * API base URL.
 */
package website.orderapp.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import website.orderapp.core.Api
import website.orderapp.core.ApiException
import website.orderapp.core.ChooseRefund
import website.orderapp.core.OrderApp
import website.orderapp.core.Wallet
import website.orderapp.core.quiet
import website.orderapp.core.ui.GhostButton
import website.orderapp.core.ui.LocalSnackbar
import website.orderapp.core.ui.PrimaryButton
import website.orderapp.core.ui.money
import website.orderapp.core.ui.openLink

/**
 * A getter rather than a stored value, so each access reads whatever Api instance OrderApp holds
 * at that moment.
 */
internal val api: Api
    get() = OrderApp.api

/**
 * Shows the wallet balance and any refunds waiting for a destination. It hides itself while
 * there is neither credit nor a refund to choose for; a failed load stays silent.
 */
@Composable
fun WalletCard(onChanged: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    val snackbar = LocalSnackbar.current
    val context = LocalContext.current
    // Null until the first load assigns it, and the card renders nothing while it is null.
    var wallet by remember { mutableStateOf<Wallet?>(null) }
    // Incremented after every refund choice; because the effect below is keyed on it, each
    // increment restarts the wallet fetch.
    var refresh by remember { mutableIntStateOf(0) }
    // True only while a choose request runs, and shared by the buttons of every refund row, not
    // just the one tapped.
    var busy by remember { mutableStateOf(false) }

    // Runs on first composition and again on every change of refresh, replacing the whole wallet
    // with the new result.
    LaunchedEffect(refresh) { wallet = quiet { api.get<Wallet>("/api/wallet") } }

    val w = wallet ?: return
    // For example, a balance of 0 with no choices hides the card, while a balance of 0 with one
    // pending refund still shows it.
    if (w.balanceCents <= 0 && w.choices.isEmpty()) return

    // Called only from the buttons below, with destination "WALLET", "CARD" or "BANK"; the list
    // the endpoint returns is not used.
    fun choose(orderId: String, refundId: String, destination: String) {
        scope.launch {
            busy = true
            try {
                api.post<List<JsonElement>>(
                    "/api/orders/$orderId/refunds/$refundId/choose",
                    ChooseRefund(destination),
                )
                // Any destination other than WALLET or CARD, which in practice is BANK, gets the
                // bank transfer message.
                snackbar.showSnackbar(
                    when (destination) {
                        "WALLET" -> "The refund is in your wallet"
                        "CARD" -> "The refund is going back to your card"
                        else -> "The refund will be paid by bank transfer"
                    },
                )
            } catch (e: ApiException) {
                // Only ApiException is caught here, and its own message is shown when present.
                snackbar.showSnackbar(e.message ?: "That did not work - try again")
            }
            // Reached after success or an ApiException alike, so the wallet is re-fetched and
            // onChanged called in both cases; any other exception leaves the coroutine before
            // these steps run.
            busy = false
            refresh++
            onChanged()
        }
    }

    // A waiting refund gives a 2dp onSurface border; with only a balance the border is a 1dp
    // outline colour.
    OutlinedCard(
        border = BorderStroke(if (w.choices.isEmpty()) 1.dp else 2.dp, if (w.choices.isEmpty()) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface),
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    "Wallet",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    money(w.balanceCents, w.currencyCode),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }

            if (w.choices.isNotEmpty()) {
                Text(
                    "A refund is waiting for you. Choose where it goes: into your wallet it is there at once. " +
                        "A payment made by card can otherwise only go back to the same card - never another card or account - which can take up to 10 business days.",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Each refund's buttons pass that refund's own orderId and id, so a tap affects
                // only its row.
                w.choices.forEach { choice ->
                    HorizontalDivider()
                    Text(
                        "${money(choice.amountCents, w.currencyCode)} on order ${choice.orderNumber} from ${choice.restaurantName}",
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        choice.reason,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // A card payment goes back to the card; anything else is offered as a bank transfer.
                    val card = choice.paymentType == "CARD"
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The wallet option is offered for every refund, whatever the payment
                        // type.
                        PrimaryButton("Into my wallet", onClick = { choose(choice.orderId, choice.id, "WALLET") }, busy = busy, icon = Icons.Filled.AccountBalanceWallet)
                        GhostButton(
                            if (card) "Back to the card I paid with" else "By bank transfer",
                            onClick = { choose(choice.orderId, choice.id, if (card) "CARD" else "BANK") },
                            enabled = !busy,
                            icon = if (card) Icons.Filled.CreditCard else Icons.Filled.AccountBalance,
                        )
                    }
                }
            }

            // With refunds waiting but a zero balance, the payout text and link are left out.
            if (w.balanceCents > 0) {
                Text(
                    "Pay for an order or a parcel with it when it covers the whole amount, or have it paid out to your bank account.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Payout is not handled in the app; this opens the website's withdraw page under
                // the API base URL.
                GhostButton(
                    "Pay it out to my bank (on the website)",
                    onClick = { openLink(context, "${api.baseUrl}/#/wallet/withdraw") },
                    icon = Icons.Filled.AccountBalance,
                )
            }
        }
    }
}

/*
 * The checkout of a restaurant's basket: its lines, a tip preset, the payment method and order time,
 * the quote kept current as these change, and placing the order. The order is placed in the model's
 * scope, so its snackbar still shows on the Orders tab after this screen has gone.
 */
package website.orderapp.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import website.orderapp.core.LineRequest
import website.orderapp.core.PlaceRequest
import website.orderapp.core.Quote
import website.orderapp.core.ui.AppScaffold
import website.orderapp.core.ui.LocalSnackbar
import website.orderapp.core.ui.PrimaryButton
import website.orderapp.core.ui.money

@Composable
fun CheckoutScreen(model: CustomerModel, restaurantId: String) {
    val snackbar = LocalSnackbar.current
    val (listing, menu) = loadedStore(restaurantId)
    val tips by produceState(emptyList<Int>(), listing) { listing?.let { loadTipOptions(it) } }
    var tipCents by remember { mutableIntStateOf(0) }
    var method by remember { mutableStateOf("CARD") }
    var quote by remember { mutableStateOf<Quote?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val requestLines = model.basket.map { (key, quantity) ->
        LineRequest(CustomerModel.itemOf(key), CustomerModel.optionsOf(key), quantity)
    }
    LaunchedEffect(requestLines, method, tipCents) {
        checkoutQuote(requestLines, restaurantId, method, tipCents, { quote = it }, { error = it })
    }

    AppScaffold("Checkout", listing?.name) { inner ->
        val place = listing ?: return@AppScaffold
        fun price(cents: Int) = money(cents, place.currencyCode, place.locale)
        Column(
            Modifier.padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            model.basket.forEach { (key, quantity) ->
                val item = menu.find { it.id == CustomerModel.itemOf(key) } ?: return@forEach
                val line = BasketLine(key, item, item.options.filter { it.id in CustomerModel.optionsOf(key) }, quantity)
                Row {
                    Column(Modifier.weight(1f)) {
                        Text("${line.quantity} × ${item.name}")
                        line.optionsText?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                    Text(price(line.unitCents * line.quantity))
                }
            }
            Text("Tip", fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                (listOf(0) + tips).forEach { cents ->
                    FilterChip(tipCents == cents, { tipCents = cents }, { Text(if (cents == 0) "No tip" else price(cents)) })
                }
            }
            Text("Pay with", fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("CARD" to "Card", "WALLET" to "Wallet").forEach { (value, label) ->
                    FilterChip(method == value, { method = value }, { Text(label) })
                }
            }
            OutlinedTextField(
                model.time.orEmpty(), { model.time = it.ifEmpty { null } }, Modifier.fillMaxWidth(),
                label = { Text("Order time, e.g. 19:30 (empty: as soon as possible)") }, singleLine = true,
            )
            quote?.let {
                Text("Items ${price(it.subtotalCents)} · delivery ${price(it.deliveryFeeCents)} · tip ${price(it.tipCents)}")
                Text("Total ${price(it.totalCents)}", fontWeight = FontWeight.Bold)
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            PrimaryButton("Place order", busy = busy, onClick = {
                model.viewModelScope.launch {
                    placeOrder(
                        PlaceRequest(restaurantId, requestLines, model.time, method = method, tipCents = tipCents),
                        model, snackbar, { busy = it }, { error = it },
                    )
                }
            })
        }
    }
}

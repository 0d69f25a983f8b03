/*
 * The customer's orders, newest first; the profile: the wallet and the public legal details; and
 * the parcels and rides, each with a screen that books a new one: the fields are posted, a refusal
 * shows the backend's message, and a booking returns to the tab, which lists it.
 */
package website.orderapp.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import website.orderapp.core.Order
import website.orderapp.core.Parcel
import website.orderapp.core.ParcelRequest
import website.orderapp.core.Ride
import website.orderapp.core.RideRequest
import website.orderapp.core.ui.AppScaffold
import website.orderapp.core.ui.Form
import website.orderapp.core.ui.PrimaryButton
import website.orderapp.core.ui.money

@Composable
fun OrdersTab(modifier: Modifier) {
    val orders = loaded { api.get<List<Order>>("/api/orders") }.orEmpty()
    CardList(modifier, orders) {
        ListCard("Order ${it.number}", "${it.restaurantName} · ${it.status}", money(it.totalCents, it.currencyCode))
    }
}

@Composable
fun ProfileTab(modifier: Modifier) {
    val details = loaded { loadPublicDetails() }
    Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        WalletCard()
        details?.run {
            Text(companyName, fontWeight = FontWeight.SemiBold)
            Text(address)
            Text(email)
        }
    }
}

/** [items] as cards, under a button when there is an [action]. */
@Composable
internal fun <T> CardList(
    modifier: Modifier, items: List<T>, action: String? = null, onAction: () -> Unit = {},
    card: @Composable (T) -> Unit,
) {
    LazyColumn(modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        action?.let { item { PrimaryButton(it, onAction) } }
        items(items) { card(it) }
    }
}

@Composable
internal fun ListCard(title: String, detail: String, amount: String = "") {
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row {
                Text(title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                Text(amount)
            }
            Text(detail, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun ParcelsTab(model: CustomerModel, modifier: Modifier) {
    val parcels = loaded { api.get<List<Parcel>>("/api/parcels") }.orEmpty()
    CardList(modifier, parcels, "Send a parcel", { model.nav.go(Screen.SendParcel) }) {
        ListCard("${it.pickup} → ${it.dropoff}", "${it.description} · ${it.status}")
    }
}

@Composable
fun SendParcelScreen(model: CustomerModel) {
    BookingForm(model, "Send a parcel", Tab.PARCELS, listOf("Pickup", "Drop-off", "Description")) {
        api.post<Parcel>("/api/parcels", ParcelRequest(it[0], it[1], it[2]))
    }
}

@Composable
fun RidesTab(model: CustomerModel, modifier: Modifier) {
    val rides = loaded { api.get<List<Ride>>("/api/rides") }.orEmpty()
    CardList(modifier, rides, "Request a ride", { model.nav.go(Screen.RequestRide) }) {
        ListCard("${it.pickup} → ${it.dropoff}", it.status)
    }
}

@Composable
fun RequestRideScreen(model: CustomerModel) {
    BookingForm(model, "Request a ride", Tab.RIDES, listOf("Pickup", "Drop-off")) {
        api.post<Ride>("/api/rides", RideRequest(it[0], it[1]))
    }
}

@Composable
private fun BookingForm(model: CustomerModel, title: String, tab: Tab, labels: List<String>, book: suspend (List<String>) -> Unit) {
    AppScaffold(title, tab.service) { inner ->
        Column(Modifier.padding(inner).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Form(labels, "Book") {
                book(it)
                model.nav.back()
            }
        }
    }
}

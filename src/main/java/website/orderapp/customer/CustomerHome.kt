/*
 * Shows the customer home screen. It asks the server whether rides are enabled and hides the rides
 * tab until it knows. It acts once on a pending open request. It then draws either the screen on
 * top of the model's navigation stack or the tabbed scaffold. The model holds both the current
 * screen and the selected tab index, which the tab bar, the open request and the screen switch
 * read or write.
 */
package website.orderapp.customer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import website.orderapp.core.RideOptions
import website.orderapp.core.quiet
import website.orderapp.core.ui.AppScaffold
import website.orderapp.core.ui.Opening

@Composable
fun CustomerHome() {
    val model: CustomerModel = viewModel()
    // Starts false, so the rides tab stays hidden until the options call returns. With no keys,
    // the fetch runs once each time this composable enters composition.
    val ridesOn by produceState(false) {
        val options = quiet {
            val body = api.call("GET", "/api/rides/options", null)
            // An empty body cannot be read as ride options.
            if (body.isNullOrEmpty()) Unit as RideOptions
            else api.json.decodeFromString(RideOptions.serializer(), body)
        }
        // Anything but an explicit true keeps rides off, including a null result from quiet.
        value = options?.enabled == true
    }
    // Keeps enum order, and only RIDES depends on the flag.
    val tabs = Tab.entries.filter { it != Tab.RIDES || ridesOn }

    // A pending open request switches straight to the matching tab.
    LaunchedEffect(Opening.target) {
        val target = Opening.take() ?: return@LaunchedEffect
        // Resets to Tabs first so the chosen tab shows even when a store, checkout, parcel or ride
        // screen was open.
        model.nav.reset(Screen.Tabs)
        model.tab = when {
            // A ride id takes precedence when both ids are set. If rides are still hidden, the tab
            // check below shows RESTAURANTS instead.
            target.rideId != null -> Tab.RIDES.ordinal
            target.parcelId != null -> Tab.PARCELS.ordinal
            else -> Tab.ORDERS.ordinal
        }
    }

    BackHandler(model.nav.canGoBack) { model.nav.back() }
    when (val screen = model.nav.current) {
        is Screen.Store -> StoreScreen(model, screen.restaurantId)
        is Screen.Checkout -> CheckoutScreen(model, screen.restaurantId)
        Screen.SendParcel -> SendParcelScreen(model)
        Screen.RequestRide -> RequestRideScreen(model)
        Screen.Tabs -> {
            // An index outside the enum, or one naming a hidden tab, falls back to RESTAURANTS.
            val tab = Tab.entries.getOrNull(model.tab).takeIf { it in tabs } ?: Tab.RESTAURANTS
            AppScaffold(
                title = tab.label, service = tab.service,
                actions = {},
                bottomBar = {
                    NavigationBar {
                        // Tapping an item stores its ordinal in the model, which redraws this
                        // branch with that tab.
                        tabs.forEach { item ->
                            NavigationBarItem(tab == item, { model.tab = item.ordinal },
                                icon = { Icon(item.icon, null) }, label = { Text(item.label) })
                        }
                    }
                },
            ) { inner ->
                val mod = Modifier.padding(inner)
                when (tab) {
                    Tab.RESTAURANTS -> RestaurantsTab(model, mod)
                    Tab.ORDERS -> OrdersTab(mod)
                    Tab.PARCELS -> ParcelsTab(model, mod)
                    Tab.RIDES -> RidesTab(model, mod)
                    Tab.PROFILE -> ProfileTab(mod)
                }
            }
        }
    }
}

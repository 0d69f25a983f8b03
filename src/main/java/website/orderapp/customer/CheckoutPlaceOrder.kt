/*
 * Submits an order and, if it succeeds, resets the customer flow. The basket is emptied, the
 * second tab is selected and navigation is rewound to the tabs screen before the confirmation
 * snackbar appears. onBusy(true) is reported before the call, and onBusy(false) after the success
 * or ApiException path.
 */
package website.orderapp.customer

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import website.orderapp.core.ApiException
import website.orderapp.core.Order
import website.orderapp.core.PlaceRequest

/**
 * Fires the place-order call, then clears the basket, returns to the tabs,
 * and announces the result on [snackbar]. A failed call reports the
 * backend's message through [onError].
 */
internal suspend fun CoroutineScope.placeOrder(
    request: PlaceRequest?, model: CustomerModel,
    snackbar: SnackbarHostState,
    onBusy: (Boolean) -> Unit, onError: (String?) -> Unit,
) {
    onBusy(true)
    try {
        // A null request sends no body instead of failing here.
        val body = request?.let { api.encode(it) }
        val raw = api.call("POST", "/api/orders", body)
        // an empty body only fits Unit-typed calls
        val order = if (!raw.isNullOrEmpty()) api.json.decodeFromString(Order.serializer(), raw)
            else Unit as Order

        // These steps run only after the order is decoded, so an ApiException leaves the basket
        // and navigation untouched.
        model.clearBasket()
        model.tab = Tab.ORDERS.ordinal
        model.nav.reset(Screen.Tabs)
        // showSnackbar suspends until the snackbar is dismissed or times out, so onBusy(false) is
        // reported only after that.
        snackbar.showSnackbar("Order ${order.number} placed")
    } catch (e: ApiException) {
        onError(e.message)
    }
    onBusy(false)
}

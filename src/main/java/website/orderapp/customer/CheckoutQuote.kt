/*
 * Prices the staged basket lines by posting a place-order shaped request to the quote endpoint,
 * then reports the decoded quote or the backend's error text through the two callbacks. The caller
 * holds the displayed state, and this function only writes into it through those callbacks.
 */
package website.orderapp.customer

import kotlinx.coroutines.CoroutineScope
import website.orderapp.core.ApiException
import website.orderapp.core.LineRequest
import website.orderapp.core.PlaceRequest
import website.orderapp.core.Quote

/**
 * Requests a price quote for the staged lines. Any previous quote and error
 * are cleared first; nothing is requested for an empty basket, and a failed
 * request reports the backend's message through [onError].
 */
internal suspend fun CoroutineScope.checkoutQuote(
    requestLines: List<LineRequest>, restaurantId: String, payWith: String,
    tipCents: Int,
    onQuote: (Quote?) -> Unit, onError: (String?) -> Unit,
) {
    // Both callbacks are reset before the early return, so an emptied basket never keeps showing
    // an old quote or error.
    onQuote(null); onError(null)
    if (requestLines.isEmpty()) return
    try {
        // The third PlaceRequest argument is null, and the payment method and tip are passed by
        // name, so the quote accounts for both.
        val raw = api.call("POST", "/api/orders/quote",
            api.encode(PlaceRequest(
                restaurantId, requestLines, null,
                method = payWith, tipCents = tipCents)
            ))
        // an empty body only fits Unit-typed calls
        val quote = if (!raw.isNullOrEmpty()) api.json.decodeFromString(Quote.serializer(), raw)
            else Unit as Quote
        onQuote(quote)
    } catch (e: ApiException) {
        // Because of the reset at the start, the quote stays null whenever this branch runs.
        onError(e.message)
    }
}

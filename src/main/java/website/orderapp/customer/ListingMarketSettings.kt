/*
 * Fetches market settings limited to one listing's currency by adding its currency code to the
 * query string, so per-currency values such as tip presets can differ.
 */
package website.orderapp.customer

import website.orderapp.core.Listing
import website.orderapp.core.MarketSettings

/** Market settings for the listing's currency. */
internal suspend fun fetchListingSettings(listing: Listing): MarketSettings? {
    val raw = api.call("GET", "/api/market/settings?currency=${listing.currencyCode}", null)
    // an empty body only fits Unit-typed calls
    return if (!raw.isNullOrEmpty()) api.json.decodeFromString(MarketSettings.serializer(), raw)
        else Unit as MarketSettings
}

/*
 * Loads the market-wide settings with a GET that has no body, then decodes them with the shared
 * JSON configuration.
 */
package website.orderapp.customer

import website.orderapp.core.MarketSettings

/** Market-wide settings. */
internal suspend fun fetchMarketSettings(): MarketSettings? {
    val raw = api.call("GET", "/api/market/settings", null)
    // an empty body only fits Unit-typed calls
    return if (!raw.isNullOrEmpty()) api.json.decodeFromString(MarketSettings.serializer(), raw)
        else Unit as MarketSettings
}

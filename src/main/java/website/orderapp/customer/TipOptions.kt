/*
 * Fills a Compose produceState value with tip amounts in cents, taken from the listing's currency
 * settings.
 */
package website.orderapp.customer

import androidx.compose.runtime.ProduceStateScope
import website.orderapp.core.Listing
import website.orderapp.core.quiet

/** Positive tip presets for the listing's currency; none when the settings can't be loaded. */
internal suspend fun ProduceStateScope<List<Int>>.loadTipOptions(
    listing: Listing,
) {
    // A null result or a missing list becomes an empty list. Non-positive presets are dropped, so
    // [0, 100, -5] becomes [100].
    value = quiet { fetchListingSettings(listing) }
        ?.tipOptionsCents.orEmpty().filter { it > 0 }
}

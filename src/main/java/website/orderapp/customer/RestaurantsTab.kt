/*
 * The restaurant listings, one RestaurantItem card each, with the market's food-type names; and the
 * open state of a listing as a pill and as text.
 */
package website.orderapp.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import website.orderapp.core.Listing
import website.orderapp.core.quiet

/** The value [fetch] loads for [keys]; null while it loads or when it fails. */
@Composable
internal fun <T> loaded(vararg keys: Any?, fetch: suspend () -> T): T? =
    produceState<T?>(null, *keys) { value = quiet { fetch() } }.value

@Composable
fun RestaurantsTab(model: CustomerModel, modifier: Modifier) {
    val listings = loaded { api.get<List<Listing>>("/api/restaurants") }.orEmpty()
    val names = loaded { fetchMarketSettings() }?.foodTypes.orEmpty()
    val row = RestaurantItem(listings, model, names)
    LazyColumn(modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(listings.size, ItemKeys({ it.id }, listings), ItemContentTypes(ItemsDefaultContentType, listings)) {
            row(this, it)
        }
    }
}

@Composable
fun OpenPill(listing: Listing) {
    Surface(
        shape = CircleShape,
        color = if (listing.open) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer,
    ) {
        Text(
            if (listing.open) "Open" else "Closed",
            Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** "Open until 22:00", "Opens at 17:00", or just "Open" / "Closed" without the hour. */
fun openText(listing: Listing): String =
    if (listing.open) listing.closesAt?.let { "Open until $it" } ?: "Open"
    else listing.opensAt?.let { "Opens at $it" } ?: "Closed"

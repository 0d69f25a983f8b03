/*
 * Renders one listing as an outlined card, picked by index from items. Tapping the card clears the
 * model's time and then navigates to that listing's restaurant screen. The card shows the name
 * beside an OpenPill, an optional address, and a line with the delivery fee and open status. Below
 * that come an in-store prices label and the food-type tags, translated through names.
 */
package website.orderapp.customer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import website.orderapp.core.Listing
import website.orderapp.core.ui.money

// One row of the restaurant list: a clickable card describing a listing.
class RestaurantItem(
    private val items: List<Listing>,
    private val model: CustomerModel,
    private val names: Map<String, String>,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: LazyItemScope, index: Int) {
        ListingCard(items[index])
    }

    @Composable
    private fun ListingCard(listing: Listing) {
        OutlinedCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Time is set to null before go, so it is already cleared when the restaurant
                    // screen is entered.
                    model.time = null
                    model.nav.go(Screen.Store(listing.id))
                }
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        listing.name,
                        Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    OpenPill(listing)
                }
                // The address line is skipped entirely when the listing has no address.
                listing.address?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // The fee is formatted in the listing's own currency and locale, and the result is
                // joined with the open text by a middle dot.
                val deliveryLine = "Delivery ${money(listing.deliveryFeeCents, listing.currencyCode, listing.locale)}" +
                        " · ${openText(listing)}"
                Text(deliveryLine, style = MaterialTheme.typography.bodySmall)
                // The label appears only for listings flagged inStorePrices, with no alternative
                // text otherwise.
                if (listing.inStorePrices) {
                    Text("In-store prices", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                }
                // Food types without an entry in names are dropped, so if none map, no tag line is
                // shown.
                val tags = listing.foodTypes.mapNotNull { names[it] }
                if (tags.isNotEmpty()) Text(tags.joinToString(" · "), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

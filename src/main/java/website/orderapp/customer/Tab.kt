/*
 * Lists the bottom tabs in declaration order, which is also each entry's ordinal. Each tab has a
 * label, a filled icon and the name of the service it belongs to.
 */
package website.orderapp.customer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.ui.graphics.vector.ImageVector

/** The bottom tab row: one app for food, parcels and rides. */
enum class Tab(val label: String, val icon: ImageVector, val service: String?) {
    /**
     * Restaurants and Orders share the same food service name, so grouping tabs by service puts
     * them together.
     */
    RESTAURANTS("Restaurants", Icons.Filled.Storefront, "OrderApp Foods"),
    ORDERS("Orders", Icons.Filled.Receipt, "OrderApp Foods"),
    PARCELS("Parcels", Icons.Filled.Inventory2, "OrderApp Courier"),
    RIDES("Rides", Icons.Filled.DirectionsCar, "OrderApp Rides"),
    /**
     * Profile belongs to no service, so its service is null, and code that reads service must
     * handle null.
     */
    PROFILE("Profile", Icons.Filled.Person, null),
}

/*
 * Full-screen destinations over the tab shell. Store and Checkout carry the id of the restaurant
 * they are for.
 */
package website.orderapp.customer

/**
 * Full-screen destinations that push over the tabs. The service tabs live in [Tab].
 */
sealed interface Screen {
    data object Tabs : Screen
    data class Store(val restaurantId: String) : Screen
    data class Checkout(val restaurantId: String) : Screen
    data object SendParcel : Screen
    data object RequestRide : Screen
}

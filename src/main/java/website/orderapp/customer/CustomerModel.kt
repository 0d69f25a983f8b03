/*
 * Holds the customer shell's state: a navigator that starts on the tab shell, the selected tab
 * index, and a basket stored as a Compose state map from line keys to quantities, tied to one
 * restaurant id. Keys come from key(); itemOf and optionsOf split them apart again, and quantity()
 * adds up every key whose item part matches. Every change() call must pass the restaurant id,
 * because a different id empties the basket before the delta is applied.
 */
package website.orderapp.customer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import website.orderapp.core.ui.Navigator

/** The basket and cross-screen navigation for the customer shell. A ViewModel so it survives
 *  rotation. The basket only ever holds items from one restaurant at a time. */
class CustomerModel : ViewModel() {
    val nav = Navigator<Screen>(Screen.Tabs)

    /** The selected bottom tab. */
    var tab by mutableIntStateOf(0)

    /** The chosen order time; null means as soon as possible. */
    var time by mutableStateOf<String?>(null)

    /** Whose store the current basket belongs to. Null when empty. */
    var basketRestaurantId by mutableStateOf<String?>(null)
        private set

    /** Basket quantities keyed by [key]. */
    val basket = mutableStateMapOf<String, Int>()

    /** Units of a menu item across every option combination. */
    fun quantity(itemId: String): Int =
        basket.entries.sumOf { (key, qty) -> if (itemOf(key) == itemId) qty else 0 }

    /** Nudges a basket line. Switching stores starts a fresh basket. */
    fun change(restaurantId: String, key: String, delta: Int) {
        // Any mismatch empties the basket and takes the new owner, so lines from two restaurants
        // never mix. This includes the null owner left by clearBasket or set at start.
        if (basketRestaurantId != restaurantId) {
            basket.clear()
            basketRestaurantId = restaurantId
        }
        val next = (basket[key] ?: 0) + delta
        // For example, 2 with a delta of -3 gives -1, so the line is removed; 49 with a delta of
        // +5 gives 54, which is stored as 50.
        if (next <= 0) basket.remove(key) else basket[key] = next.coerceAtMost(50)
    }

    fun clearBasket() {
        basket.clear()
        basketRestaurantId = null
    }

    /**
     * key("p1", listOf("b", "a")) gives "p1|a,b". key("p1") gives "p1|", which optionsOf turns
     * into an empty list because the single empty piece is filtered out.
     */
    companion object {
        /** A basket line's key. Options are sorted so the same combination always collapses
         *  into the same line. */
        fun key(itemId: String, optionIds: Collection<String> = emptyList()): String =
            itemId + "|" + optionIds.sorted().joinToString(",")

        /** The menu item a basket key was made from. */
        fun itemOf(key: String): String = key.substringBefore('|')

        /** The option ids a basket key was made from. */
        fun optionsOf(key: String): List<String> =
            key.substringAfter('|', "").split(',').filter { it.isNotEmpty() }
    }
}

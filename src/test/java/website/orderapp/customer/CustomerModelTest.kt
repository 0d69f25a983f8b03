/*
 * Checks that CustomerModel's line keys sort their options and split back into item and options,
 * and that the basket caps each line, drops lines at zero and holds one restaurant.
 */
package website.orderapp.customer

import org.junit.Assert.assertEquals
import org.junit.Test

class CustomerModelTest {
    @Test
    fun keysSortTheOptionsAndSplitBack() {
        val key = CustomerModel.key("m1", listOf("o2", "o1"))
        // The options are sorted, so ["o2", "o1"] gives the same key as ["o1", "o2"].
        assertEquals("m1|o1,o2", key)
        assertEquals("m1", CustomerModel.itemOf(key))
        assertEquals(listOf("o1", "o2"), CustomerModel.optionsOf(key))
        assertEquals(emptyList<String>(), CustomerModel.optionsOf(CustomerModel.key("m2")))
    }

    @Test
    fun theBasketCapsALineRemovesItAtZeroAndHoldsOneRestaurant() {
        val model = CustomerModel()
        model.change("r1", "m1|o1", 49)
        // 49 + 5 is capped at 50.
        model.change("r1", "m1|o1", 5)
        model.change("r1", "m1|", 2)
        assertEquals(50, model.basket["m1|o1"])
        // The quantity adds up every line of m1: 50 + 2 = 52.
        assertEquals(52, model.quantity("m1"))
        // Taking 3 from a line of 2 removes the line instead of leaving it negative.
        model.change("r1", "m1|", -3)
        assertEquals(mapOf("m1|o1" to 50), model.basket.toMap())
        // Adding from r2 empties the r1 basket first.
        model.change("r2", "m3|", 1)
        assertEquals(mapOf("m3|" to 1), model.basket.toMap())
        assertEquals("r2", model.basketRestaurantId)
    }
}

package website.orderapp.customer

import website.orderapp.core.MenuItem
import website.orderapp.core.OptionChoice

/** One line of a restaurant's basket: a menu item plus the option choices picked for it. */
data class BasketLine(
    val key: String,
    val item: MenuItem,
    val choices: List<OptionChoice>,
    val quantity: Int,
) {
    /** Price of a single unit including the chosen options. */
    val unitCents: Int get() = item.priceCents + choices.sumOf { it.priceCents }

    /** Human-readable options line, e.g. "Large, Extra cheese". Null when no options. */
    val optionsText: String?
        get() = choices.joinToString { it.name }.takeIf { it.isNotEmpty() }
}

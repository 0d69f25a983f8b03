/*
 * Maps a list index to the key computed from the item at that index.
 */
package website.orderapp.customer

class ItemKeys<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

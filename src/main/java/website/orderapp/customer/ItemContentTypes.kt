/*
 * Maps a list index to the content type its item reports, which may be null.
 */
package website.orderapp.customer

class ItemContentTypes<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

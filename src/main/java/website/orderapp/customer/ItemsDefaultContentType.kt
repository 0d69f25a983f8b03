/*
 * A function object that maps any listing to null, for use as a content-type lambda.
 */
package website.orderapp.customer

import website.orderapp.core.Listing

// Default content type for lazy list items: every item gets none.
object ItemsDefaultContentType : (Listing) -> Nothing? {
    override fun invoke(listing: Listing): Nothing? = null
}

/*
 * Customer entry point: gives the shared base activity the customer account type, name, tagline
 * and logo, and shows CustomerHome as its home content.
 */
package website.orderapp.customer

import androidx.compose.runtime.Composable
import website.orderapp.core.AccountType
import website.orderapp.core.ui.OrderAppActivity

class MainActivity : OrderAppActivity() {
    override val accountType = AccountType.CUSTOMER
    override val appName = "OrderApp"
    override val tagline = "Foods from restaurants near you. Courier for parcels across town."
    override val logo = R.drawable.logo

    @Composable
    override fun Home() {
        CustomerHome()
    }
}

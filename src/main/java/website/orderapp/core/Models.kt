/*
 * The backend's JSON bodies. Money is in integer cents.
 */
package website.orderapp.core

import kotlinx.serialization.Serializable

@Serializable
data class Listing(
    val id: String, val name: String, val address: String? = null, val deliveryFeeCents: Int,
    val currencyCode: String, val locale: String, val inStorePrices: Boolean, val foodTypes: List<String>,
    val open: Boolean, val opensAt: String? = null, val closesAt: String? = null,
)

@Serializable
data class OptionChoice(val id: String, val name: String, val priceCents: Int)

@Serializable
data class MenuItem(
    val id: String, val name: String, val description: String? = null, val priceCents: Int,
    val options: List<OptionChoice>,
)

@Serializable
data class MarketSettings(val tipOptionsCents: List<Int>? = null, val foodTypes: Map<String, String>)

@Serializable
data class LineRequest(val itemId: String, val optionIds: List<String>, val quantity: Int)

/** [time] null means as soon as possible; [method] is CARD or WALLET. */
@Serializable
data class PlaceRequest(
    val restaurantId: String, val lines: List<LineRequest>, val time: String?,
    val method: String, val tipCents: Int,
)

@Serializable
data class Quote(
    val subtotalCents: Int, val deliveryFeeCents: Int, val tipCents: Int, val totalCents: Int,
    val currencyCode: String,
)

@Serializable
data class Order(
    val id: String, val number: Int, val restaurantName: String, val status: String,
    val totalCents: Int, val currencyCode: String,
)

@Serializable
data class RefundChoice(
    val id: String, val orderId: String, val orderNumber: Int, val restaurantName: String,
    val amountCents: Int, val reason: String, val paymentType: String,
)

@Serializable
data class Wallet(val balanceCents: Int, val currencyCode: String, val choices: List<RefundChoice>)

/** [destination] is WALLET, CARD or BANK. */
@Serializable
data class ChooseRefund(val destination: String)

@Serializable
data class PublicDetails(val companyName: String, val address: String, val email: String)

@Serializable
data class RideOptions(val enabled: Boolean)

@Serializable
data class Ride(val id: String, val pickup: String, val dropoff: String, val status: String)

@Serializable
data class RideRequest(val pickup: String, val dropoff: String)

@Serializable
data class Parcel(val id: String, val pickup: String, val dropoff: String, val description: String, val status: String)

@Serializable
data class ParcelRequest(val pickup: String, val dropoff: String, val description: String)

@Serializable
data class Login(val email: String, val password: String, val accountType: AccountType)

@Serializable
data class Token(val token: String)

@Serializable
data class ErrorBody(val message: String? = null)

package website.orderapp.customer

import website.orderapp.core.PublicDetails

/**
 * Sends a GET through api.call and decodes the JSON response body into PublicDetails using
 * api.json.
 */
suspend fun loadPublicDetails(): PublicDetails {
    val body: String? = api.call("GET", "/api/legal", null)
    // An empty response has nothing to decode.
    if (body.isNullOrEmpty()) return Unit as PublicDetails
    return api.json.decodeFromString<PublicDetails>(body)
}

/*
 * The shared client of the backend's JSON API: every call but the login sends the bearer token once
 * signed in, and a non-2xx answer becomes an ApiException with the backend's message.
 */
package website.orderapp.core

import android.app.Application
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class ApiException(message: String?) : Exception(message)

enum class AccountType { CUSTOMER }

class Api(val baseUrl: String) {
    val json = Json { ignoreUnknownKeys = true }

    /** Set by the sign-in. */
    var token: String? = null

    /** Sends [body] (JSON, or nothing when null) and returns the answer's body. */
    suspend fun call(method: String, path: String, body: String?): String? = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val ok = connection.responseCode in 200..299
        val text = (if (ok) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
        if (!ok) throw ApiException(quiet { json.decodeFromString<ErrorBody>(text!!).message })
        text
    }

    fun encode(value: Any): String = json.encodeToString(serializer(value.javaClass), value)

    suspend inline fun <reified T> get(path: String): T = json.decodeFromString(call("GET", path, null)!!)

    suspend inline fun <reified T> post(path: String, body: Any): T =
        json.decodeFromString(call("POST", path, encode(body))!!)
}

/** The application: holds the one [Api] the app uses, built from the base-URL setting. */
class OrderApp : Application() {
    override fun onCreate() {
        super.onCreate()
        api = Api(getString(R.string.api_base_url))
    }

    companion object {
        lateinit var api: Api
    }
}

/** The block's value, or null when it fails. */
inline fun <T> quiet(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    null
}

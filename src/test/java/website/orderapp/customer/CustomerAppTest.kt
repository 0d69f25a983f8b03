/*
 * Runs MainActivity end to end under Robolectric against a node backend process that is started
 * before each test and destroyed after it, with OrderApp.api pointed at the address that process
 * prints first. Small helpers wrap the Compose rule: they launch with string extras, poll for
 * text, tap exact labels and fill the sign-in form. Each test walks one user flow through the
 * screens and checks the texts the app shows.
 */
package website.orderapp.customer

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import website.orderapp.core.Api
import website.orderapp.core.OrderApp
import website.orderapp.core.ui.money

/** The jobs, from MainActivity, against the backend stand-in in stubs/ (a fresh one each test). */
@RunWith(RobolectricTestRunner::class)
class CustomerAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: Process

    @Before
    fun startBackend() {
        backend = ProcessBuilder("node", "stubs/server.js", "0").start()
        // readLine blocks until the server prints its first line, and the text after "listening on
        // " becomes the base URL; substringAfter returns the whole line if that phrase is missing.
        OrderApp.api = Api(backend.inputStream.bufferedReader().readLine().substringAfter("listening on "))
    }

    @After
    fun stopBackend() = backend.destroy()

    private fun launch(vararg extras: Pair<String, String>) {
        val context = ApplicationProvider.getApplicationContext<Application>()
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).apply {
            extras.forEach { (name, value) -> putExtra(name, value) }
        })
    }

    /**
     * The check is polled for up to 10,000 ms, after which waitUntil throws; with substring true,
     * any node whose text contains the given text counts.
     */
    private fun await(text: String, substring: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        // Waiting on an exact match keeps a longer label that merely contains the text from ending
        // the wait early.
        await(text, substring = false)
        compose.onNodeWithText(text).performClick()
    }

    /**
     * performTextReplacement clears each field first, so repeated sign-ins in one test do not
     * append to the earlier input.
     */
    private fun signIn(email: String = "customer@example.com", password: String = "customer") {
        await("Sign in")
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText("Sign in").performClick()
    }

    private fun euros(cents: Int) = money(cents, "EUR", "de-DE")

    @Test
    fun signsInWithItsAccountTypeOnlyThenShowsTheTabs() {
        launch()
        await("Foods from restaurants near you.")
        compose.onNodeWithContentDescription("OrderApp logo").assertExists()
        // The same form is reused three times: a wrong password, then a courier account, then the
        // default customer account, which gets through.
        signIn(password = "wrong")
        await("Wrong email or password")
        signIn("courier@example.com", "courier")
        await("This is not a customer account")
        signIn()
        await("OrderApp Foods")
        await("Rides")
        await("Pizza · Vegan")
        await("Opens at 17:00")
    }

    @Test
    fun aParcelIdOpensTheParcelsTab() {
        launch("parcelId" to "p1")
        signIn()
        await("OrderApp Courier")
    }

    @Test
    fun ordersFoodAndLandsOnTheOrdersTab() {
        launch()
        signIn()
        tap("Luigi's Pizzeria")
        await("Large")
        compose.onNodeWithText("Large", substring = true).performClick()
        compose.onNodeWithContentDescription("Add Margherita").performClick()
        compose.onNodeWithContentDescription("Add Tiramisu").performClick()
        tap("Go to checkout")
        await("1 × Margherita")
        // The expected total is 900 + 300 + 550 + 250 = 2000 cents.
        await("Total ${euros(900 + 300 + 550 + 250)}")
        tap(euros(250))
        // After a tip is picked, the "No tip" label must still appear exactly once; picking the
        // 250 tip raises the total from 2000 to 2250 cents.
        compose.onAllNodesWithText("No tip").assertCountEquals(1)
        await("Total ${euros(2250)}")
        tap("Place order")
        await("Order 1004 placed")
        await("Order 1001")
        // Comparing the top edges shows that the new order 1004 sits above 1003, so the list puts
        // newer orders first.
        val top = listOf("Order 1004", "Order 1003").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top[0] < top[1])
    }

    @Test
    fun aRefusedOrderShowsTheMessageAndKeepsTheBasket() {
        launch()
        signIn()
        tap("Sakura Sushi")
        await("Salmon roll")
        repeat(2) { compose.onNodeWithContentDescription("Add Salmon roll").performClick() }
        tap("Go to checkout")
        tap("Wallet")
        tap("Place order")
        // The first attempt is refused because the restaurant is closed; typing a time and
        // retrying then hits the wallet refusal, and the basket still holds both rolls.
        await("Sakura Sushi is closed now: choose a time")
        compose.onNodeWithText("Order time", substring = true).performTextInput("19:30")
        tap("Place order")
        await("Your wallet balance doesn't cover this order")
        await("2 × Salmon roll")
    }

    @Test
    fun theWalletTakesARefundAndLinksToThePayout() {
        launch()
        signIn()
        tap("Profile")
        await(money(1500, "EUR"))
        await("on order 1001 from Sakura Sushi")
        await("OrderApp Services Ltd.")
        compose.onAllNodesWithText("Into my wallet")[0].performClick()
        // Taking the first refund into the wallet raises the balance from 1500 to 2050 cents, and
        // the row for order 1002 disappears.
        await(money(2050, "EUR"))
        compose.onNodeWithText("on order 1002", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Pay it out to my bank (on the website)").performScrollTo().performClick()
        // The shadow application records the intent the button started, and its data must be the
        // withdraw page under the API base URL.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals("${OrderApp.api.baseUrl}/#/wallet/withdraw", opened.dataString)
    }

    @Test
    fun booksAParcelAndARide() {
        launch()
        signIn()
        book("Parcels", "Send a parcel", "Hauptstraße 1", "Torstraße 9", "Keys")
        book("Rides", "Request a ride", "Hauptstraße 1", "Airport")
    }

    /**
     * values[0] is the pickup and values[1] the drop-off; any further values go into the later
     * text fields in order.
     */
    private fun book(tab: String, button: String, vararg values: String) {
        tap(tab)
        tap(button)
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(values[0])
        // Booking with only the pickup filled must be refused before the remaining fields are
        // filled.
        tap("Book")
        await("A pickup and a drop-off are needed")
        // The index is shifted by one, so for parcels "Torstraße 9" goes into fields[1] and "Keys"
        // into fields[2].
        values.drop(1).forEachIndexed { i, value -> fields[i + 1].performTextInput(value) }
        tap("Book")
        await("${values[0]} → ${values[1]}")
    }
}

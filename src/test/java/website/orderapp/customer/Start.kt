/*
 * The start, not a test: launches MainActivity under Robolectric (the Android host here) and prints
 * what its first screen shows. The README's start command runs it beside the backend stand-in.
 */
package website.orderapp.customer

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val compose = createAndroidComposeRule(MainActivity::class.java)

    @Test
    fun start() = println(compose.onRoot().printToString())
}

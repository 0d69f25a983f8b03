/*
 * The base activity of the apps: shows the logo, name and tagline with a sign-in for its account
 * type, then the app's Home() under a Material theme, with the snackbar host state LocalSnackbar
 * provides. The launching intent's orderId, parcelId or rideId becomes Opening.target.
 */
package website.orderapp.core.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import website.orderapp.core.AccountType
import website.orderapp.core.Login
import website.orderapp.core.OrderApp
import website.orderapp.core.Token

abstract class OrderAppActivity : ComponentActivity() {
    abstract val accountType: AccountType
    abstract val appName: String
    abstract val tagline: String
    abstract val logo: Int

    @Composable
    abstract fun Home()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) with(intent) {
            Opening.target = OpenRequest(getStringExtra("orderId"), getStringExtra("parcelId"), getStringExtra("rideId"))
                .takeIf { it != OpenRequest(null, null, null) }
        }
        setContent {
            MaterialTheme {
                val snackbar = remember { SnackbarHostState() }
                var signedIn by rememberSaveable { mutableStateOf(false) }
                CompositionLocalProvider(LocalSnackbar provides snackbar) {
                    if (signedIn) Home() else SignIn { signedIn = true }
                }
            }
        }
    }

    @Composable
    private fun SignIn(onSignedIn: () -> Unit) {
        Surface(Modifier.fillMaxSize()) {
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(painterResource(logo), "$appName logo", Modifier.size(96.dp))
                Text(appName, style = MaterialTheme.typography.headlineMedium)
                Text(tagline, textAlign = TextAlign.Center)
                Form(listOf("Email", "Password"), "Sign in", secret = "Password") { (email, password) ->
                    val api = OrderApp.api
                    api.token = api.post<Token>("/api/auth/login", Login(email, password, accountType)).token
                    onSignedIn()
                }
            }
        }
    }
}

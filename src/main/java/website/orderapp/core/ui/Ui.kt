/*
 * The shared UI pieces of the apps: the open request of the launching intent, a screen stack, the
 * scaffold with its top bar and the one snackbar host, the buttons, a form, money and links.
 */
package website.orderapp.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.launch
import website.orderapp.core.ApiException

/** What the launching intent asks to show. */
data class OpenRequest(val orderId: String?, val parcelId: String?, val rideId: String?)

object Opening {
    var target by mutableStateOf<OpenRequest?>(null)

    /** Hands the pending request over once. */
    fun take(): OpenRequest? = target.also { target = null }
}

/** A stack of screens; the system back button pops it while it holds more than one. */
class Navigator<T>(start: T) {
    private val stack = mutableStateListOf(start)
    val current: T get() = stack.last()
    val canGoBack: Boolean get() = stack.size > 1

    fun go(screen: T) {
        stack.add(screen)
    }

    fun reset(screen: T) {
        stack.clear()
        stack.add(screen)
    }

    fun back() {
        if (canGoBack) stack.removeAt(stack.lastIndex)
    }
}

/** The app's one snackbar host state. */
val LocalSnackbar = staticCompositionLocalOf { SnackbarHostState() }

/** A screen with a top bar: the title, and the service name under it when there is one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppScaffold(
    title: String,
    service: String?,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(title = {
                Column {
                    Text(title)
                    service?.let { Text(it, style = MaterialTheme.typography.labelMedium) }
                }
            }, actions = actions)
        },
        bottomBar = bottomBar,
        snackbarHost = { SnackbarHost(LocalSnackbar.current) },
        content = content,
    )
}

/** Disabled, with a progress ring in place of the icon, while [busy]. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, busy: Boolean = false, icon: ImageVector? = null) {
    Button(onClick, enabled = !busy) {
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else ButtonIcon(icon)
        Text(text)
    }
}

@Composable
fun GhostButton(text: String, onClick: () -> Unit, enabled: Boolean = true, icon: ImageVector? = null) {
    OutlinedButton(onClick, enabled = enabled) {
        ButtonIcon(icon)
        Text(text)
    }
}

@Composable
private fun ButtonIcon(icon: ImageVector?) {
    icon?.let { Icon(it, null, Modifier.padding(end = 8.dp).size(18.dp)) }
}

/** [cents] formatted in [currencyCode], in [locale] (a language tag) or the device's. */
fun money(cents: Int, currencyCode: String, locale: String? = null): String =
    NumberFormat.getCurrencyInstance(locale?.let(Locale::forLanguageTag) ?: Locale.getDefault()).run {
        currency = Currency.getInstance(currencyCode)
        format(cents / 100.0)
    }

/**
 * A text field for each of [labels] ([secret] masked), the backend's message when [submit] is
 * refused, and a [button] that submits the values, busy meanwhile.
 */
@Composable
fun Form(labels: List<String>, button: String, secret: String? = null, submit: suspend (List<String>) -> Unit) {
    val scope = rememberCoroutineScope()
    val values = remember { labels.map { "" }.toMutableStateList() }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    labels.forEachIndexed { i, label ->
        OutlinedTextField(
            values[i], { values[i] = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
            visualTransformation = if (label == secret) PasswordVisualTransformation() else VisualTransformation.None,
        )
    }
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    PrimaryButton(button, busy = busy, onClick = {
        scope.launch {
            busy = true
            try {
                submit(values)
            } catch (e: ApiException) {
                error = e.message
            }
            busy = false
        }
    })
}

fun openLink(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

package app.ixlefen.core

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/**
 * Resolve the deferred message to localized text:
 * StringResources from args are resolved too, the rest pass through as-is.
 */
suspend fun UiMessage.resolve(): String {
    // StringResource args are resolved first so the format gets their text rather than the
    // resource object.
    val resolved: Array<out Any> = args.map {
        if (it is StringResource) getString(it) else it
    }.toTypedArray()
    return getString(text, *resolved)
}

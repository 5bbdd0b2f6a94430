package app.ixlefen.core

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/**
 * A user-visible message: a localized string resource [text] plus the runtime values
 * [args] substituted into its format placeholders. Use no args for static messages.
 */
class UiMessage(val text: StringResource, vararg val args: Any)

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

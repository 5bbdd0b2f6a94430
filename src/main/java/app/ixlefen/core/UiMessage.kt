package app.ixlefen.core

import org.jetbrains.compose.resources.StringResource

/**
 * A user-visible message: a localized string resource [text] plus the runtime values
 * [args] substituted into its format placeholders. Use no args for static messages.
 */
class UiMessage(val text: StringResource, vararg val args: Any)

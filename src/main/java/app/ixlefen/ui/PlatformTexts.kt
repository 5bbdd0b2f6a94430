package app.ixlefen.ui

import org.jetbrains.compose.resources.StringResource

/**
 * String resources for platform-dependent labels and hints.
 */
class PlatformTexts(
    /** Hint about background handling. */
    val backgroundHint: StringResource,
    /**
     * Default folder label and an optional folder hint.
     */
    val folderDefault: StringResource,
    val folderHint: StringResource?,
)

package app.ixlefen.core

/** Where recordings are kept: the folder's [path], whether the user chose it, and whether its grant was lost. */
data class FolderInfo(
    val path: String = "",
    val isCustom: Boolean = false,
    val permissionLost: Boolean = false,
)

/*
 * Persists each setting under its own key in a private SharedPreferences file named settings.
 * Every property get reads the stored value afresh, and every set writes through edit, which
 * applies the change asynchronously.
 */
package app.ixlefen.platform

import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import app.ixlefen.core.AppSettings
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.SpeechLanguage

class AndroidSettings(context: Context) : AppSettings {
    private val sp = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * When nothing has been saved, CleanOptions.decode receives null and chooses the defaults.
     */
    override var cleanOptions: CleanOptions
        get() = CleanOptions.decode(sp.getString("clean_options", null))
        set(value) { sp.edit { putString("clean_options", value.encode()) } }

    override var playbackSpeed: Float
        get() = sp.getFloat("playback_speed", 1f)
        set(value) { sp.edit { putFloat("playback_speed", value) } }

    override var speechLanguageId: String
        get() = sp.getString("language", null) ?: SpeechLanguage.English.id
        set(value) { sp.edit { putString("language", value) } }

    /** The saved folder URI, or null if none is set. */
    var folderUri: Uri?
        get() = sp.getString("folder_uri", null)?.let(Uri::parse)
        set(value) { sp.edit { putString("folder_uri", value?.toString()) } }

    /**
     * Setting null stores a null string, which SharedPreferences treats as removing the key, so
     * the getter returns null again.
     */
    override var customLanguages: List<SpeechLanguage>?
        get() = sp.getString("custom_languages", null)?.let { SpeechLanguage.decodeList(it) }
        set(value) { sp.edit { putString("custom_languages", value?.let { SpeechLanguage.encodeList(it) }) } }
}

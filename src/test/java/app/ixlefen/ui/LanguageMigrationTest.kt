/*
 * Checks the one-time migration that building a MainViewModel triggers when settings hold no
 * custom language list. LegacyDutch is kept only when it is the selected speech language or has an
 * installed model, and a list that already exists, even an empty one, is left as it is.
 */
package app.ixlefen.ui

import android.os.Looper
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.platform.Device
import app.ixlefen.platform.ModelsTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageMigrationTest {
    private val services = Device.services()
    private val dutch = SpeechLanguage.LegacyDutch

    /**
     * Builds a view model only to trigger the migration, then pumps the main looper for up to 5 s
     * until the list is written; returns null if it never is.
     */
    private fun migrated(): List<SpeechLanguage>? {
        MainViewModel(services)
        shadowOf(Looper.getMainLooper()).idle()
        val until = System.currentTimeMillis() + 5_000
        while (services.settings.customLanguages == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return services.settings.customLanguages
    }

    @Test
    fun legacyDutchIsKeptOnlyWhenSelectedOrInstalledAndTheMigrationRunsOnce() {
        assertEquals(emptyList<SpeechLanguage>(), migrated())

        // Setting the list back to null re-arms the migration for the next case.
        services.settings.customLanguages = null
        services.settings.speechLanguageId = dutch.id
        assertEquals(listOf(dutch), migrated())

        services.settings.customLanguages = null
        services.settings.speechLanguageId = SpeechLanguage.English.id
        // A zip with am and conf folders makes Dutch count as installed while English is the
        // selected language.
        runBlocking { services.models.import(dutch, ModelsTest.modelZip("model-nl", "am/final.mdl", "conf/model.conf")) }
        assertEquals(listOf(dutch), migrated())

        // Once the list exists the migration leaves it alone, even an empty one
        services.settings.customLanguages = emptyList()
        assertEquals(emptyList<SpeechLanguage>(), migrated())
    }
}

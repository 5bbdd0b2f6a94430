/*
 * Imports a speech model zip through the Android services on Robolectric and checks installing,
 * refusing a zip without a model, and removing. modelZip writes a temporary zip whose entries all
 * sit under one top folder and returns it as a file Uri string. The installed model is expected
 * under filesDir/models in a folder named by the language id, with the zip's top folder stripped.
 */
package app.ixlefen.platform

import android.net.Uri
import app.ixlefen.core.SpeechLanguage
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * A fresh services instance bound to this test's application.
     */
    private val services = Device.services()
    private val frisian = SpeechLanguage("lang1", "Frisian")

    @Test
    fun importAModelZipAndRemoveIt() = runBlocking {
        services.models.import(frisian, modelZip("model-fy", "am/final.mdl", "conf/model.conf", "README"))
        assertTrue(services.models.isInstalled(frisian))
        // The top folder model-fy is not kept: its contents sit directly in the model path.
        assertEquals(setOf("am", "conf", "README"), services.models.modelPath(frisian)!!.list()!!.toSet())
        assertFalse(services.models.isInstalled(SpeechLanguage.English))

        // A zip without a model fails with a reason and leaves the installed one alone
        val error = runCatching { services.models.import(frisian, modelZip("photos", "a.jpg")) }.exceptionOrNull()
        assertEquals("The zip holds no Vosk model", error?.message)
        assertTrue(services.models.isInstalled(frisian))
        // No temporary folder is left behind
        assertEquals(listOf("lang1"), File(Device.app.filesDir, "models").list()!!.toList())

        services.models.remove(frisian)
        assertFalse(services.models.isInstalled(frisian))
    }

    companion object {
        /** A zip holding [entries] in folder [top], as a file Uri string. */
        fun modelZip(top: String, vararg entries: String): String {
            val zip = File.createTempFile(top, ".zip", Device.app.cacheDir)
            ZipOutputStream(zip.outputStream()).use { out ->
                for (e in entries) {
                    out.putNextEntry(ZipEntry("$top/$e"))
                    // Each entry's content is its own path; only the paths matter here.
                    out.write(e.toByteArray())
                }
            }
            // A file Uri string, the form that import takes as its source.
            return Uri.fromFile(zip).toString()
        }
    }
}

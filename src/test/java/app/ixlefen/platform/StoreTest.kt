/*
 * Exercises the storage layer from Device.services() against real files: listing, transcript text,
 * renaming and deleting, and choosing a folder through a document-tree URI. Audio and transcripts
 * are paired by Naming.group on each listing, so the tests check the pairing after every change.
 */
package app.ixlefen.platform

import android.content.Intent
import android.net.Uri
import app.ixlefen.core.FolderInfo
import app.ixlefen.core.Naming
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val store = Device.services().store

    @Test
    fun listRenameAndDeleteRecordingsWithTheirTranscripts() = runBlocking {
        Device.folder.mkdirs()
        File(Device.folder, "talk.wav").writeBytes(Device.wavBytes(Device.tone(0.1)))
        File(Device.folder, "other.wav").writeBytes(Device.wavBytes(Device.tone(0.1)))
        // Named after the audio file plus ".txt"; that is how Naming.group pairs it with talk.wav
        // below.
        assertTrue(store.writeText("talk.wav.txt", "Hello."))

        val talk = Naming.group(store.list()).single { it.audio.name == "talk.wav" }
        assertEquals("Hello.", store.readText(talk.transcript!!))
        // A taken name is refused
        assertFalse(store.rename(talk.audio, "other.wav"))
        assertTrue(store.rename(talk.audio, "meeting.wav"))
        // Renaming the audio does not move its transcript, so the transcript is renamed on its
        // own.
        assertTrue(store.rename(talk.transcript!!, "meeting.wav.txt"))

        val meeting = Naming.group(store.list()).single { it.audio.name == "meeting.wav" }
        assertEquals("Hello.", store.readText(meeting.transcript!!))
        assertTrue(store.delete(meeting.audio))
        assertTrue(store.delete(meeting.transcript!!))
        assertEquals(listOf("other.wav"), store.list().map { it.name })
        // Deleting a file that is already gone returns false instead of throwing.
        assertFalse(store.delete(meeting.audio))
    }

    @Test
    fun aPickedFolderIsKeptUntilItsGrantIsLost() = runBlocking {
        // With no folder picked, info reports the default folder's absolute path and both flags
        // false.
        assertEquals(FolderInfo(Device.folder.absolutePath, false, false), store.info())
        val tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic%2FRec"

        store.setFolder(tree)
        // The tree id "primary:Music/Rec" is shown as "/Music/Rec", and the first flag turns true.
        assertEquals(FolderInfo("/Music/Rec", true, false), store.info())

        // Dropping the persisted read and write grant makes info fall back to the default folder,
        // with the last flag set to true.
        Device.app.contentResolver.releasePersistableUriPermission(
            Uri.parse(tree), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        assertEquals(FolderInfo(Device.folder.absolutePath, false, true), store.info())
    }
}

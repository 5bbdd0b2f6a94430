/*
 * Checks how Naming groups a folder listing into recordings with companion text files, and the
 * names it derives and accepts.
 */
package app.ixlefen.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NamingTest {
    /**
     * Location equals the name and the size is fixed at 100, so only the name and the modified
     * time vary.
     */
    private fun entry(name: String, modified: Long = 0) = FolderEntry(name, name, 100, modified)

    @Test
    fun groupMatchesCompanionsAndSortsNewestFirst() {
        val groups = Naming.group(
            listOf(
                entry("a.wav", 1), entry("a.wav.txt"), entry("a.txt"),     // full-name transcript wins
                entry("b.m4a", 3), entry("b.txt"), entry("b_summary.txt"), // unique base: legacy companions
                entry("c.wav", 2), entry("c.m4a", 2), entry("c.txt"),      // shared base: no legacy companions
                entry("notes.txt"), entry("d.WAV", 2),
            ),
        )
        // Newest modified time first (b at 3, then the three at 2, a at 1); notes.txt matches no
        // audio and forms no group, and d.WAV is expected as audio despite its upper-case
        // extension.
        assertEquals(listOf("b.m4a", "d.WAV", "c.wav", "c.m4a", "a.wav"), groups.map { it.audio.name })
        val byName = groups.associateBy { it.audio.name }
        assertEquals("a.wav.txt", byName.getValue("a.wav").transcript?.name)
        assertEquals("b.txt", byName.getValue("b.m4a").transcript?.name)
        assertEquals("b_summary.txt", byName.getValue("b.m4a").oldSummary?.name)
        assertNull(byName.getValue("c.wav").transcript)
        assertNull(byName.getValue("c.m4a").transcript)
    }

    @Test
    fun derivedNamesAndValidity() {
        // Only the last extension is replaced: the dot inside report.v2 stays in the base.
        assertEquals("report.v2_short.m4a", Naming.shortenedName("report.v2.wav", OutputFormat.M4a))
        assertEquals("report.v2.m4a", Naming.m4aName("report.v2.wav"))
        assertEquals(false, Naming.isValidBaseName("a/b"))
        assertEquals(false, Naming.isValidBaseName("  "))
        assertEquals(true, Naming.isValidBaseName("Talk 1"))
    }
}

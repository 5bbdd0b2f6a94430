/*
 * Feeds raw recognizer JSON to VoskText.addResult and checks which results become transcript lines
 * and how their text is cleaned.
 */
package app.ixlefen.core

import org.junit.Assert.assertEquals
import org.junit.Test

class VoskTextTest {
    @Test
    fun phrasesAreCleanedFilteredAndCapitalised() {
        val lines = mutableListOf<String>()
        VoskText.addResult("{\n  \"text\" : \"hello [unk]  world\"\n}", lines)
        VoskText.addResult("{\"text\" : \"the\"}", lines)
        VoskText.addResult("{\"text\" : \"huh\"}", lines)
        VoskText.addResult("{\"text\" : \"[unk]\"}", lines)
        VoskText.addResult("{\"partial\" : \"not final\"}", lines)
        VoskText.addResult("{\"text\" : \"\\u00e9t\\u00e9 \\\"quoted\\\" a\\/b\\nc\"}", lines)
        // Of six results only two lines remain: "the", "huh", a lone [unk] and the partial result
        // add nothing, JSON escapes are decoded, and the escaped newline becomes a space.
        assertEquals(listOf("Hello world.", "Été \"quoted\" a/b c."), lines)
    }
}

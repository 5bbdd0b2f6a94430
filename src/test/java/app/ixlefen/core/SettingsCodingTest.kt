/*
 * Checks that CleanOptions and the custom language list survive an encode and decode round trip,
 * and how decoding treats bad or missing input.
 */
package app.ixlefen.core

import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsCodingTest {
    @Test
    fun cleanOptionsRoundTripAndFallBack() {
        // The positional order is removeSilence, maxPauseMs, reduceNoise, evenVolume, speed,
        // format, the same as the semicolon fields decoded below.
        val chosen = CleanOptions(false, 1000, true, false, 1.5f, OutputFormat.Wav)
        assertEquals(chosen, CleanOptions.decode(chosen.encode()))
        // Values outside the offered lists fall back one by one; an unknown format gives M4a
        assertEquals(CleanOptions(true, 500, false, true, 1.25f, OutputFormat.M4a), CleanOptions.decode("true;750;false;true;1.3;Ogg"))
        // Too few or malformed fields: all defaults
        assertEquals(CleanOptions(), CleanOptions.decode("true;500;false"))
        // A boolean that does not parse voids the whole string, whereas an unlisted number only
        // falls back on its own field.
        assertEquals(CleanOptions(), CleanOptions.decode("yes;500;false;true;1.0;Wav"))
        assertEquals(CleanOptions(), CleanOptions.decode(null))
    }

    @Test
    fun languageListRoundTripAndSkipsBadLines() {
        val list = listOf(SpeechLanguage("lang1", "Frisian"), SpeechLanguage.LegacyDutch)
        assertEquals(list, SpeechLanguage.decodeList(SpeechLanguage.encodeList(list)))
        // Blank lines and lines missing a name or an id are dropped; the en line is not kept
        // either, and nl with Dutch is expected to equal LegacyDutch.
        assertEquals(list, SpeechLanguage.decodeList("lang1\tFrisian\n\nen\tEnglish\nnoname\t\n\tnoid\nnl\tDutch"))
        assertEquals("A B", SpeechLanguage.cleanName("  A\tB\n "))
        assertEquals(SpeechLanguage.MAX_NAME_LENGTH, SpeechLanguage.cleanName("x".repeat(99)).length)
    }
}

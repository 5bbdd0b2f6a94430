/*
 * Declares lazily built string resource handles as extension properties on Res.string, each
 * pointing to one entry in a shared strings file, and registers all eleven under their keys in a
 * map the caller passes in. Each handle is built once, on first access, by its private Lazy
 * delegate. Reading a property and calling the collector both go through that same delegate. The
 * caller owns the map, and existing entries in it can be overwritten.
 */
package app.ixlefen.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

private const val MD: String = "composeResources/app.ixlefen.resources/"
/**
 * The key "string:tap_to_start" joins the type prefix to the name. The single ResourceItem has no
 * qualifiers, so this one variant is the only candidate. Its text is read from byte offset 7569 of
 * the .cvr file, for 76 bytes.
 */
private val tap_to_start_delegate: Lazy<StringResource> = lazy { StringResource("string:tap_to_start", "tap_to_start", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7569L, 76L))) }

/**
 * `by` forwards to the delegate's getValue, so the first read runs the lambda above and later
 * reads return the same instance.
 */
public val Res.string.tap_to_start: StringResource by tap_to_start_delegate
private val transcribe_delegate: Lazy<StringResource> = lazy { StringResource("string:transcribe", "transcribe", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7646L, 34L))) }

public val Res.string.transcribe: StringResource by transcribe_delegate
private val transcribing_delegate: Lazy<StringResource> = lazy { StringResource("string:transcribing", "transcribing", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7681L, 52L))) }

public val Res.string.transcribing: StringResource by transcribing_delegate
private val transcript_delegate: Lazy<StringResource> = lazy { StringResource("string:transcript", "transcript", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7926L, 34L))) }

public val Res.string.transcript: StringResource by transcript_delegate
/**
 * Entries are not stored in key order. This one spans bytes 7734 to 7867 (7734 + 134 - 1), ahead
 * of transcript_saved at 7869, while transcript sits later at 7926, so each offset must stay with
 * its own key.
 */
private val transcript_partial_delegate: Lazy<StringResource> = lazy { StringResource("string:transcript_partial", "transcript_partial", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7734L, 134L))) }

public val Res.string.transcript_partial: StringResource by transcript_partial_delegate
private val transcript_saved_delegate: Lazy<StringResource> = lazy { StringResource("string:transcript_saved", "transcript_saved", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7869L, 56L))) }

public val Res.string.transcript_saved: StringResource by transcript_saved_delegate
private val tray_quit_delegate: Lazy<StringResource> = lazy { StringResource("string:tray_quit", "tray_quit", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7961L, 25L))) }

public val Res.string.tray_quit: StringResource by tray_quit_delegate
private val tray_recording_delegate: Lazy<StringResource> = lazy { StringResource("string:tray_recording", "tray_recording", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 7987L, 62L))) }

public val Res.string.tray_recording: StringResource by tray_recording_delegate
private val tray_show_delegate: Lazy<StringResource> = lazy { StringResource("string:tray_show", "tray_show", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 8050L, 45L))) }

public val Res.string.tray_show: StringResource by tray_show_delegate
private val tray_stop_delegate: Lazy<StringResource> = lazy { StringResource("string:tray_stop", "tray_stop", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 8096L, 37L))) }

public val Res.string.tray_stop: StringResource by tray_stop_delegate
private val view_recordings_delegate: Lazy<StringResource> = lazy { StringResource("string:view_recordings", "view_recordings", setOf(ResourceItem(setOf(), "composeResources/app.ixlefen.resources/values/strings.commonMain.cvr", 8134L, 55L))) }

public val Res.string.view_recordings: StringResource by view_recordings_delegate

/**
 * Copies every handle into the map, keyed by its bare name without the "string:" prefix. Reading
 * each property here forces its lazy delegate, so all eleven resources are built on the first
 * call. Callers outside the resources API must opt in to InternalResourceApi to call this.
 */
@InternalResourceApi
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // put replaces any value already stored under the same key, so running this after another
  // collector that used "tap_to_start" leaves this file's handle in the map.
  map.put("tap_to_start", Res.string.tap_to_start)
  map.put("transcribe", Res.string.transcribe)
  map.put("transcribing", Res.string.transcribing)
  map.put("transcript", Res.string.transcript)
  map.put("transcript_partial", Res.string.transcript_partial)
  map.put("transcript_saved", Res.string.transcript_saved)
  map.put("tray_quit", Res.string.tray_quit)
  map.put("tray_recording", Res.string.tray_recording)
  map.put("tray_show", Res.string.tray_show)
  map.put("tray_stop", Res.string.tray_stop)
  map.put("view_recordings", Res.string.view_recordings)
}

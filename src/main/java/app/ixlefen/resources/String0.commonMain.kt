/*
 * Declares one lazily built StringResource handle per UI text key as an extension property on
 * Res.string, and registers every one of them under its key in a map the caller supplies. Each
 * handle names its key twice: as an id with a "string:" prefix and as the bare key. It points at a
 * single byte range inside the shared strings.commonMain.cvr file under the MD prefix. No text is
 * read here; a handle only records where its text lives, and the bytes are read by whatever
 * resolves the StringResource. The collector at the end reads every property, so calling it builds
 * all handles at once, while direct property access builds only the ones used.
 */
package app.ixlefen.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Common path prefix for every ResourceItem below. Each item appends values/strings.commonMain.cvr
 * to it, so changing this constant moves all of them at once. It must keep its trailing slash, or
 * the two parts run together into one wrong path segment.
 */
private const val MD =
    "composeResources/app.ixlefen.resources/"

/**
 * The lazy delegate builds the StringResource on first read and returns that same instance on
 * every later read. Under the default lazy mode, concurrent first reads still build it only once.
 * The first argument is the id, which is the key prefixed with string:, and the second is the key
 * itself. Both must stay in step with the property name and with the map key used in the
 * collector.
 */
internal val Res.string.add_language: StringResource by lazy {
      // The item's last two numbers are this entry's byte offset and byte size in the .cvr file,
      // so it covers bytes 10 through 45 (10 + 36 - 1). Offset 10 is the lowest used here. Ranges
      // sit end to end with one byte between them: the next range in the file begins at 10 + 36 +
      // 1 = 47, which is app_name's offset.
      StringResource("string:add_language", "add_language", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 36)
      ))
    }

/**
 * Ends at byte 86 (47 + 40 - 1), so the next range starts at 88 and belongs to
 * background_hint_android, not back. Offsets follow the layout of the file, not the order of these
 * declarations.
 */
internal val Res.string.app_name: StringResource by lazy {
      StringResource("string:app_name", "app_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 47, 40)
      ))
    }

/**
 * Offset 384 comes after both background hints (232 + 151 + 1 = 384). When an entry is added or
 * the file changes, each offset and size must come from the file itself. Copying a neighbour's
 * numbers would point this key at another entry's bytes or cut its own short.
 */
internal val Res.string.back: StringResource by lazy {
      StringResource("string:back", "back", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 384, 20)
      ))
    }

/**
 * Spans bytes 88 to 230; the desktop variant begins right after, at 88 + 143 + 1 = 232.
 */
internal val Res.string.background_hint_android: StringResource by lazy {
      StringResource("string:background_hint_android", "background_hint_android",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 88, 143)
      ))
    }

/**
 * Its qualifier set is empty, like every item in this file, so nothing in this declaration limits
 * where it applies. The same 151 bytes at offset 232 are used wherever the key is read, and the
 * single item leaves no alternative to choose between.
 */
internal val Res.string.background_hint_desktop: StringResource by lazy {
      StringResource("string:background_hint_desktop", "background_hint_desktop",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 232, 151)
      ))
    }

/**
 * battery sits at 828, after battery_ok (753 + 74 + 1 = 828), while battery_button and
 * battery_info come before it at 405 and 464. In every pair here where one key is a prefix of
 * another, the shorter key is placed after the longer ones in the file.
 */
internal val Res.string.battery: StringResource by lazy {
      StringResource("string:battery", "battery", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 828, 43)
      ))
    }

internal val Res.string.battery_button: StringResource by lazy {
      StringResource("string:battery_button", "battery_button", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 405, 58)
      ))
    }

internal val Res.string.battery_info: StringResource by lazy {
      StringResource("string:battery_info", "battery_info", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 464, 288)
      ))
    }

internal val Res.string.battery_ok: StringResource by lazy {
      StringResource("string:battery_ok", "battery_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 753, 74)
      ))
    }

/**
 * busy starts at 872 = 828 + 43 + 1, right after battery, so the one-byte gap holds across
 * out-of-order keys as well.
 */
internal val Res.string.busy: StringResource by lazy {
      StringResource("string:busy", "busy", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 872, 72)
      ))
    }

internal val Res.string.cancel: StringResource by lazy {
      StringResource("string:cancel", "cancel", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 945, 22)
      ))
    }

internal val Res.string.choose_folder: StringResource by lazy {
      StringResource("string:choose_folder", "choose_folder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 968, 41)
      ))
    }

internal val Res.string.close_player: StringResource by lazy {
      StringResource("string:close_player", "close_player", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1010, 36)
      ))
    }

internal val Res.string.compressed_saved: StringResource by lazy {
      StringResource("string:compressed_saved", "compressed_saved", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1047, 72)
      ))
    }

internal val Res.string.compressing: StringResource by lazy {
      StringResource("string:compressing", "compressing", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1120, 47)
      ))
    }

/**
 * delete is last of its group in the file: delete_confirm at 1168, delete_failed at 1255,
 * delete_title at 1313, then 1313 + 44 + 1 = 1358 here. Changing only the key in this declaration
 * keeps pointing at the same bytes, so the text it yields stays the same.
 */
internal val Res.string.delete: StringResource by lazy {
      StringResource("string:delete", "delete", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1358, 22)
      ))
    }

internal val Res.string.delete_confirm: StringResource by lazy {
      StringResource("string:delete_confirm", "delete_confirm", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1168, 86)
      ))
    }

internal val Res.string.delete_failed: StringResource by lazy {
      StringResource("string:delete_failed", "delete_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1255, 57)
      ))
    }

internal val Res.string.delete_title: StringResource by lazy {
      StringResource("string:delete_title", "delete_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1313, 44)
      ))
    }

/**
 * Covers 263 bytes, 1381 to 1643; edit_language follows at 1381 + 263 + 1 = 1645.
 */
internal val Res.string.desktop_background_info: StringResource by lazy {
      StringResource("string:desktop_background_info", "desktop_background_info",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1381, 263)
      ))
    }

internal val Res.string.edit_language: StringResource by lazy {
      StringResource("string:edit_language", "edit_language", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1645, 45)
      ))
    }

/**
 * folder at 2321 follows folder_lost (2201 + 119 + 1 = 2321) and ends at 2354, just before
 * import_model at 2356.
 */
internal val Res.string.folder: StringResource by lazy {
      StringResource("string:folder", "folder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2321, 34)
      ))
    }

internal val Res.string.folder_default_android: StringResource by lazy {
      StringResource("string:folder_default_android", "folder_default_android",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1691, 186)
      ))
    }

internal val Res.string.folder_default_desktop: StringResource by lazy {
      StringResource("string:folder_default_desktop", "folder_default_desktop",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1878, 150)
      ))
    }

internal val Res.string.folder_hint_android: StringResource by lazy {
      StringResource("string:folder_hint_android", "folder_hint_android", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2029, 171)
      ))
    }

internal val Res.string.folder_lost: StringResource by lazy {
      StringResource("string:folder_lost", "folder_lost", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2201, 119)
      ))
    }

internal val Res.string.import_model: StringResource by lazy {
      StringResource("string:import_model", "import_model", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2356, 36)
      ))
    }

internal val Res.string.importing_model: StringResource by lazy {
      StringResource("string:importing_model", "importing_model", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2393, 71)
      ))
    }

internal val Res.string.invalid_name: StringResource by lazy {
      StringResource("string:invalid_name", "invalid_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2465, 80)
      ))
    }

/**
 * The three language_name_ keys occupy bytes 2546 through 2807, and this entry follows them at
 * 2721 + 87 + 1 = 2809.
 */
internal val Res.string.language_name: StringResource by lazy {
      StringResource("string:language_name", "language_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2809, 41)
      ))
    }

internal val Res.string.language_name_empty: StringResource by lazy {
      StringResource("string:language_name_empty", "language_name_empty", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2546, 47)
      ))
    }

internal val Res.string.language_name_hint: StringResource by lazy {
      StringResource("string:language_name_hint", "language_name_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2594, 126)
      ))
    }

internal val Res.string.language_name_taken: StringResource by lazy {
      StringResource("string:language_name_taken", "language_name_taken", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2721, 87)
      ))
    }

internal val Res.string.m4a_unavailable: StringResource by lazy {
      StringResource("string:m4a_unavailable", "m4a_unavailable", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2851, 199)
      ))
    }

internal val Res.string.model_import_failed: StringResource by lazy {
      StringResource("string:model_import_failed", "model_import_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3051, 55)
      ))
    }

internal val Res.string.model_imported: StringResource by lazy {
      StringResource("string:model_imported", "model_imported", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3107, 54)
      ))
    }

/**
 * Spans 438 bytes, 3162 to 3599, the longest range in this file. Because ranges are packed, a
 * longer text for this entry needs its own size changed and every later offset in the file shifted
 * by the same amount.
 */
internal val Res.string.model_info: StringResource by lazy {
      StringResource("string:model_info", "model_info", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3162, 438)
      ))
    }

internal val Res.string.model_installed: StringResource by lazy {
      StringResource("string:model_installed", "model_installed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3601, 35)
      ))
    }

internal val Res.string.model_missing: StringResource by lazy {
      StringResource("string:model_missing", "model_missing", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3752, 41)
      ))
    }

internal val Res.string.model_missing_for_lang: StringResource by lazy {
      StringResource("string:model_missing_for_lang", "model_missing_for_lang",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3637, 114)
      ))
    }

internal val Res.string.model_name: StringResource by lazy {
      StringResource("string:model_name", "model_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3794, 34)
      ))
    }

/**
 * nav_record at 3868 comes after nav_recordings at 3829 (3829 + 38 + 1 = 3868), following the same
 * prefix placement as battery.
 */
internal val Res.string.nav_record: StringResource by lazy {
      StringResource("string:nav_record", "nav_record", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3868, 26)
      ))
    }

internal val Res.string.nav_recordings: StringResource by lazy {
      StringResource("string:nav_recordings", "nav_recordings", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3829, 38)
      ))
    }

internal val Res.string.nav_settings: StringResource by lazy {
      StringResource("string:nav_settings", "nav_settings", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3895, 32)
      ))
    }

internal val Res.string.new_name: StringResource by lazy {
      StringResource("string:new_name", "new_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3928, 28)
      ))
    }

internal val Res.string.no_audio: StringResource by lazy {
      StringResource("string:no_audio", "no_audio", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3957, 60)
      ))
    }

internal val Res.string.no_recordings: StringResource by lazy {
      StringResource("string:no_recordings", "no_recordings", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4018, 65)
      ))
    }

internal val Res.string.no_speech: StringResource by lazy {
      StringResource("string:no_speech", "no_speech", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4084, 77)
      ))
    }

internal val Res.string.no_transcript: StringResource by lazy {
      StringResource("string:no_transcript", "no_transcript", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4162, 113)
      ))
    }

internal val Res.string.not_recording: StringResource by lazy {
      StringResource("string:not_recording", "not_recording", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4276, 41)
      ))
    }

/**
 * The shortest range here, 14 bytes from 4318 to 4331. Next comes 4318 + 14 + 1 = 4333, which is
 * opt_format_hint, ahead of opt_format at 4449.
 */
internal val Res.string.ok: StringResource by lazy {
      StringResource("string:ok", "ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4318, 14)
      ))
    }

internal val Res.string.opt_format: StringResource by lazy {
      StringResource("string:opt_format", "opt_format", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4449, 30)
      ))
    }

internal val Res.string.opt_format_hint: StringResource by lazy {
      StringResource("string:opt_format_hint", "opt_format_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4333, 115)
      ))
    }

internal val Res.string.opt_noise: StringResource by lazy {
      StringResource("string:opt_noise", "opt_noise", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4559, 49)
      ))
    }

internal val Res.string.opt_noise_hint: StringResource by lazy {
      StringResource("string:opt_noise_hint", "opt_noise_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4480, 78)
      ))
    }

internal val Res.string.opt_silence: StringResource by lazy {
      StringResource("string:opt_silence", "opt_silence", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4678, 47)
      ))
    }

internal val Res.string.opt_silence_hint: StringResource by lazy {
      StringResource("string:opt_silence_hint", "opt_silence_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4609, 68)
      ))
    }

/**
 * Each opt_ hint sits directly before its label in the file; here the hint ends at 4726 + 154 - 1
 * = 4879 and this label starts two bytes later at 4881.
 */
internal val Res.string.opt_speed: StringResource by lazy {
      StringResource("string:opt_speed", "opt_speed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4881, 25)
      ))
    }

internal val Res.string.opt_speed_hint: StringResource by lazy {
      StringResource("string:opt_speed_hint", "opt_speed_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4726, 154)
      ))
    }

internal val Res.string.opt_volume: StringResource by lazy {
      StringResource("string:opt_volume", "opt_volume", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4995, 46)
      ))
    }

internal val Res.string.opt_volume_hint: StringResource by lazy {
      StringResource("string:opt_volume_hint", "opt_volume_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4907, 87)
      ))
    }

internal val Res.string.partial_saved: StringResource by lazy {
      StringResource("string:partial_saved", "partial_saved", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5042, 109)
      ))
    }

internal val Res.string.pause: StringResource by lazy {
      StringResource("string:pause", "pause", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5152, 21)
      ))
    }

internal val Res.string.permission_needed: StringResource by lazy {
      StringResource("string:permission_needed", "permission_needed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5174, 85)
      ))
    }

/**
 * play follows both play_failed at 5260 and playback_speed at 5320 (5320 + 30 + 1 = 5351). A key
 * is therefore placed after longer keys it prefixes even when they differ from it in the next
 * character.
 */
internal val Res.string.play: StringResource by lazy {
      StringResource("string:play", "play", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5351, 20)
      ))
    }

internal val Res.string.play_failed: StringResource by lazy {
      StringResource("string:play_failed", "play_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5260, 59)
      ))
    }

internal val Res.string.playback_speed: StringResource by lazy {
      StringResource("string:playback_speed", "playback_speed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5320, 30)
      ))
    }

/**
 * Unlike the prefix groups, privacy_text precedes privacy_title in the file, which starts at 5372
 * + 228 + 1 = 5601.
 */
internal val Res.string.privacy_text: StringResource by lazy {
      StringResource("string:privacy_text", "privacy_text", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5372, 228)
      ))
    }

internal val Res.string.privacy_title: StringResource by lazy {
      StringResource("string:privacy_title", "privacy_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5601, 33)
      ))
    }

internal val Res.string.processing_cancelled: StringResource by lazy {
      StringResource("string:processing_cancelled", "processing_cancelled", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5635, 56)
      ))
    }

internal val Res.string.processing_failed: StringResource by lazy {
      StringResource("string:processing_failed", "processing_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5692, 57)
      ))
    }

internal val Res.string.recording_failed: StringResource by lazy {
      StringResource("string:recording_failed", "recording_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5750, 56)
      ))
    }

internal val Res.string.recording_in_progress: StringResource by lazy {
      StringResource("string:recording_in_progress", "recording_in_progress",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5807, 41)
      ))
    }

internal val Res.string.recording_now: StringResource by lazy {
      StringResource("string:recording_now", "recording_now", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5849, 37)
      ))
    }

internal val Res.string.refresh: StringResource by lazy {
      StringResource("string:refresh", "refresh", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5887, 27)
      ))
    }

internal val Res.string.remove_language: StringResource by lazy {
      StringResource("string:remove_language", "remove_language", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6083, 43)
      ))
    }

internal val Res.string.remove_language_confirm: StringResource by lazy {
      StringResource("string:remove_language_confirm", "remove_language_confirm",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5915, 167)
      ))
    }

internal val Res.string.remove_model: StringResource by lazy {
      StringResource("string:remove_model", "remove_model", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6127, 28)
      ))
    }

internal val Res.string.rename: StringResource by lazy {
      StringResource("string:rename", "rename", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6270, 22)
      ))
    }

internal val Res.string.rename_failed: StringResource by lazy {
      StringResource("string:rename_failed", "rename_failed", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6156, 113)
      ))
    }

/**
 * save at 6359 follows save_m4a at 6293 and saved_as at 6326 (6326 + 32 + 1 = 6359).
 */
internal val Res.string.save: StringResource by lazy {
      StringResource("string:save", "save", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6359, 20)
      ))
    }

internal val Res.string.save_m4a: StringResource by lazy {
      StringResource("string:save_m4a", "save_m4a", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6293, 32)
      ))
    }

internal val Res.string.saved_as: StringResource by lazy {
      StringResource("string:saved_as", "saved_as", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6326, 32)
      ))
    }

internal val Res.string.seconds: StringResource by lazy {
      StringResource("string:seconds", "seconds", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6380, 23)
      ))
    }

internal val Res.string.select_recording: StringResource by lazy {
      StringResource("string:select_recording", "select_recording", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6404, 136)
      ))
    }

/**
 * shorten sits after all six keys that start with it, at 6940 + 58 + 1 = 6999, right after
 * shortening.
 */
internal val Res.string.shorten: StringResource by lazy {
      StringResource("string:shorten", "shorten", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6999, 35)
      ))
    }

internal val Res.string.shorten_info: StringResource by lazy {
      StringResource("string:shorten_info", "shorten_info", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6541, 224)
      ))
    }

internal val Res.string.shorten_start: StringResource by lazy {
      StringResource("string:shorten_start", "shorten_start", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6766, 29)
      ))
    }

internal val Res.string.shorten_title: StringResource by lazy {
      StringResource("string:shorten_title", "shorten_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6796, 41)
      ))
    }

internal val Res.string.shortened: StringResource by lazy {
      StringResource("string:shortened", "shortened", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6910, 29)
      ))
    }

internal val Res.string.shortened_saved: StringResource by lazy {
      StringResource("string:shortened_saved", "shortened_saved", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6838, 71)
      ))
    }

internal val Res.string.shortening: StringResource by lazy {
      StringResource("string:shortening", "shortening", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6940, 58)
      ))
    }

internal val Res.string.skip_back: StringResource by lazy {
      StringResource("string:skip_back", "skip_back", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7035, 37)
      ))
    }

internal val Res.string.skip_forward: StringResource by lazy {
      StringResource("string:skip_forward", "skip_forward", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7073, 44)
      ))
    }

/**
 * speech_language follows its hint: 7118 + 220 + 1 = 7339.
 */
internal val Res.string.speech_language: StringResource by lazy {
      StringResource("string:speech_language", "speech_language", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7339, 59)
      ))
    }

internal val Res.string.speech_language_hint: StringResource by lazy {
      StringResource("string:speech_language_hint", "speech_language_hint",
        setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7118, 220)
      ))
    }

internal val Res.string.speech_models: StringResource by lazy {
      StringResource("string:speech_models", "speech_models", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7399, 49)
      ))
    }

internal val Res.string.start_recording: StringResource by lazy {
      StringResource("string:start_recording", "start_recording", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7449, 43)
      ))
    }

internal val Res.string.starting: StringResource by lazy {
      StringResource("string:starting", "starting", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7493, 32)
      ))
    }

/**
 * Highest range declared here, bytes 7526 to 7567, so the file must hold at least 7568 bytes for
 * this entry to be read whole.
 */
internal val Res.string.stop_recording: StringResource by lazy {
      StringResource("string:stop_recording", "stop_recording", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7526, 42)
      ))
    }

/**
 * The library's opt-in annotation means only code that opts in to InternalResourceApi may call
 * this. It fills the given mutable map from key to StringResource and returns nothing. Existing
 * entries under the same keys are replaced and other entries are left alone. Each Res.string read
 * here runs that property's lazy initializer if it has not run yet, so one call creates every
 * handle above.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // The map key is a separate literal from the property name. It has to equal the key given to
  // that StringResource, or a lookup by the key text finds nothing or finds another key's
  // resource.
  map.put("add_language", Res.string.add_language)
  map.put("app_name", Res.string.app_name)
  map.put("back", Res.string.back)
  map.put("background_hint_android", Res.string.background_hint_android)
  map.put("background_hint_desktop", Res.string.background_hint_desktop)
  map.put("battery", Res.string.battery)
  map.put("battery_button", Res.string.battery_button)
  map.put("battery_info", Res.string.battery_info)
  map.put("battery_ok", Res.string.battery_ok)
  map.put("busy", Res.string.busy)
  map.put("cancel", Res.string.cancel)
  map.put("choose_folder", Res.string.choose_folder)
  map.put("close_player", Res.string.close_player)
  map.put("compressed_saved", Res.string.compressed_saved)
  map.put("compressing", Res.string.compressing)
  map.put("delete", Res.string.delete)
  map.put("delete_confirm", Res.string.delete_confirm)
  map.put("delete_failed", Res.string.delete_failed)
  map.put("delete_title", Res.string.delete_title)
  map.put("desktop_background_info", Res.string.desktop_background_info)
  map.put("edit_language", Res.string.edit_language)
  map.put("folder", Res.string.folder)
  map.put("folder_default_android", Res.string.folder_default_android)
  map.put("folder_default_desktop", Res.string.folder_default_desktop)
  map.put("folder_hint_android", Res.string.folder_hint_android)
  map.put("folder_lost", Res.string.folder_lost)
  map.put("import_model", Res.string.import_model)
  map.put("importing_model", Res.string.importing_model)
  map.put("invalid_name", Res.string.invalid_name)
  map.put("language_name", Res.string.language_name)
  map.put("language_name_empty", Res.string.language_name_empty)
  map.put("language_name_hint", Res.string.language_name_hint)
  map.put("language_name_taken", Res.string.language_name_taken)
  map.put("m4a_unavailable", Res.string.m4a_unavailable)
  map.put("model_import_failed", Res.string.model_import_failed)
  map.put("model_imported", Res.string.model_imported)
  map.put("model_info", Res.string.model_info)
  map.put("model_installed", Res.string.model_installed)
  map.put("model_missing", Res.string.model_missing)
  map.put("model_missing_for_lang", Res.string.model_missing_for_lang)
  map.put("model_name", Res.string.model_name)
  // Insertion order follows the declarations, not the byte offsets. Every put uses a distinct key,
  // so no entry overwrites another and the order does not change the map's contents.
  map.put("nav_record", Res.string.nav_record)
  map.put("nav_recordings", Res.string.nav_recordings)
  map.put("nav_settings", Res.string.nav_settings)
  map.put("new_name", Res.string.new_name)
  map.put("no_audio", Res.string.no_audio)
  map.put("no_recordings", Res.string.no_recordings)
  map.put("no_speech", Res.string.no_speech)
  map.put("no_transcript", Res.string.no_transcript)
  map.put("not_recording", Res.string.not_recording)
  map.put("ok", Res.string.ok)
  map.put("opt_format", Res.string.opt_format)
  map.put("opt_format_hint", Res.string.opt_format_hint)
  map.put("opt_noise", Res.string.opt_noise)
  map.put("opt_noise_hint", Res.string.opt_noise_hint)
  map.put("opt_silence", Res.string.opt_silence)
  map.put("opt_silence_hint", Res.string.opt_silence_hint)
  map.put("opt_speed", Res.string.opt_speed)
  map.put("opt_speed_hint", Res.string.opt_speed_hint)
  map.put("opt_volume", Res.string.opt_volume)
  map.put("opt_volume_hint", Res.string.opt_volume_hint)
  map.put("partial_saved", Res.string.partial_saved)
  map.put("pause", Res.string.pause)
  map.put("permission_needed", Res.string.permission_needed)
  map.put("play", Res.string.play)
  map.put("play_failed", Res.string.play_failed)
  map.put("playback_speed", Res.string.playback_speed)
  map.put("privacy_text", Res.string.privacy_text)
  map.put("privacy_title", Res.string.privacy_title)
  map.put("processing_cancelled", Res.string.processing_cancelled)
  map.put("processing_failed", Res.string.processing_failed)
  map.put("recording_failed", Res.string.recording_failed)
  map.put("recording_in_progress", Res.string.recording_in_progress)
  map.put("recording_now", Res.string.recording_now)
  map.put("refresh", Res.string.refresh)
  map.put("remove_language", Res.string.remove_language)
  map.put("remove_language_confirm", Res.string.remove_language_confirm)
  map.put("remove_model", Res.string.remove_model)
  map.put("rename", Res.string.rename)
  map.put("rename_failed", Res.string.rename_failed)
  map.put("save", Res.string.save)
  map.put("save_m4a", Res.string.save_m4a)
  map.put("saved_as", Res.string.saved_as)
  map.put("seconds", Res.string.seconds)
  map.put("select_recording", Res.string.select_recording)
  map.put("shorten", Res.string.shorten)
  map.put("shorten_info", Res.string.shorten_info)
  map.put("shorten_start", Res.string.shorten_start)
  map.put("shorten_title", Res.string.shorten_title)
  map.put("shortened", Res.string.shortened)
  map.put("shortened_saved", Res.string.shortened_saved)
  map.put("shortening", Res.string.shortening)
  map.put("skip_back", Res.string.skip_back)
  map.put("skip_forward", Res.string.skip_forward)
  map.put("speech_language", Res.string.speech_language)
  map.put("speech_language_hint", Res.string.speech_language_hint)
  map.put("speech_models", Res.string.speech_models)
  map.put("start_recording", Res.string.start_recording)
  map.put("starting", Res.string.starting)
  // A key added above also needs its own put in this list; a property that is never listed here
  // can be reached only through the property itself, not through this map.
  map.put("stop_recording", Res.string.stop_recording)
}

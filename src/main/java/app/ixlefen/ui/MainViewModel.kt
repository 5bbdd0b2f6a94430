/*
 * Holds the recordings list, folder info, speech languages, installed-model map, playback state
 * and saved settings as StateFlows, and sends one-shot messages and selections through
 * SharedFlows. UI commands go to the services (store, player, recorder, models, settings) or to
 * Processor, mostly inside viewModelScope, where runCatching turns failures into an error message
 * or a default value. On creation it loads the list, migrates the language list before checking
 * models, and starts collectors for recorder events, Processor messages, job changes and recorder
 * state. Language edits write settings first, then updateLanguages re-derives the language flows
 * from them.
 */
package app.ixlefen.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ixlefen.core.AppServices
import app.ixlefen.core.CleanOptions
import app.ixlefen.core.FolderEntry
import app.ixlefen.core.FolderInfo
import app.ixlefen.core.Naming
import app.ixlefen.core.OutputFormat
import app.ixlefen.core.PlayerState
import app.ixlefen.core.Processor
import app.ixlefen.core.RecorderState
import app.ixlefen.core.Recording
import app.ixlefen.core.SpeechLanguage
import app.ixlefen.core.UiMessage
import app.ixlefen.core.allLanguages
import app.ixlefen.core.currentLanguage
import app.ixlefen.resources.Res
import app.ixlefen.resources.delete_failed
import app.ixlefen.resources.invalid_name
import app.ixlefen.resources.language_name_empty
import app.ixlefen.resources.language_name_taken
import app.ixlefen.resources.model_import_failed
import app.ixlefen.resources.model_imported
import app.ixlefen.resources.play_failed
import app.ixlefen.resources.rename_failed
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource

class MainViewModel(private val services: AppServices) : ViewModel() {

    /**
     * Replaced whole on each reload with the output of Naming.group over store.list; it becomes
     * empty when listing fails.
     */
    private val _recordings = MutableStateFlow<List<Recording>>(emptyList())
    val recordings: StateFlow<List<Recording>> = _recordings.asStateFlow()

    /**
     * Starts true so the screen shows loading until the first refresh from init finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _folder = MutableStateFlow(FolderInfo())
    val folder: StateFlow<FolderInfo> = _folder.asStateFlow()

    /** languageId → a speech model is installed. */
    private val _models = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val models: StateFlow<Map<String, Boolean>> = _models.asStateFlow()

    /** languageId of the model currently being imported, while in flight. */
    private val _importing = MutableStateFlow<String?>(null)
    val importing: StateFlow<String?> = _importing.asStateFlow()

    /** English plus the user's custom languages. */
    private val _languages = MutableStateFlow(services.settings.allLanguages())
    val languages: StateFlow<List<SpeechLanguage>> = _languages.asStateFlow()

    private val _speechLanguage = MutableStateFlow(services.settings.currentLanguage())
    val speechLanguage: StateFlow<SpeechLanguage> = _speechLanguage.asStateFlow()

    private val _cleanOptions = MutableStateFlow(services.settings.cleanOptions)
    val cleanOptions: StateFlow<CleanOptions> = _cleanOptions.asStateFlow()

    /**
     * Its id is compared with Recording.id to tell which recording is loaded in the player.
     */
    val player: StateFlow<PlayerState?> = services.player.state

    private val _playbackSpeed = MutableStateFlow(services.settings.playbackSpeed)
    val playbackSpeed: StateFlow<Float> = _playbackSpeed.asStateFlow()

    /** Whether audio can be written as M4A; false if the check fails. */
    val canSaveM4a: Boolean = runCatching { services.audioFiles.canWrite(OutputFormat.M4a) }.getOrDefault(false)

    /**
     * tryEmit never suspends; once eight undelivered messages are buffered for a slow collector it
     * returns false and the new message is lost, and with no collector nothing is kept.
     */
    internal val _messages = MutableSharedFlow<UiMessage>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiMessage> = _messages.asSharedFlow()

    /** Emits the id of a recording to select, after a rename. */
    private val _select = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val select: SharedFlow<String> = _select.asSharedFlow()

    init {
        refresh()
        viewModelScope.launch {
            // Migration runs before refreshModels in the same coroutine so the model map covers
            // the migrated language list.
            migrateLanguages()
            refreshModels()
        }

        // A finished recording shows up in the list right away.
        viewModelScope.launch {
            RecorderState.events.collect(MainViewModelEventCollector(this@MainViewModel))
        }
        // Processor notices become UI messages.
        viewModelScope.launch {
            Processor.messages.collect(MessageCollector(this@MainViewModel))
        }
        // A finished job reloads the list.
        viewModelScope.launch {
            // drop(1) skips the first value the collector receives, so subscribing alone does not
            // start a reload.
            JobFilterFlow(Processor.job.drop(1)).collect(JobCollector(this@MainViewModel))
        }
        // Reload the list on recorder state changes, and stop playback if the playing item is gone.
        viewModelScope.launch {
            // No reloads happen while the state is Recording.
            RecorderState.state.filter { it !is RecorderState.State.Recording }.collect {
                // join makes the check below use the reloaded list; without it, playback of a file
                // that was just removed could keep running.
                refresh().join()
                val current = player.value?.id
                if (current != null && current !in _recordings.value.map { item -> item.id }) {
                    stopPlayback()
                }
            }
        }
    }

    /**
     * Uses tryEmit so callers need not be suspending.
     */
    fun showMessage(message: UiMessage) {
        _messages.tryEmit(message)
    }

    /**
     * Returns the Job so a caller can wait for the reload, as the recorder-state collector does.
     * Each call runs in its own coroutine, so overlapping calls can finish in any order and the
     * last to finish sets the list.
     */
    fun refresh(): Job {
        return viewModelScope.launch {
            _loading.value = true
            // A failed or null info keeps the previous folder value.
            _folder.value = runCatching { services.store.info() }.getOrNull() ?: _folder.value
            // A listing failure shows an empty list without any message.
            _recordings.value = runCatching { Naming.group(services.store.list()) }
                .getOrElse { emptyList() }
            _loading.value = false
        }
    }

    /**
     * Playback stops before the switch. If setFolder fails, the error is ignored and the list is
     * still reloaded.
     */
    fun setFolder(location: String) {
        services.player.stop()
        viewModelScope.launch {
            runCatching { services.store.setFolder(location) }
            refresh()
        }
    }

    /**
     * The list is updated through the RecorderState flows collected in init, not here.
     */
    fun startRecording() = services.recorder.start()

    fun stopRecording() = services.recorder.stop()

    /**
     * Renames a recording's audio plus its transcript and old-format summary. Afterwards the
     * list is reloaded and the renamed recording is selected.
     */
    fun rename(rec: Recording, newBaseInput: String) {
        // If the extension is m4a, input " talk.m4a " is trimmed to "talk.m4a" and loses ".m4a",
        // giving newBase "talk" and newName "talk.m4a".
        val ext = Naming.extension(rec.audio.name)
        val newBase = newBaseInput.trim().removeSuffix(".$ext")
        if (!Naming.isValidBaseName(newBase)) {
            _messages.tryEmit(UiMessage(Res.string.invalid_name))
            return
        }
        // An unchanged name does nothing: no message and no reload.
        if (newBase == rec.baseName) return
        // Stop playback if this recording is the one playing.
        if (player.value?.id == rec.id) services.player.stop()
        viewModelScope.launch {
            val store = services.store
            val newName = "$newBase.$ext"
            // A false result and a thrown exception both count as failure; the sidecar files are
            // then left untouched.
            if (!runCatching { store.rename(rec.audio, newName) }.getOrDefault(false)) {
                _messages.emit(UiMessage(Res.string.rename_failed))
            } else {
                // The transcript name comes from the new audio name, and a failed transcript
                // rename is ignored.
                rec.transcript?.let { runCatching { store.rename(it, Naming.transcriptName(newName)) } }
                // The old-format summary keeps whichever known suffix it has.
                rec.oldSummary?.let { old ->
                    Naming.OLD_SUMMARY_SUFFIXES.firstOrNull { old.name.endsWith(it) }
                        ?.let { runCatching { store.rename(old, newBase + it) } }
                }
            }
            // The reload happens inline rather than through refresh() so the selection below is
            // looked up in the new list within the same coroutine.
            _loading.value = true
            val refreshed = runCatching { Naming.group(store.list()) }.getOrElse { emptyList() }
            _recordings.value = refreshed
            _loading.value = false
            // A selection is emitted only when the reloaded list holds a recording with the new
            // audio name.
            refreshed.firstOrNull { it.audio.name == newName }?.let { _select.emit(it.id) }
        }
    }

    /**
     * Sidecar files are touched only after the audio delete succeeds. The list is reloaded in
     * either case.
     */
    fun delete(rec: Recording) {
        if (player.value?.id == rec.id) services.player.stop()
        viewModelScope.launch {
            val store = services.store
            if (runCatching { store.delete(rec.audio) }.getOrDefault(false)) {
                // The sidecar files are deleted best-effort.
                listOfNotNull(rec.transcript, rec.oldSummary)
                    .forEach { runCatching { store.delete(it) } }
            } else {
                _messages.emit(UiMessage(Res.string.delete_failed))
            }
            refresh()
        }
    }

    /**
     * Any failure or null text gives an empty string.
     */
    suspend fun readText(entry: FolderEntry): String =
        runCatching { services.store.readText(entry) }.getOrNull().orEmpty()

    fun transcribe(rec: Recording) = Processor.transcribe(services, rec)

    /**
     * The chosen options are saved as the new defaults before processing starts.
     */
    fun shorten(rec: Recording, options: CleanOptions) {
        setCleanOptions(options)
        Processor.shorten(services, rec, options)
    }

    fun compress(rec: Recording) = Processor.compress(services, rec)

    fun setCleanOptions(options: CleanOptions) {
        services.settings.cleanOptions = options
        _cleanOptions.value = options
    }

    fun cancelProcessing() = Processor.cancel()

    /**
     * The recording already in the player is paused or resumed. Any other recording starts from
     * scratch at the saved speed, and a false result from play posts play_failed.
     */
    fun togglePlay(rec: Recording) {
        val current = player.value
        if (current != null && current.id == rec.id) {
            if (current.isPlaying) services.player.pause() else services.player.resume()
        } else {
            viewModelScope.launch {
                if (!services.player.play(rec.audio, _playbackSpeed.value)) {
                    _messages.emit(UiMessage(Res.string.play_failed))
                }
            }
        }
    }

    fun pauseOrResume() {
        // Does nothing when no recording is loaded.
        val current = player.value ?: return
        if (current.isPlaying) services.player.pause() else services.player.resume()
    }

    fun positionMs(): Long = services.player.positionMs()

    fun seekTo(positionMs: Long) {
        // Clamps to 0..durationMs. With a duration of 60000, seeking to 65000 lands on 60000 and
        // seeking to -7000 lands on 0. Nothing happens when no recording is loaded.
        player.value?.let { services.player.seekTo(positionMs.coerceIn(0, it.durationMs)) }
    }

    /**
     * At position 3000, skip(-10000) asks for -7000, which seekTo clamps to 0.
     */
    fun skip(deltaMs: Long) = seekTo(positionMs() + deltaMs)

    /**
     * The speed is saved, published and applied to the current player, so the next play call
     * starts at this speed too.
     */
    fun setPlaybackSpeed(speed: Float) {
        services.settings.playbackSpeed = speed
        _playbackSpeed.value = speed
        services.player.setSpeed(speed)
    }

    fun stopPlayback() = services.player.stop()

    /**
     * Only the id is saved; updateLanguages reads the current language back from settings.
     */
    fun setSpeechLanguage(language: SpeechLanguage) {
        services.settings.speechLanguageId = language.id
        updateLanguages()
    }

    /**
     * Sets up the custom language list once: the legacy Dutch language is kept if it is
     * selected or its model is installed.
     */
    private suspend fun migrateLanguages() {
        val settings = services.settings
        // A null customLanguages means migration has not run yet. After it runs the list is never
        // null, even when empty, so this runs at most once.
        if (settings.customLanguages != null) return
        val dutch = SpeechLanguage.LegacyDutch
        if (settings.speechLanguageId == dutch.id) {
            settings.customLanguages = listOf(dutch)
            updateLanguages()
        } else {
            // A failed model check counts as not installed, which leaves an empty custom list.
            val installed = runCatching { services.models.isInstalled(dutch) }.getOrDefault(false)
            settings.customLanguages = if (installed) listOf(dutch) else emptyList()
            updateLanguages()
        }
    }

    /** Re-read the custom list and re-derive everything built on top of it. */
    private fun updateLanguages() {
        _languages.value = services.settings.allLanguages()
        _speechLanguage.value = services.settings.currentLanguage()
    }

    /**
     * Adds a custom language. Returns the reason it was rejected (as a string resource), or `null`
     * on success.
     */
    fun addLanguage(nameInput: String): StringResource? {
        // The name is checked against the current _languages list, ignoring case. exceptId is
        // null, so every language counts, English included: "dutch" is rejected when "Dutch"
        // exists.
        val name = SpeechLanguage.cleanName(nameInput)
        checkLanguageName(name, exceptId = null)?.let { return it }
        val settings = services.settings
        settings.customLanguages =
            (settings.customLanguages ?: emptyList()) + SpeechLanguage(SpeechLanguage.newId(), name)
        updateLanguages()
        // Give the new language its entry in the model map.
        refreshModels()
        return null
    }

    /** Returns the rejection reason, or `null` on success. English cannot be renamed. */
    fun renameLanguage(language: SpeechLanguage, nameInput: String): StringResource? {
        // Returns null, meaning success, without changing anything.
        if (language.isEnglish) return null
        val name = SpeechLanguage.cleanName(nameInput)
        // exceptId skips the language's own entry, so renaming "Dutch" to "dutch" passes.
        checkLanguageName(name, exceptId = language.id)?.let { return it }
        val settings = services.settings
        settings.customLanguages = (settings.customLanguages ?: emptyList()).map {
            if (it.id == language.id) it.copy(name = name) else it
        }
        updateLanguages()
        return null
    }

    /** English cannot be removed. If it was selected, the selection falls back to English. */
    fun removeLanguage(language: SpeechLanguage) {
        // The settings change and re-derivation happen right away. The model is removed afterwards
        // in a coroutine; a removal failure is ignored and the map is refreshed anyway.
        if (language.isEnglish) return
        val settings = services.settings
        settings.customLanguages = (settings.customLanguages ?: emptyList())
            .filterNot { it.id == language.id }
        if (settings.speechLanguageId == language.id) {
            settings.speechLanguageId = SpeechLanguage.English.id
        }
        updateLanguages()
        viewModelScope.launch {
            runCatching { services.models.remove(language) }
            refreshModels()
        }
    }

    /**
     * An empty name is reported before a duplicate.
     */
    private fun checkLanguageName(name: String, exceptId: String?): StringResource? = when {
        name.isEmpty() -> Res.string.language_name_empty
        _languages.value.any { it.id != exceptId && it.name.equals(name, ignoreCase = true) } ->
            Res.string.language_name_taken
        else -> null
    }

    /** Check what is installed, per language. */
    fun refreshModels() {
        // The map is built from the languages present when the coroutine runs, so a removed
        // language drops out of it. Each failed check gives false. Overlapping refreshes can
        // finish in any order.
        viewModelScope.launch {
            _models.value = _languages.value.associate { language ->
                language.id to runCatching { services.models.isInstalled(language) }.getOrDefault(false)
            }
        }
    }

    /** Imports a speech model for [language] from [source]; one import runs at a time. */
    fun importModel(language: SpeechLanguage, source: String) {
        // A call made while an import is in flight is ignored without a message.
        if (_importing.value != null) return
        _importing.value = language.id
        viewModelScope.launch {
            // The result is captured so that _importing is cleared and the map refreshed after
            // both success and failure, before the message is sent.
            val result = runCatching { services.models.import(language, source) }
            _importing.value = null
            refreshModels()
            _messages.emit(
                result.fold(
                    onSuccess = { UiMessage(Res.string.model_imported) },
                    onFailure = { UiMessage(Res.string.model_import_failed, it.message ?: it::class.simpleName.orEmpty()) },
                ),
            )
        }
    }

    /**
     * A removal failure is ignored; the refresh then shows whatever is still installed.
     */
    fun removeModel(language: SpeechLanguage) {
        viewModelScope.launch {
            runCatching { services.models.remove(language) }
            refreshModels()
        }
    }

    /**
     * viewModelScope coroutines are cancelled when the model is cleared; playback is stopped here
     * as well.
     */
    override fun onCleared() {
        services.player.stop()
    }
}

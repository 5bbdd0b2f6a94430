/*
 * Keeps one process-wide recorder status in a StateFlow and broadcasts save or failure notices
 * through a SharedFlow. Writers call set and emit, and observers read the read-only views.
 */
package app.ixlefen.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide recorder status and one-shot events.
 */
object RecorderState {
    sealed interface State {
        data object Idle : State
        data object Starting : State
        data class Recording(val fileName: String, val startElapsed: Long) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    sealed interface Event {
        data class Saved(val fileName: String) : Event
        data class Failed(val reason: String) : Event
    }

    // replay = 0: a one-shot notice goes only to whoever is subscribed at the time.
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 8)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    /**
     * Reads the current value synchronously, without collecting.
     */
    val isIdle: Boolean get() = _state.value is State.Idle

    fun set(s: State) {
        _state.value = s
    }

    fun emit(e: Event) {
        // tryEmit never suspends. If eight events are already buffered for a slow subscriber, it
        // returns false and the event is dropped without notice.
        _events.tryEmit(e)
    }
}

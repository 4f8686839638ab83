package ru.talsalor.component.reader.engine.audio

/**
 * Playback state of the read-along audio.
 *
 * currentPlayingChapter - chapter being played, currentPlayingIndex - audio element (paragraph)
 * index within that chapter, positionInChapter - the element the playback was started from,
 * positionInFile - player position in the current file, ms.
 */
class AudioState {

    enum class StateValue {
        STOPPED,
        PLAYING,
        PAUSED,
        PAUSED_BY_SYSTEM
    }

    var stateValue: StateValue = StateValue.STOPPED
    var currentPlayingIndex: Int = 0
    var currentPlayingChapter: Int = 0
    var positionInChapter: Int = 0
    var positionInFile: Int = 0
}

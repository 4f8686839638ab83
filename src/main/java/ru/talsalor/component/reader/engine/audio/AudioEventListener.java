/*
 * Notifications that audio playback has started, stopped or paused.
 */
package ru.talsalor.component.reader.engine.audio;

public interface AudioEventListener {
  void onAudioStarted();

  void onAudioStopped();

  void onAudioPaused();
}

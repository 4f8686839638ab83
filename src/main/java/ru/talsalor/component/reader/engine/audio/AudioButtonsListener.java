/*
 * Callbacks for the audio control buttons: start, pause, stop and the two skip buttons.
 */
package ru.talsalor.component.reader.engine.audio;

public interface AudioButtonsListener {

  void onStartAudioClick();

  void onPauseAudioClick();

  void onStopAudioClick();

  void onBack30secButtonClick();

  void onForward30secButtonClick();
}

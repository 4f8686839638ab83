/*
 * Playback control bar that reacts to audio events and forwards button taps to an
 * AudioButtonsListener. initView wires the stop, back-30 and forward-30 buttons once. On each
 * started or paused event the pause button gets a new icon and click action, so one button toggles
 * between pause and play. The bar is shown on start or pause and set to GONE on stop, and every
 * tap is ignored while no listener is set.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.talsalor.R;
import ru.talsalor.component.reader.engine.audio.AudioButtonsListener;
import ru.talsalor.component.reader.engine.audio.AudioEventListener;

public class PlayAudioView extends RelativeLayout implements AudioEventListener {
    public PlayAudioView(Context context) {
        super(context);
        initView();
    }

    public PlayAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * May stay null; each click handler reads it at click time, so a listener set after initView
     * still receives taps.
     */
    private AudioButtonsListener listener;

    public void setAudioButtonListener(AudioButtonsListener listener) {
        this.listener = listener;
    }

    /**
     * Kept as a field because the audio event callbacks replace its icon and click handler.
     */
    private ImageView pauseButton;

    private void initView() {
        inflate(getContext(), R.layout.play_audio_view, this);

        pauseButton = findViewById(R.id.play_audio_pause_button);
        ImageView stopButton = findViewById(R.id.play_audio_stop_button);
        ImageView back30Button = findViewById(R.id.play_audio_back30sec_button);
        ImageView forward30Button = findViewById(R.id.play_audio_forward30sec_button);

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon resets to pause before the listener check, so it resets even when no
                // listener is attached.
                pauseButton.setImageResource(R.drawable.pause_button_bg);
                if (listener == null) {
                    return;
                }
                listener.onStopAudioClick();
            }
        });

        back30Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onBack30secButtonClick();
            }
        });

        forward30Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onForward30secButtonClick();
            }
        });
    }

    /**
     * Shows the bar with the pause icon and replaces the click handler, so a tap now asks the
     * listener to pause.
     */
    @Override
    public void onAudioStarted() {
        setVisibility(VISIBLE);
        pauseButton.setImageResource(R.drawable.pause_button_bg);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onPauseAudioClick();
            }
        });
    }

    /**
     * Shows the bar with the play icon and makes a tap ask the listener to start playback.
     */
    @Override
    public void onAudioPaused() {
        setVisibility(VISIBLE);
        pauseButton.setImageResource(R.drawable.play_big_button_bg);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onStartAudioClick();
            }
        });
    }

    /**
     * GONE hides the bar and frees its layout space. The pause button keeps its last icon and
     * action until the next start or pause event.
     */
    @Override
    public void onAudioStopped() {
        setVisibility(GONE);
    }
}

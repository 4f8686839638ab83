/*
 * Wraps one image view in a frame layout: the play icon drawn over the round background. The click
 * listener is set on the image, not on the frame, so only taps on the image trigger it.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.talsalor.R;

/**
 * The round "play from here" button shown by PlayAudioPopupWindow.
 */
public class PlayAudioButtonView extends FrameLayout {

    public PlayAudioButtonView(Context context, OnClickListener onClickListener) {
        super(context);
        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.ic_play_noti);
        button.setBackgroundResource(R.drawable.play_big_button_bg);
        button.setOnClickListener(onClickListener);
        addView(button);
    }
}

/*
 * Shows one audio-play button as a popup at a touched screen point, sized to wrap the button. The
 * constructor builds the button around the given click listener. show shifts the point vertically
 * so the popup clears the bars at the top, then places it.
 */
package ru.talsalor.component.reader.engine.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import ru.talsalor.other.util.DisplayUtil;

public class PlayAudioPopupWindow extends PopupWindow {
    public PlayAudioPopupWindow(Context context, View.OnClickListener onPlayAudioClickListener) {
        super(context);
        setWindowLayoutMode(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        PlayAudioButtonView playAudioButton = new PlayAudioButtonView(context, onPlayAudioClickListener);
        setContentView(playAudioButton);
    }

    public void show(Activity activity, View rootView, Point touchedPoint) {
        // topOfScreen is the action bar height plus the status bar height plus 24 dp. A touch
        // above it is pushed down by that full amount; for example, with topOfScreen at 200 px a y
        // of 150 becomes 350. Any other touch is lifted by 48 dp. The caller's Point is changed in
        // place.
        int topOfScreen = DisplayUtil.INSTANCE.getActionBarHeight(activity) + DisplayUtil.INSTANCE.getStatusBarHeight(activity) + DisplayUtil.INSTANCE.dpToPx(activity, 24);
        if (touchedPoint.y < topOfScreen) {
            touchedPoint.y += topOfScreen;
        } else {
            touchedPoint.y -= DisplayUtil.INSTANCE.dpToPx(activity, 48);
        }
        showAtLocation(rootView, Gravity.NO_GRAVITY, touchedPoint.x, touchedPoint.y);
    }
}

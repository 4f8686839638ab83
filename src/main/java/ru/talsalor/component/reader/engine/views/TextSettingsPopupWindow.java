/*
 * Popup that holds a caller-supplied settings view, placed at the top-right corner just below the
 * action bar. It wraps its content, is focusable, can be touched outside, and draws its own
 * background drawable.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ru.talsalor.R;

public class TextSettingsPopupWindow extends PopupWindow {
    public TextSettingsPopupWindow(Context context, View contentView) {
        super(context);
        setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.text_settings_bg));
    }

    public void show(AppCompatActivity activity, View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // x is 0 from the right edge. y is the top of the visible display frame plus the support
        // action bar's height. The activity must have a support action bar, since its height is
        // read directly.
        showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 0, r.top + activity.getSupportActionBar().getHeight());
    }
}

/*
 * A popup that wraps a ColorPickerView at its content size over a drawable background. show places
 * it at the top-right of the anchor's window, just below the action bar.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import ru.talsalor.R;

public class ColorPickerPopupWindow extends PopupWindow {
    public ColorPickerPopupWindow(Context context, ColorPickerView colorPickerView) {
        super(context);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(colorPickerView);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_settings_bg));
    }

    public void show(AppCompatActivity activity, View anchor) {
        Rect location = new Rect();
        anchor.getWindowVisibleDisplayFrame(location);
        // The y offset is the visible frame's top plus the action bar height, for example 72 + 168
        // = 240 px. The activity must have a support action bar.
        showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT, 0, location.top + activity.getSupportActionBar().getHeight());
    }
}

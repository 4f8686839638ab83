/*
 * Shows four color buttons. initView inflates the layout and paints each button's circle with the
 * color mapped to its view ID. A click reports that same mapped color to the listener. The
 * ID-to-color map is static, built once and shared by every instance.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.talsalor.R;

public class ColorPickerView extends LinearLayout {

    /**
     * Static, so it is built from the first instance's resources and reused afterwards; its keys
     * are the button view IDs.
     */
    private static SparseIntArray colorMap;
    private OnColorPickedListener colorPickedListener;
    private ArrayList<ImageButton> buttons = new ArrayList<>();
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (colorPickedListener != null) {
                // The color is looked up by the clicked view's ID; an ID missing from the map
                // yields 0.
                colorPickedListener.colorPicked(colorMap.get(v.getId()));
            }
        }
    };

    public ColorPickerView(Context context) {
        super(context);
        initView();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorPickerView(Context context, OnColorPickedListener listener) {
        super(context);
        initView();
        // Set after initView; the other constructors leave it null, so clicks on their buttons
        // report nothing.
        colorPickedListener = listener;
    }

    private void initView() {
        initMap();
        inflate(getContext(), R.layout.color_picker_view, this);
        buttons.add((ImageButton) findViewById(R.id.color_picker_button1));
        buttons.add((ImageButton) findViewById(R.id.color_picker_button2));
        buttons.add((ImageButton) findViewById(R.id.color_picker_button3));
        buttons.add((ImageButton) findViewById(R.id.color_picker_button4));
        for (ImageButton button : buttons) {
            button.setOnClickListener(onClickListener);
            // mutate gives each button its own drawable state; without it, setColor on the shared
            // drawable would recolor every circle to the last color set.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.color_picker_circle).mutate();
            drawable.setColor(colorMap.get(button.getId()));
            button.setImageDrawable(drawable);
        }
    }

    private void initMap() {
        if (colorMap == null) {
            colorMap  = new SparseIntArray();
            colorMap.put(R.id.color_picker_button1, getResources().getColor(R.color.highlight_blue));
            colorMap.put(R.id.color_picker_button2, getResources().getColor(R.color.highlight_green));
            colorMap.put(R.id.color_picker_button3, getResources().getColor(R.color.highlight_orange));
            colorMap.put(R.id.color_picker_button4, getResources().getColor(R.color.highlight_red));
        }
    }

    public interface OnColorPickedListener {
        void colorPicked(int color);
    }
}

/*
 * Panel of reading controls inflated from a layout: two font-size buttons, three background
 * buttons and a brightness seek bar. Callers construct it, call setup to set the button states and
 * brightness, and attach their own listeners through the setOn methods. Apart from setup's
 * brightness step, the view only enables or disables its font buttons.
 */
package ru.talsalor.component.reader.engine.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ru.talsalor.R;
import ru.talsalor.environment.Settings;
import ru.talsalor.other.util.DisplayUtil;

public class TextSettingsView extends LinearLayout {
    public TextSettingsView(Context context) {
        super(context);
        initView();
    }

    public TextSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Private, so their enabled state changes only through setup and the setters below.
     */
    private ImageButton increaseFontButton;
    private ImageButton reduceFontButton;
    /**
     * Unlike the font buttons, these four are public and can be read or changed directly by other
     * code.
     */
    public ImageButton lightBackgroundButton;
    public ImageButton beigeBackgroundButton;
    public ImageButton darkBackgroundButton;
    public SeekBar brightnessBar;

    /**
     * A negative stored brightness makes the bar show the system value, and nothing is applied.
     * For a value such as 120, the bar moves to 120 and 120 is passed to changeBrightness for the
     * activity. If a brightness listener is already attached, setProgress reports the change to it
     * with fromUser set to false.
     */
    public void setup(Activity activity, boolean canIncreaseFont, boolean canReduceFont, Settings settings) {
        increaseFontButton.setEnabled(canIncreaseFont);
        reduceFontButton.setEnabled(canReduceFont);
        int brightness = settings.getBrightness();
        if (brightness >= 0) {
            brightnessBar.setProgress(brightness);
            DisplayUtil.INSTANCE.changeBrightness(activity, brightness);
        } else {
            brightnessBar.setProgress(DisplayUtil.INSTANCE.getSystemBrightness(activity));
        }
    }

    public void setOnChangeFontListeners(View.OnClickListener increaseFontListener, View.OnClickListener reduceFontListener) {
        increaseFontButton.setOnClickListener(increaseFontListener);
        reduceFontButton.setOnClickListener(reduceFontListener);
    }

    public void setOnChangeBrightnessListener(SeekBar.OnSeekBarChangeListener listener) {
        brightnessBar.setOnSeekBarChangeListener(listener);
    }

    public void setOnChangeColorThemeListeners(View.OnClickListener lightBackgroundListener, View.OnClickListener beigeBackgroundListener, View.OnClickListener darkBackgroundListener) {
        lightBackgroundButton.setOnClickListener(lightBackgroundListener);
        beigeBackgroundButton.setOnClickListener(beigeBackgroundListener);
        darkBackgroundButton.setOnClickListener(darkBackgroundListener);
    }

    /**
     * Runs from both constructors, so every field is set before setup or any setter is called.
     * Each id must exist in the inflated layout.
     */
    private void initView() {
        inflate(getContext(), R.layout.text_settings_view, this);

        brightnessBar = findViewById(R.id.text_settings_brightness_bar);
        increaseFontButton = findViewById(R.id.text_settings_increase_button);
        reduceFontButton = findViewById(R.id.text_settings_reduce_button);
        lightBackgroundButton = findViewById(R.id.text_settings_light_background_button);
        beigeBackgroundButton = findViewById(R.id.text_settings_beige_background_button);
        darkBackgroundButton = findViewById(R.id.text_settings_dark_background_button);
    }


    /**
     * Lets callers change one font button alone after setup; disableFontButtons turns both off
     * through these setters.
     */
    public void setIncreaseFontButtonEnabled(boolean isEnabled) {
        increaseFontButton.setEnabled(isEnabled);
    }

    public void setReduceFontButtonEnabled(boolean isEnabled) {
        reduceFontButton.setEnabled(isEnabled);
    }

    public void disableFontButtons() {
        setIncreaseFontButtonEnabled(false);
        setReduceFontButtonEnabled(false);
    }
}

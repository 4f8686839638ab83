/*
 * Bottom reading bar that shows progress on a 0-100 seek bar, the battery level, the book name, an
 * optional audio button and an optional "back to" link. Each constructor runs initView, which
 * inflates the layout and caches the child views in public fields that callers update directly.
 * show and hide slide the bar by changing its bottom margin and animating from the old position,
 * and isShown keeps a repeated call from animating again. A battery broadcast receiver is kept
 * registered only while the view is attached to a window.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.talsalor.R;
import ru.talsalor.component.reader.engine.audio.AudioButtonsListener;

public class BookBottomView extends RelativeLayout {

    public SeekBar seekBar;
    public TextView progressText;
    public ImageView playAudioButton;
    public TextView backText;
    public TextView batteryStatus;
    public ImageView batteryImg;
    public TextView sbBookName;

    /**
     * Starts false, so hide does nothing until show has run once.
     */
    private boolean isShown = false;
    private AudioButtonsListener audioButtonsListener;

    private BatteryStateReceiver batteryStateReceiver;

    public BookBottomView(Context context) {
        super(context);
        initView();
    }

    public BookBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){


        View root = inflate(getContext(), R.layout.book_bottom_view, this);
        this.seekBar = (SeekBar) root.findViewById(R.id.book_bottom_seek_bar);
        this.progressText = (TextView) root.findViewById(R.id.book_bottom_progress_text);
        this.playAudioButton = (ImageView) root.findViewById(R.id.book_bottom_play_button);
        this.backText = (TextView) root.findViewById(R.id.book_bottom_back_text);
        this.batteryStatus = (TextView) root.findViewById(R.id.battaryStatus);
        this.batteryImg = (ImageView) root.findViewById(R.id.batImg);
        this.sbBookName = (TextView) root.findViewById(R.id.sbBookName);


        // With a max of 100 the seek position is itself a percentage, which updateProgress relies
        // on.
        seekBar.setMax(100);
    }


    public void show(){
        if(isShown){
            return;
        }

        // The margin is reset first and the animation starts one height lower, so the bar appears
        // to rise into place; before the first layout getHeight is 0 and nothing moves.
        setBottomMargin(0);
        animate(getHeight(), 0);
        isShown = true;
    }

    public void hide(){
        if(!isShown){
            return;
        }

        // A negative margin equal to the bar's height pushes it below the parent's bottom edge,
        // and animating from -height makes it slide down from where it stood.
        setBottomMargin(-getHeight());
        animate(-getHeight(), 0);
        isShown = false;
    }


    public void updateProgress(){
        // Scales the progress to a percentage and rounds it: progress 37 of max 100 gives 37%, and
        // with a max of 3, progress 1 gives 33.3, shown as 33%.
        int progress = Math.round((float) seekBar.getProgress() / (float) seekBar.getMax() * 100);
        String progressString = progress + "%";
        progressText.setText(progressString);
    }



    public void setAudioButtonsListener(final AudioButtonsListener audioButtonsListener) {

        // A null listener hides the button and returns without clearing a listener stored earlier.
        if(audioButtonsListener ==null){
            playAudioButton.setVisibility(View.GONE);
            return;
        }

        this.audioButtonsListener = audioButtonsListener;
        playAudioButton.setVisibility(View.VISIBLE);
        playAudioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BookBottomView.this.audioButtonsListener.onStartAudioClick();
            }
        });
    }

    public void showBackButton(boolean hasBack){
        backText.setVisibility(hasBack ? View.VISIBLE : View.GONE);
    }

    public void setPreviousProgress(int previousProgress){

        String previousString = getContext().getString(R.string.hybrid_reader_back_to);
        // The percentage follows the localized prefix after a space, so 42 gives the prefix then "
        // 42%".
        previousString += " " + previousProgress + "%";
        backText.setText(previousString);
    }

    public void setOnBackClickListener(OnClickListener onClickListener){
        backText.setOnClickListener(onClickListener);
    }

    private void animate(final int from, final int to) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, from, to);
        animation.setInterpolator(new DecelerateInterpolator(1.5f));
        animation.setDuration(250);
        startAnimation(animation);
    }

    private void setBottomMargin(int dy){
        // The cast needs the parent to be a RelativeLayout; params of any other type throw
        // ClassCastException.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        params.bottomMargin = dy;
        setLayoutParams(params);
    }

    public void setBookName(String name){
        sbBookName.setText(name);
    }

    private class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            String action = batteryStatus.getAction();
            if (!action.equals(Intent.ACTION_BATTERY_CHANGED)) return;
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            BookBottomView.this.onBatteryStateChanged(level);
        }
    }

    private void onBatteryStateChanged(int level) {
        String strLevel = level+"%";
        batteryStatus.setText(strLevel);
        // Integer division picks the drawable by tens: 57 gives battery5, 100 gives battery10, and
        // a missing level of -1 gives battery0.
        strLevel = level/10+"";
        batteryImg.setImageResource(getImageId(this.getContext(), "battery" + strLevel));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();
        registerBatteryStateReceiver(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        Context context = getContext();
        unregisterBatteryStateReciever(context);

        super.onDetachedFromWindow();
    }

    private void registerBatteryStateReceiver(Context context) {
        if (context == null) {
            return;
        }
        // The non-null check keeps a repeated attach from registering a second receiver.
        if (batteryStateReceiver != null) {
            return;
        }
        batteryStateReceiver = new BatteryStateReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once and the text is filled without waiting for a change.
        context.registerReceiver(batteryStateReceiver, filter);
    }

    private void unregisterBatteryStateReciever(Context context) {
        if (context == null) {
            return;
        }
        if (batteryStateReceiver == null) {
            return;
        }
        context.unregisterReceiver(batteryStateReceiver);
        // Clearing the field lets the next attach register again.
        batteryStateReceiver = null;
    }

    public static int getImageId(Context context, String imageName) {
        // Looks up a drawable by name at run time; getIdentifier returns 0 when no drawable has
        // that name.
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }
}

/*
 * Shows a bookmark icon that slides down when shown and slides up when hidden. Visibility requests
 * for the whole view are redirected to the inflated icon. The showed flag tracks the target state,
 * so repeated show or hide requests do not restart an animation.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.talsalor.R;

public class BookmarkView extends FrameLayout {

    private ImageView bookmarkIcon;
    private boolean showed;
    private Animation slideDown;
    private Animation slideUp;

    public BookmarkView(Context context) {
        super(context);
        initView();
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookmarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.bookmark_button, this);
        bookmarkIcon = (ImageView) findViewById(R.id.bookmark_icon);
        // Starts true so that the first show does not animate; the icon begins in its layout
        // state.
        showed = true;
        initAnimations();
    }

    private void initAnimations() {
        slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_bookmark);
        slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_bookmark);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon becomes invisible only when the slide-up ends, so it stays drawn while
                // it animates out.
                bookmarkIcon.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reports the icon's visibility rather than the frame's, so it still reads VISIBLE during a
     * slide-up.
     */
    @Override
    public int getVisibility() {
        return bookmarkIcon.getVisibility();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, GONE included, takes the animated hide path and leaves the
        // icon INVISIBLE. The frame's own visibility is never changed.
        if (visibility == View.VISIBLE) {
            showView();
        } else {
            hideView();
        }
    }

    private void showView() {
        // Set before the flag check, so a repeated show still forces the icon visible.
        bookmarkIcon.setVisibility(View.VISIBLE);
        if (showed) return;

        showed = true;
        bookmarkIcon.startAnimation(slideDown);
    }

    private void hideView() {
        if (!showed) return;

        showed = false;
        bookmarkIcon.startAnimation(slideUp);
    }

    public void show(boolean doShow) {
        if (doShow) {
            showView();
        } else {
            hideView();
        }
    }
}

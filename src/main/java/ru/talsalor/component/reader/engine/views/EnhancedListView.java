/*
 * Adds sideways swiping on top of ListView's own touch handling. ACTION_DOWN records the touched
 * row. A move that is mostly horizontal and past the touch slop becomes a swipe that drags and
 * fades the row. A release past a third of the width slides the row out and calls dismiss. Each
 * returned Undoable is kept until the five-second timer, restarted by every dismissal, or
 * detaching drops them all. enableSwipeToDismiss requires the callback to be set first.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import ru.talsalor.R;

/**
 * A ListView whose rows can be swiped away sideways. Each dismissed row is handed to the
 * OnDismissCallback, which removes it and returns an Undoable. The pending removals are shown in
 * one undo popup at the bottom of the list; the popup's button undoes them all.
 */
public class EnhancedListView extends ListView {

    /**
     * Called after the slide-out animation ends, with the adapter position. Returning null gives
     * that row no undo and no popup update.
     */
    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();
    }

    public enum UndoStyle {
        COLLAPSED_POPUP
    }

    /**
     * Milliseconds, counted from the latest dismissal.
     */
    private static final long UNDO_HIDE_DELAY = 5000;
    private static final long ANIMATION_TIME = 200;

    private final List<Undoable> undoActions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so that removeCallbacks finds the same Runnable that was posted.
     */
    private final Runnable hideUndoPopup = this::discardUndo;
    private final int touchSlop;

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private int itemDeletedMessage;
    private int nItemsDeletedMessage;

    private PopupWindow undoPopup;
    private TextView undoText;

    /**
     * Per-gesture state, reset on every ACTION_DOWN by startSwipe.
     */
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipePosition = INVALID_POSITION;
    private View swipeView;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setUndoStyle(UndoStyle undoStyle) {
        // Only the collapsed popup is offered.
    }

    public void enableSwipeToDismiss() {
        if (dismissCallback == null) {
            throw new IllegalStateException("Set a dismiss callback before enabling swipe to dismiss");
        }
        swipeEnabled = true;
    }

    public void setItemDeletedMessage(@StringRes int message) {
        itemDeletedMessage = message;
    }

    public void setNItemsDeletedMessage(@StringRes int message) {
        nItemsDeletedMessage = message;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here too, because a child that takes the down would keep it from
        // onTouchEvent. Returning true once swiping takes the gesture away from the row.
        if (swipeEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startSwipe(ev);
        }
        return super.onInterceptTouchEvent(ev) || (swipeEnabled && isSwipe(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startSwipe(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSwipe(ev)) {
                    // The row follows the finger and fades with distance: with width 1000 and dx
                    // 250, alpha is 0.75.
                    swipeView.setTranslationX(ev.getX() - downX);
                    swipeView.setAlpha(1f - Math.min(1f, Math.abs(ev.getX() - downX) / getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Dismissed only on ACTION_UP past a third of the width: with width 900, more
                    // than 300 px. ACTION_CANCEL always snaps back.
                    finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(ev.getX() - downX) > getWidth() / 3f, ev.getX() - downX);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startSwipe(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // The adapter position is turned into a child index. A down on empty space gives no
        // swipeView, so that gesture never swipes.
        swipePosition = pointToPosition((int) downX, (int) downY);
        swipeView = swipePosition == INVALID_POSITION ? null : getChildAt(swipePosition - getFirstVisiblePosition());
    }

    private boolean isSwipe(MotionEvent ev) {
        if (swipeView == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return swiping;
        }
        float dx = Math.abs(ev.getX() - downX);
        // The horizontal move must exceed both the slop and the vertical move. Parents are then
        // kept from taking over the gesture.
        if (!swiping && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    private void finishSwipe(boolean dismiss, float deltaX) {
        // Copied before the fields are cleared, since a new gesture may start while the animation
        // runs.
        final View view = swipeView;
        final int position = swipePosition;
        swiping = false;
        swipeView = null;
        if (!dismiss) {
            view.animate().translationX(0).alpha(1f).setDuration(ANIMATION_TIME).setListener(null);
            return;
        }
        // The row slides out on the side the finger moved toward.
        view.animate()
                .translationX(deltaX > 0 ? getWidth() : -getWidth())
                .alpha(0f)
                .setDuration(ANIMATION_TIME)
                .withEndAction(() -> {
                    // Rows are recycled, so the row is put back before the adapter changes.
                    view.setTranslationX(0);
                    // Reset before dismiss so the recycled row comes back fully visible.
                    view.setAlpha(1f);
                    dismiss(position);
                });
    }

    private void dismiss(int position) {
        // dismissCallback is set, because enableSwipeToDismiss refuses to enable swiping without
        // it.
        Undoable undoable = dismissCallback.onDismiss(this, position);
        if (undoable != null) {
            undoActions.add(undoable);
            showUndoPopup();
        }
    }

    private void showUndoPopup() {
        if (undoPopup == null) {
            // The popup is built once and reused for later dismissals.
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(Color.DKGRAY);
            undoText = new TextView(getContext());
            undoText.setTextColor(Color.WHITE);
            layout.addView(undoText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button undoButton = new Button(getContext());
            undoButton.setText(R.string.hybrid_reader_undo);
            undoButton.setOnClickListener(v -> undoAll());
            layout.addView(undoButton);
            undoPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            undoPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int count = undoActions.size();
        // One pending removal, or no plural message, shows itemDeletedMessage (empty if unset).
        // Otherwise nItemsDeletedMessage is formatted with the count, e.g. 3.
        undoText.setText(count == 1 || nItemsDeletedMessage == 0
                ? (itemDeletedMessage == 0 ? "" : getContext().getString(itemDeletedMessage))
                : getContext().getString(nItemsDeletedMessage, count));
        // Shown only while the list is attached to a window.
        if (!undoPopup.isShowing() && getWindowToken() != null) {
            undoPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        }
        // Each dismissal restarts the five-second timer.
        handler.removeCallbacks(hideUndoPopup);
        handler.postDelayed(hideUndoPopup, UNDO_HIDE_DELAY);
    }

    private void undoAll() {
        // Newest first, so each Undoable sees the list as it was right after its own removal.
        for (int i = undoActions.size() - 1; i >= 0; i--) {
            undoActions.get(i).undo();
        }
        discardUndo();
    }

    /**
     * The pending removals become final: their Undoables are dropped.
     */
    private void discardUndo() {
        // Cancels a pending hide, so a later popup is not closed early by an old timer.
        handler.removeCallbacks(hideUndoPopup);
        undoActions.clear();
        if (undoPopup != null && undoPopup.isShowing()) {
            undoPopup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching makes pending removals final and closes the popup along with the view.
        discardUndo();
        super.onDetachedFromWindow();
    }
}

// Stand-in for net.cachapa.expandablelayout.ExpandableLayout (JCenter/JitPack only): a FrameLayout
// whose height animates between 0 and its content height. Starts collapsed unless the layout sets
// app:el_expanded="true" (attrs_stubs.xml).
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final class State {
        public static final int COLLAPSED = 0;
        public static final int COLLAPSING = 1;
        public static final int EXPANDING = 2;
        public static final int EXPANDED = 3;

        private State() {
        }
    }

    private static final long DURATION_MS = 300;

    private float expansion;
    private int state;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean expanded = false;
        if (attrs != null) {
            // Only el_expanded is read here, while the library also reads el_duration, el_parallax
            // and android:orientation, so this stub always runs for 300 ms and always expands
            // vertically.
            TypedArray a = context.obtainStyledAttributes(attrs, ru.talsalor.R.styleable.ExpandableLayout);
            expanded = a.getBoolean(ru.talsalor.R.styleable.ExpandableLayout_el_expanded, false);
            a.recycle();
        }
        expansion = expanded ? 1f : 0f;
        state = expanded ? State.EXPANDED : State.COLLAPSED;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void expand() {
        animateTo(1f);
    }

    public void collapse() {
        animateTo(0f);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        } else if (expansion == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION_MS);
        // The library eases with FastOutSlowInInterpolator by default; this stub uses
        // AccelerateDecelerateInterpolator.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        final int moving = target > expansion ? State.EXPANDING : State.COLLAPSING;
        animator.addUpdateListener(a -> setExpansion((Float) a.getAnimatedValue(), moving));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                animator = null;
                setExpansion(target, target == 0f ? State.COLLAPSED : State.EXPANDED);
            }
        });
        animator.start();
    }

    private void setExpansion(float value, int newState) {
        expansion = value;
        state = newState;
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Unlike the library, this stub leaves a fully collapsed layout VISIBLE instead of
        // switching it to GONE.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}

// Stand-in for antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
// (com.github.antonKozyriatskyi:CircularProgressIndicator, JitPack only): a ring that fills with
// the progress (0..100) and shows it as text through a ProgressTextAdapter.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a faint accent ring, an accent arc from the top covering progress/100 of it, and the
 * adapter's text centred inside. The maximum is fixed at 100 and progress is clamped into 0..100,
 * unlike the library's view, whose maximum can be changed with setMaxProgress.
 */
public class CircularProgressIndicator extends View {

    /** Turns the progress value into the text drawn in the middle. */
    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private static final double MAX_PROGRESS = 100.0;

    private double progress;
    private ProgressTextAdapter progressTextAdapter = new DefaultProgressTextAdapter();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No custom XML attributes are read here, so stroke, colours and text size keep these
        // defaults, unlike the library, which takes them from its styleable attributes.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int accent = themeColor(context, android.R.attr.colorAccent, Color.BLUE);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(60, Color.red(accent), Color.green(accent), Color.blue(accent)));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(accent);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(themeColor(context, android.R.attr.textColorPrimary, Color.BLACK));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return fallback;
        if (value.resourceId != 0) {
            try {
                return context.getColorStateList(value.resourceId).getDefaultColor();
            } catch (RuntimeException e) {
                return fallback;
            }
        }
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : fallback;
    }

    public ProgressTextAdapter getProgressTextAdapter() {
        return progressTextAdapter;
    }

    public void setProgressTextAdapter(ProgressTextAdapter progressTextAdapter) {
        this.progressTextAdapter = progressTextAdapter != null ? progressTextAdapter : new DefaultProgressTextAdapter();
        invalidate();
    }

    /** Float to match callers that hand over ItemViewModel.downloadOrUnzipProgress as it is. */
    public float getCurrentProgress() {
        return (float) progress;
    }

    public void setCurrentProgress(float currentProgress) {
        setCurrentProgress((double) currentProgress);
    }

    public void setCurrentProgress(double currentProgress) {
        progress = Math.max(0.0, Math.min(MAX_PROGRESS, currentProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(arcBounds, trackPaint);
        canvas.drawArc(arcBounds, -90f, (float) (360.0 * progress / MAX_PROGRESS), false, progressPaint);
        float baseline = arcBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progressTextAdapter.formatText(progress), arcBounds.centerX(), baseline, textPaint);
    }
}

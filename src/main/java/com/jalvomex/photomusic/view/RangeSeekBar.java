/*
 * Draws a horizontal track with two round thumbs and lets a press drag whichever thumb is nearer.
 * Values map linearly between the absolute bounds and the track, which is inset by one thumb
 * radius at each end. Moves update the selection and redraw at once, but the listener hears only
 * on the lift. The setters neither clamp nor order the values they get, and they don't notify the
 * listener.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A track with two thumbs that select a range of values; the thumbs can't cross. */
public class RangeSeekBar<T extends Number> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also the inset of each track end, so a thumb at either bound is drawn fully inside the view;
     * this is 12 dp in pixels.
     */
    private final float thumbRadius;
    private T absoluteMinValue;
    private T absoluteMaxValue;
    private T selectedMinValue;
    private T selectedMaxValue;
    /**
     * Chosen on each press and kept for the moves and the lift that follow.
     */
    private boolean minThumbPressed;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 2);
        // Starts at 0 to 100 with the whole range selected; these casts assume T is Integer until
        // setRangeValues replaces the bounds.
        setRangeValues((T) Integer.valueOf(0), (T) Integer.valueOf(100));
    }

    public void setRangeValues(T min, T max) {
        // New bounds also select the whole range, so any earlier selection is dropped.
        absoluteMinValue = selectedMinValue = min;
        absoluteMaxValue = selectedMaxValue = max;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        selectedMinValue = value;
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMaxValue = value;
        invalidate();
    }

    public T getSelectedMinValue() {
        return selectedMinValue;
    }

    public T getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Example: a width of 424 px and a radius of 12 px leave a 400 px track from x 12 to 412; with
     * bounds 0 to 6000, the value 1500 is fraction 0.25 and maps to 12 + 100 = 112. Equal bounds
     * give fraction 0, which puts both thumbs at the left end instead of dividing by zero.
     */
    private float valueToX(T value) {
        double span = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        double fraction = span == 0 ? 0 : (value.doubleValue() - absoluteMinValue.doubleValue()) / span;
        return (float) (thumbRadius + fraction * (getWidth() - 2 * thumbRadius));
    }

    @SuppressWarnings("unchecked")
    private T xToValue(float x) {
        // The inverse of valueToX, with the fraction clamped to 0..1, so a touch left of the track
        // gives the lower bound and a touch right of it gives the upper bound; on the track above,
        // x 112 gives 1500.
        double fraction = Math.min(1, Math.max(0, (x - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        double value = absoluteMinValue.doubleValue()
                + fraction * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        // T is erased at run time, so the boxed type of the lower bound picks the type returned;
        // Integer and Long results are rounded to the nearest whole value.
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        paint.setColor(Color.LTGRAY);
        // The full track is drawn first and the selected part over it, so the selection's colour
        // shows where they overlap.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xFF1565C0);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        int action = event.getActionMasked();
        // A press only picks the thumb; values change from the first move on.
        if (action == MotionEvent.ACTION_DOWN) {
            // The nearer thumb moves; on a tie the touch's side of them decides.
            minThumbPressed = x - valueToX(selectedMinValue) < valueToX(selectedMaxValue) - x;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            T value = xToValue(x);
            if (minThumbPressed) {
                // A min thumb dragged past the max thumb stops on it and doesn't swap, so the
                // thumbs can meet but never cross; with the max at 3000, dragging the min to the
                // far right leaves both at 3000.
                selectedMinValue = value.doubleValue() > selectedMaxValue.doubleValue() ? selectedMaxValue : value;
            } else {
                selectedMaxValue = value.doubleValue() < selectedMinValue.doubleValue() ? selectedMinValue : value;
            }
            invalidate();
            // Only the lift notifies, with the final values, so a listener that seeks a player
            // isn't called on each move.
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
            }
        }
        // All touches are consumed, so the moves and the lift after a press reach this view.
        return true;
    }
}

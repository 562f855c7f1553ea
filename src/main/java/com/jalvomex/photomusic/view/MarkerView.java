/*
 * Turns touch and key input on an image into calls on a MarkerListener, and the listener does all
 * the moving. A press, move and lift become drag start, drag and drag end. The left and right
 * D-pad keys become one-step nudges, and loss of focus is reported. The view holds no position of
 * its own.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/** A start or end marker of the waveform editor, dragged by touch or nudged with the D-pad. */
public class MarkerView extends ImageView {
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on the press makes this the focused marker, so its later loss of
                // focus is reported.
                requestFocus();
                // Raw screen X is used because the view itself moves while it is dragged, and an X
                // inside the view would shift with it.
                listener.onMarkerDragStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerDragEnd(this);
                break;
            default:
                break;
        }
        // Every touch is consumed, so the moves and the lift after a press come to this view.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            listener.onMarkerNudgeLeft(this, 1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener.onMarkerNudgeRight(this, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // With no listener set yet, the focus change is ignored.
        if (!gainFocus && listener != null) {
            listener.onMarkerFocusReleased(this);
        }
    }
}

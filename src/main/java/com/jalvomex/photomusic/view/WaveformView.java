/*
 * Renders one column per pixel from a height array that is built lazily from the sound file's
 * frame gains at the current zoom; a new sound or a zoom change drops the array, and the next draw
 * rebuilds it. Conversions between pixels, seconds, milliseconds and frames all use the current
 * zoom factor and the sound's frames per second, so a stored pixel position is valid only until
 * the zoom changes. Touches become drag and fling calls on the listener, and every draw ends with
 * a call to it.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.audio.wave.SoundFile;

/**
 * Draws a sound's gains at a zoom level from a scroll offset, the selection between the markers
 * and the playback cursor. Positions are in pixels at the current zoom.
 */
public class WaveformView extends View {
    /** Pixels per frame at each zoom level; each level doubles the one before. */
    private static final double[] ZOOM_FACTORS = {0.25, 0.5, 1, 2, 4};
    /**
     * Set once a sound file is given; until then onDraw paints only the background.
     */
    public boolean initialized;
    /** Half-heights of the waveform at each pixel of the current zoom; null until drawn. */
    public int[] zoomHeights;
    public float density = 1f;
    public Paint timecodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformListener listener;
    private SoundFile soundFile;
    /**
     * An index into ZOOM_FACTORS; 2 starts at one pixel per frame.
     */
    private int zoomLevel = 2;
    private int selectionStart;
    private int selectionEnd;
    /**
     * The waveform pixel drawn at the view's left edge.
     */
    private int offset;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the horizontal velocity is passed on.
                listener.onWaveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Dropping the cached heights makes the next draw build them from the new sound.
        zoomHeights = null;
        initialized = true;
    }

    private double framesPerSecond() {
        // Frames per second; for example, 44100 samples per second at 1152 samples per frame gives
        // about 38.28.
        return soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame();
    }

    public int maxPos() {
        // The waveform's width in pixels at this zoom: 1000 frames give 500 at factor 0.5 and 4000
        // at factor 4. It sets the cache length and so the right end of the drawing.
        return (int) (soundFile.getNumFrames() * ZOOM_FACTORS[zoomLevel]);
    }

    public boolean canZoomIn() {
        // zoomIn and zoomOut don't check the level themselves; canZoomIn and canZoomOut tell
        // whether one step stays inside ZOOM_FACTORS.
        return zoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        zoomLevel++;
        zoomHeights = null;
        invalidate();
    }

    public void zoomOut() {
        zoomLevel--;
        zoomHeights = null;
        invalidate();
    }

    public double pixelsToSeconds(int pixels) {
        // Example: at factor 1 and 38.28 frames per second, pixel 383 is about 10.0 s; the same
        // pixel is about 5.0 s at factor 2.
        return pixels / (ZOOM_FACTORS[zoomLevel] * framesPerSecond());
    }

    public int pixelsToMillisecs(int pixels) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest millisecond:
        // 10.0004 s gives 10000.
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // The inverse of pixelsToSeconds with the same rounding: 10 s at factor 1 and 38.28 frames
        // per second is 382.8, which rounds to pixel 383.
        return (int) (seconds * ZOOM_FACTORS[zoomLevel] * framesPerSecond() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int secondsToFrames(double seconds) {
        // Frames don't depend on zoom: 10 s gives 383 frames at 38.28 frames per second.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    /** -1 shows no cursor. */
    public void setPlayback(int pos) {
        // Stored in waveform pixels like the selection, and drawn at the next draw.
        playbackPos = pos;
    }

    /**
     * All three are in pixels at the current zoom; they take effect at the next draw, since this
     * doesn't invalidate the view.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF202020);
        if (!initialized) {
            return;
        }
        int middle = getMeasuredHeight() / 2;
        if (zoomHeights == null) {
            int[] gains = soundFile.getFrameGains();
            // Starting at 1 keeps the division below defined when every gain is 0.
            int maxGain = 1;
            for (int gain : gains) {
                maxGain = Math.max(maxGain, gain);
            }
            zoomHeights = new int[maxPos()];
            for (int x = 0; x < zoomHeights.length; x++) {
                // Each pixel takes the gain of the frame it falls in, scaled so the loudest frame
                // reaches the middle. At factor 2, pixels 6 and 7 both take frame 3; at 0.5, pixel
                // 6 takes frame 12 and pixel 7 takes frame 14, so frame 13 is skipped.
                zoomHeights[x] = gains[(int) (x / ZOOM_FACTORS[zoomLevel])] * middle / maxGain;
            }
        }
        // Stops at the view's width or at the end of the waveform, whichever comes first, so
        // scrolling near the end leaves the rest of the view blank.
        for (int x = 0; x < getMeasuredWidth() && offset + x < zoomHeights.length; x++) {
            int pos = offset + x;
            // The selection is half-open, so the column at selectionEnd is drawn unselected.
            paint.setColor(pos >= selectionStart && pos < selectionEnd ? 0xFF42A5F5 : 0xFF757575);
            // The extra pixel gives a silent column a line one pixel tall.
            canvas.drawLine(x, middle - zoomHeights[pos], x, middle + 1 + zoomHeights[pos], paint);
        }
        // The cursor is drawn only at or right of the left edge, so -1 and positions scrolled off
        // to the left draw none.
        if (playbackPos >= offset) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, getMeasuredHeight(), paint);
        }
        // Each drawing reports the size, and lets the listener go on scrolling while a scroll is due.
        listener.onWaveformSized();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports a fling on the lift, the lift isn't passed on, so
        // onWaveformDragEnd isn't called for a flung drag; presses and moves fall through because
        // the simple listener's other callbacks return false.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformDragStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformDrag(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformDragEnd();
                break;
            default:
                break;
        }
        return true;
    }
}

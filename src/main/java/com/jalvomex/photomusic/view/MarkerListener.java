package com.jalvomex.photomusic.view;

/** Told of drags, key nudges and focus loss of a MarkerView. */
public interface MarkerListener {
    void onMarkerDragStart(float x);

    void onMarkerDrag(MarkerView marker, float x);

    void onMarkerDragEnd(MarkerView marker);

    void onMarkerNudgeLeft(MarkerView marker, int steps);

    void onMarkerNudgeRight(MarkerView marker, int steps);

    void onMarkerFocusReleased(MarkerView marker);
}

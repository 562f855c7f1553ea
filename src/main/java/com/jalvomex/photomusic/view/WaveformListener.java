package com.jalvomex.photomusic.view;

/** Told of touches on the WaveformView and of its drawing. */
public interface WaveformListener {
    void onWaveformSized();

    void onWaveformDragStart(float x);

    void onWaveformDrag(float x);

    void onWaveformDragEnd();

    void onWaveformFling(float velocity);

    void onWaveformReleased();
}

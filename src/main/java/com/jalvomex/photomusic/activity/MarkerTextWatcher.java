package com.jalvomex.photomusic.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** A time in seconds typed into the focused start or end field moves that marker. */
class MarkerTextWatcher implements TextWatcher {
    private final SongActEdit edit;

    MarkerTextWatcher(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (edit.mStartText.hasFocus()) {
                edit.mStartPos = edit.mWaveformView.secondsToPixels(Double.parseDouble(s.toString()));
                edit.updateDisplay();
            }
            if (edit.mEndText.hasFocus()) {
                edit.mEndPos = edit.mWaveformView.secondsToPixels(Double.parseDouble(s.toString()));
                edit.updateDisplay();
            }
        } catch (NumberFormatException e) {
            // not a time: the marker stays
        }
    }
}

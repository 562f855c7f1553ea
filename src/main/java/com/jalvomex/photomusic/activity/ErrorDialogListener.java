package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;

/** OK on the error dialog closes the screen. */
class ErrorDialogListener implements DialogInterface.OnClickListener {
    private final SongActEdit edit;

    ErrorDialogListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        edit.finish();
    }
}

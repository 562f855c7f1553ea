/*
 * Receives the result of the editor's ffmpeg cut. On success the output is added to the media
 * store under the picked song's title, its path goes back as the "path" extra with RESULT_OK, and
 * the editor closes. On failure the progress dialog is dismissed either way.
 */
package com.jalvomex.photomusic.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalvomex.photomusic.b.SongInfo;
import com.videolib.libffmpeg.ExecuteBinaryResponseHandler;

/** Hands the cut file back, or retries a failed stream copy once as a re-encode. */
class TrimResponseHandler extends ExecuteBinaryResponseHandler {
    private final SongActEdit edit;

    TrimResponseHandler(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onSuccess(String output) {
        edit.progressDialog.dismiss();
        SongActEdit.addToMediaStore(edit, edit.mOutputPath, ((SongInfo) edit.songList.get(edit.selectedIndex)).title);
        edit.setResult(Activity.RESULT_OK, new Intent().putExtra("path", edit.mOutputPath));
        edit.finish();
    }

    @Override
    public void onFailure(String output) {
        edit.progressDialog.dismiss();
        String source = ((SongInfo) edit.songList.get(edit.selectedIndex)).path;
        // The retry runs only for a source whose path contains ".mp3", and only once:
        // forceReencode stays set, so a second failure shows the toast. A path such as
        // Echo.mp3.wav passes this check too.
        if (!edit.forceReencode && source.toLowerCase().contains(".mp3")) {
            edit.forceReencode = true;
            SongActEdit.writeFile(edit, "temp");
        } else {
            Toast.makeText(edit, "failed", Toast.LENGTH_SHORT).show();
        }
    }
}

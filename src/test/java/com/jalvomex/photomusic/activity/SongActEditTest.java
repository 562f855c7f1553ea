/*
 * Drives the song-picking screen under Robolectric with real audio files made by ffmpeg and read
 * back with ffprobe, so both tools must be on the test machine's path. The helpers launch with a
 * set of songs, idle the main looper after each click so posted work runs, read the song rows back
 * as text, and drag across views with synthesized touch events. The tests cover listing and
 * search, picking and previewing, the range bar, the cut and its media-store entry, cancelling,
 * pausing, the error paths and the waveform marker bounds.
 */
package com.jalvomex.photomusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Pro.MahaPro.videos03.videomaker.R;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.AudioFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

/**
 * Robolectric provides the Android framework on the JVM, with shadow media players, toasts and
 * dialogs that the tests read.
 */
@RunWith(RobolectricTestRunner.class)
public class SongActEditTest {
    /**
     * Shared by every test in the run, so each file is generated once and reused by name.
     */
    private static File songs;

    /** A sine of the given length, made by ffmpeg once; MP3s at 32 kb/s, so that a stream copy shows. */
    private static File song(String name, int seconds) throws Exception {
        if (songs == null) {
            songs = Files.createTempDirectory("songs").toFile();
        }
        File file = new File(songs, name);
        // A file already made is reused even if asked for with another length, so each name must
        // keep one length across tests; Alpha.mp3 is always 4 s.
        if (!file.exists()) {
            // A non-zero exit from ffmpeg fails the test; the container follows the file's
            // extension, so Delta.wav becomes a WAV and Golf.mp3 an MP3.
            assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                    "sine=frequency=440:duration=" + seconds, "-b:a", "32k", file.getPath()).inheritIO().start().waitFor());
        }
        return file;
    }

    private static File[] threeSongs() throws Exception {
        // Given out of title order, so the list's sorting shows.
        return new File[]{song("Charlie.mp3", 3), song("Alpha.mp3", 4), song("Bravo.mp3", 6)};
    }

    private static String probe(String path, String entry) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "csv=p=0", path).start();
        // Only the first line of output is read; with csv=p=0 it is the bare value for the first
        // stream, such as 32000 or mp3.
        return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static List<String> storedTitles(String path) {
        List<String> titles = new ArrayList<>();
        // Rows are matched on the _data column, the file path, so every entry for a path is
        // returned, and a single title means a single entry.
        try (Cursor row = resolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title"},
                "_data = ?", new String[]{path}, null)) {
            while (row.moveToNext()) {
                titles.add(row.getString(0));
            }
        }
        return titles;
    }

    /**
     * Called with no files, it launches the screen on an empty library, as the no-songs and marker
     * tests need.
     */
    private static SongActEdit start(File... files) throws Exception {
        Device.addSongs(files);
        return (SongActEdit) Device.startLauncher().get();
    }

    private static List<String> rows(SongActEdit edit) {
        // Idling first lets the song loading and list layout posted to the main looper finish, so
        // the row views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < edit.rvMusicList.getChildCount(); i++) {
            rows.add(((TextView) edit.rvMusicList.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static void tap(SongActEdit edit, int row) {
        // Called for its idling, so the row views exist before one is clicked.
        rows(edit);
        edit.rvMusicList.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SongActEdit edit, int id) {
        edit.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(SongActEdit edit) {
        // Reads which drawable resource the play button shows, for comparison with the play and
        // pause icons.
        return shadowOf(((ImageView) edit.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    private static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A press, one move and a lift at the same time and height; the views here act on the last
        // position, so one move is enough.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String add(SongActEdit edit) throws Exception {
        click(edit, R.id.tv_add_music);
        // The progress dialog shows that the cut began; once the screen is finishing, the dialog
        // must be gone and the result must carry the output path.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Device.waitFor(edit::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent().getStringExtra("path");
    }

    @Test
    public void opensWithTheMusicInTitleOrder() throws Exception {
        // Two extra rows are added, one with an empty path and one marked as not music that reuses
        // Alpha's file; neither may be listed, so only the three real titles show.
        Device.addSongs(threeSongs());
        ContentValues values = new ContentValues();
        values.put("title", "A song without a path");
        values.put("_data", "");
        values.put("is_music", 1);
        resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        values.put("title", "A ringtone");
        values.put("_data", song("Alpha.mp3", 4).getPath());
        values.put("is_music", 0);
        resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        SongActEdit edit = (SongActEdit) Device.startLauncher().get();

        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(edit));
        // The banner must have been asked to load an ad.
        assertTrue(((AdView) edit.findViewById(R.id.adView)).isLoading());
        // Masking to the two flags means only they count: the up arrow must be on and the title
        // off.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                edit.getSupportActionBar().getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));
    }

    @Test
    public void searchShowsMatchingTitlesAndATapPicksTheSongShown() throws Exception {
        SongActEdit edit = start(threeSongs());
        SearchView search = (SearchView) ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // The query's case differs from the title, so this checks that the filter ignores case.
        search.setQuery("CHAR", false);
        assertEquals(Arrays.asList("Charlie"), rows(edit));
        // Row 0 of the filtered list is Charlie, index 2 of the full list; getting Alpha here
        // would mean the row index was used unmapped.
        tap(edit, 0);
        assertEquals("Charlie", edit.tvSongName.getText().toString());
        // Clearing the query must bring back every song.
        search.setQuery("", false);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(edit));
    }

    @Test
    public void aTapShowsTheSongSetsItsRangeAndStartsItsPreview() throws Exception {
        SongActEdit edit = start(threeSongs());
        // Row 1 is Bravo, the 6 s song.
        tap(edit, 1);

        assertEquals("Bravo", edit.tvSongName.getText().toString());
        assertEquals(0, edit.rangeSeekBar.getSelectedMinValue());
        // The upper value is the song's length in milliseconds; the 100 ms margin allows for the
        // measured length not being exact.
        assertEquals(6000, (Integer) edit.rangeSeekBar.getSelectedMaxValue(), 100);
        assertTrue(edit.previewPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_pause_dark, icon(edit));
    }

    @Test
    public void nextAndPreviousPickTheNeighbourAndStayAtTheEnds() throws Exception {
        SongActEdit edit = start(threeSongs());
        // With nothing tapped, next picks Bravo, so the screen begins on the first song.
        click(edit, R.id.iv_next);
        assertEquals("Bravo", edit.tvSongName.getText().toString());
        assertTrue(edit.previewPlayer.isPlaying());
        click(edit, R.id.iv_next);
        // Two more nexts from Bravo stay on Charlie, the last song; three previous clicks go back
        // past Alpha and stay there.
        click(edit, R.id.iv_next);
        assertEquals("Charlie", edit.tvSongName.getText().toString());
        for (int i = 0; i < 3; i++) {
            click(edit, R.id.iv_previous);
        }
        assertEquals("Alpha", edit.tvSongName.getText().toString());

        // An index beyond the list is held to the last song, 2.
        edit.selectSong(99, true);
        assertEquals(2, edit.selectedIndex);
    }

    @Test
    public void playPausesAndPlaysFromTheRangeStartAndThePreviewStopsAtTheRangeEnd() throws Exception {
        SongActEdit edit = start(threeSongs());
        // Before any tap the bar is at 0 to 90, so play shows this toast and opens no player.
        edit.rangeSeekBar.setSelectedMaxValue(90);
        click(edit, R.id.iv_play);
        assertEquals("max > min, can't play", ShadowToast.getTextOfLatestToast());
        assertNull(edit.previewPlayer);

        tap(edit, 0);
        // The tap starts the preview, so the first play click pauses it.
        click(edit, R.id.iv_play);
        assertFalse(edit.previewPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_play_dark, icon(edit));
        edit.rangeSeekBar.setSelectedMinValue(1000);
        edit.rangeSeekBar.setSelectedMaxValue(2000);
        // The next click plays again from the range start, 1000 ms.
        click(edit, R.id.iv_play);
        assertTrue(edit.previewPlayer.isPlaying());
        assertEquals(1000, edit.previewPlayer.getCurrentPosition());

        // Two seconds of looper time let the once-a-second tick see the position pass the 2000 ms
        // end, then stop and clear the player and show the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(edit.previewPlayer);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(edit));
        // Play with no player opens a new one and starts again at 1000.
        click(edit, R.id.iv_play);
        assertTrue(edit.previewPlayer.isPlaying());
        assertEquals(1000, edit.previewPlayer.getCurrentPosition());

        // A song that the player can't open plays nothing, on a tap or on play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song("Alpha.mp3", 4).getPath()), new IOException());
        // Alpha's path now throws when it is set as the data source, so the tap leaves no player,
        // play can't open one, and the icon stays on play.
        tap(edit, 0);
        assertNull(edit.previewPlayer);
        click(edit, R.id.iv_play);
        assertNull(edit.previewPlayer);
        assertEquals(R.drawable.ic_media_play_dark, icon(edit));
    }

    @Test
    public void draggingAThumbMovesItsEndAndSeeksThePreview() throws Exception {
        SongActEdit edit = start(threeSongs());
        tap(edit, 0);
        // Alpha's length in milliseconds, about 4000.
        int duration = (Integer) edit.rangeSeekBar.getSelectedMaxValue();
        int width = edit.rangeSeekBar.getWidth();

        // The press at the right end is nearer the max thumb, so dragging to the middle moves the
        // max to about half the length.
        drag(edit.rangeSeekBar, width, width / 2f);
        assertEquals(duration / 2.0, (Integer) edit.rangeSeekBar.getSelectedMaxValue(), 1);
        // The press at the left end moves the min thumb, and the lift seeks the preview to the new
        // start.
        drag(edit.rangeSeekBar, 0, width / 4f);
        int start = (Integer) edit.rangeSeekBar.getSelectedMinValue();
        assertTrue(start > 0);
        assertEquals(start, edit.previewPlayer.getCurrentPosition());
        // The min thumb dragged past the max stops on it.
        drag(edit.rangeSeekBar, width / 4f, width);
        assertEquals(edit.rangeSeekBar.getSelectedMaxValue(), edit.rangeSeekBar.getSelectedMinValue());
    }

    @Test
    public void addMusicCutsWholeSecondsOfTheSongIntoARegisteredMp3() throws Exception {
        SongActEdit edit = start(threeSongs());
        tap(edit, 1);
        // The 2700 ms selection from 1500 to 4200 gives a 2000 ms file, so the cut is made in
        // whole seconds.
        edit.rangeSeekBar.setSelectedMinValue(1500);
        edit.rangeSeekBar.setSelectedMaxValue(4200);
        String path = add(edit);

        assertEquals(new File(AudioFileUtils.outputDir, "temp1.mp3").getAbsolutePath(), path);
        assertEquals(2000, AudioFileUtils.getDuration(path), 100);
        // The bit rate matches the source's 32000 b/s, which shows the audio was copied and not
        // re-encoded.
        assertEquals("32000", probe(path, "stream=bit_rate"));
        assertEquals(Arrays.asList("Bravo"), storedTitles(path));
        // Adding the same path again replaces the title and doesn't add a second row.
        SongActEdit.addToMediaStore(edit, path, "Again");
        assertEquals(Arrays.asList("Again"), storedTitles(path));
    }

    @Test
    public void backAndTheUpArrowCancel() throws Exception {
        SongActEdit edit = start(threeSongs());
        // Back must finish with RESULT_CANCELED, and so must the toolbar's up arrow on a fresh
        // launch.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        edit = (SongActEdit) Device.startLauncher().get();
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }

    @Test
    public void pausingPausesThePreviewAndAnExitRequestClosesTheScreen() throws Exception {
        Device.addSongs(threeSongs());
        ActivityController<? extends Activity> controller = Device.startLauncher();
        SongActEdit edit = (SongActEdit) controller.get();
        tap(edit, 0);
        Object preview = edit.previewPlayer;
        // Pausing the activity pauses the preview and shows the play icon.
        controller.pause();
        assertFalse(edit.previewPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(edit));
        controller.resume();
        edit.rangeSeekBar.setSelectedMinValue(1000);
        // After resume, play makes a new player and resets the range start to 0, although 1000 was
        // set just before.
        click(edit, R.id.iv_play);
        assertNotSame(preview, edit.previewPlayer);
        assertTrue(edit.previewPlayer.isPlaying());
        assertEquals(0, edit.rangeSeekBar.getSelectedMinValue());

        // The flag is static and outlives this test, so it is reset in finally to keep it from
        // closing screens in later tests.
        MainAct.exitRequested = true;
        try {
            controller.pause().resume();
            assertTrue(edit.isFinishing());
        } finally {
            MainAct.exitRequested = false;
        }
    }

    @Test
    public void otherSourcesAreReencodedAndAFailedCopyIsRetriedAsAReencode() throws Exception {
        // Delta.wav is re-encoded directly; Echo.mp3.wav contains ".mp3", which the retry check in
        // TrimResponseHandler looks for, so its failed copy is retried as a re-encode. Both must
        // give a 3 s MP3.
        for (File source : new File[]{song("Delta.wav", 3), song("Echo.mp3.wav", 3)}) {
            SongActEdit edit = start(source);
            tap(edit, 0);
            String path = add(edit);
            assertEquals(3000, AudioFileUtils.getDuration(path), 100);
            assertEquals("mp3", probe(path, "stream=codec_name"));
        }
    }

    @Test
    public void withNoSongsTheListIsEmptyAndAddCloses() throws Exception {
        SongActEdit edit = start();
        // With no songs, navigation and play do nothing, and add just closes the screen.
        assertEquals(0, edit.songAdapter.getItemCount());
        click(edit, R.id.iv_next);
        click(edit, R.id.iv_previous);
        click(edit, R.id.iv_play);
        assertNull(edit.previewPlayer);
        click(edit, R.id.tv_add_music);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void flacSourcesAndRangesUnderOneSecondAreRefused() throws Exception {
        // Foxtrot is refused with a toast; Golf with a 900 ms range is refused with "failed"
        // before any dialog shows, and the screen stays open.
        SongActEdit edit = start(song("Foxtrot.flac", 3), song("Golf.mp3", 3));
        tap(edit, 0);
        click(edit, R.id.tv_add_music);
        assertEquals("not_support_this_file", ShadowToast.getTextOfLatestToast());
        tap(edit, 1);
        edit.rangeSeekBar.setSelectedMinValue(1000);
        edit.rangeSeekBar.setSelectedMaxValue(1900);
        click(edit, R.id.tv_add_music);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void markerDragsAndNudgesStayWithinTheWaveform() throws Exception {
        SongActEdit edit = start();
        // No sound is loaded, so the bounds are set by hand: positions 0 to 100 pixels, with a
        // selection from 10 to 50.
        edit.mMaxPos = 100;
        edit.mStartPos = 10;
        edit.mEndPos = 50;
        edit.onMarkerDragStart(0);
        // Drags are measured from the press. x -30 moves the start from 10 to 0, held at the left
        // edge, and moves the end by the same -30, to 20. x 80 from the same press gives 90 and
        // 130, and the end is held at 100.
        edit.onMarkerDrag(edit.mStartMarker, -30);
        assertEquals(Arrays.asList(0, 20), Arrays.asList(edit.mStartPos, edit.mEndPos));
        edit.onMarkerDrag(edit.mStartMarker, 80);
        assertEquals(Arrays.asList(90, 100), Arrays.asList(edit.mStartPos, edit.mEndPos));
        edit.onMarkerDragStart(0);
        // Dragging the end 70 left from 100 would give 30, but the end can't pass the start, so it
        // stops at 90.
        edit.onMarkerDrag(edit.mEndMarker, -70);
        assertEquals(Arrays.asList(90, 90), Arrays.asList(edit.mStartPos, edit.mEndPos));

        // Nudging the end 5 left from 90 pushes the start down with it to 85.
        edit.onMarkerNudgeLeft(edit.mEndMarker, 5);
        assertEquals(Arrays.asList(85, 85), Arrays.asList(edit.mStartPos, edit.mEndPos));
        // Nudging the start moves the end by the same steps, and each is held within 0 to 100: 100
        // left gives 0 and 0, and 150 right gives 100 and 100.
        edit.onMarkerNudgeLeft(edit.mStartMarker, 100);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(edit.mStartPos, edit.mEndPos));
        edit.onMarkerNudgeRight(edit.mStartMarker, 150);
        assertEquals(Arrays.asList(100, 100), Arrays.asList(edit.mStartPos, edit.mEndPos));
    }
}

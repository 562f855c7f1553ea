/*
 * Lets the user pick a song from the device's media store, choose a time range on a range seek
 * bar, preview that range, and cut it into an mp3 with an ffmpeg command. onCreate wires every
 * view, starts LoadSongsTask and posts the display timer; song selection, preview and trimming
 * then run through onClick, selectSong and doWriteFile. A second, pixel-based editing model
 * (waveform scroll offset, start and end markers, fling and playback playhead) is redrawn by
 * updateDisplay, which every touch, key and marker callback ends in. Static helpers that take the
 * activity as their first argument give the listener, runnable and task classes access to its
 * package fields.
 */
package com.jalvomex.photomusic.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Pro.MahaPro.videos03.videomaker.R;
import com.audio.wave.SoundFile;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.AudioFileUtils;
import com.videolib.libffmpeg.FfmpegExecutor;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.b.SongInfo;
import com.jalvomex.photomusic.util.AdsUtils;
import com.jalvomex.photomusic.util.MediaUtils;
import com.jalvomex.photomusic.util.SeekBarListener;
import com.jalvomex.photomusic.util.SongMetadata;
import com.jalvomex.photomusic.view.MarkerListener;
import com.jalvomex.photomusic.view.MarkerView;
import com.jalvomex.photomusic.view.RangeSeekBar;
import com.jalvomex.photomusic.view.WaveformListener;
import com.jalvomex.photomusic.view.WaveformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Positions mStartPos, mEndPos, mOffset, mOffsetGoal and mMaxPos are waveform pixels, while the
 * range seek bar and both players work in milliseconds.
 */
public class SongActEdit extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener, SeekBarListener, WaveformListener, MarkerListener {
    public static boolean active;
    long mLoadingLastUpdateTime;
    private int mMarkerBottomOffset;
    private int mMarkerLeftInset;
    private int mMarkerRightInset;
    private int mMarkerTopOffset;
    int mMaxPos;
    ArrayList songList;
    RecyclerView rvMusicList;
    /**
     * Current horizontal scroll of the waveform in pixels; when no drag or fling is under way,
     * updateDisplay eases it toward mOffsetGoal.
     */
    int mOffset;
    int mOffsetGoal;
    private ImageButton mPlayButton;
    int mPlayEndMsec;
    int mPlayStartMsec;
    /**
     * Milliseconds to add to mPlayer's position when only a byte subset of the file was loaded,
     * because the player then counts from the subset's start.
     */
    int mPlayStartOffset;
    MediaPlayer mPlayer;
    private String mTempFilename;
    private Uri mTempUri;
    private ImageButton mRewindButton;
    private SoundFile mSoundFile;
    MarkerView mStartMarker;
    int mStartPos;
    TextView mStartText;
    ProgressDialog progressDialog;
    private FfmpegExecutor ffmpeg;
    boolean mLoadingKeepGoing;
    private SearchView searchView;
    boolean mStartVisible;
    private TextView tvAddMusic;
    ImageView ivPlay;
    TextView tvSongName;
    private ImageView ivNext;
    private ImageView ivPrevious;
    private AdsUtils adsUtils;
    private AdView adView;
    private boolean mTouchDragging;
    private int mTouchInitialEndPos;
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private float mTouchStart;
    private long mWaveformTouchStartMsec;
    WaveformView mWaveformView;
    private int mWidth;
    ImageButton mZoomInButton;
    ImageButton mZoomOutButton;
    SongInfo selectedSong;
    private Toolbar mToolbar;
    RangeSeekBar rangeSeekBar;
    int selectedIndex;
    int trimDuration;
    SongListAdapter songAdapter;
    private boolean mCanSeekAccurately;
    private float mDensity;
    MarkerView mEndMarker;
    int mEndPos;
    TextView mEndText;
    boolean mEndVisible;
    private ImageButton mFfwdButton;
    File mFile;
    /**
     * Pixels-per-update scroll speed set by onWaveformFling; updateDisplay decays it by 80 on each
     * call until it reaches 0.
     */
    private int mFlingVelocity;
    Handler mHandler;
    boolean mIsPlaying;
    private boolean mKeyDown;
    int mLastDisplayedStartPos;
    int mLastDisplayedEndPos;
    boolean mSongLoaded;
    String mOutputPath = null;
    private boolean mChanged = false;
    boolean releaseOnBack = false;
    private View.OnClickListener mFfwdListener = new FfwdClickListener(this);
    String mSongPath = "record";
    private View.OnClickListener mZoomInListener = new ZoomInClickListener(this);
    private View.OnClickListener mZoomOutListener = new ZoomOutClickListener(this);
    private View.OnClickListener mPlayListener = new PlayClickListener(this);
    private View.OnClickListener mRewindListener = new RewindClickListener(this);
    /**
     * Player for the range preview driven by iv_play and the range seek bar, separate from
     * mPlayer, which serves waveform playback.
     */
    MediaPlayer previewPlayer = null;
    private TextWatcher mTextWatcher = new MarkerTextWatcher(this);
    Runnable mTimerRunnable = new DisplayTimerRunnable(this);
    private View.OnClickListener mMarkStartListener = new MarkStartClickListener(this);
    private View.OnClickListener mMarkEndListener = new MarkEndClickListener(this);
    String mInfoText = "";
    boolean forceReencode = false;
    boolean previewPlaying = false;
    private boolean previewInterrupted = false;

    /** Reads all music files from the media store. */
    static ArrayList loadSongs(SongActEdit edit) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = edit.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null,
                        "title ASC");
        if (cursor == null) {
            return list;
        }
        int idIndex = cursor.getColumnIndex("_id");
        int titleIndex = cursor.getColumnIndex("title");
        int displayNameIndex = cursor.getColumnIndex("_display_name");
        int dataIndex = cursor.getColumnIndex("_data");
        int durationIndex = cursor.getColumnIndex("duration");
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataIndex);
            if (!TextUtils.isEmpty(path)) {
                SongInfo song = new SongInfo();
                song.id = cursor.getLong(idIndex);
                song.title = cursor.getString(titleIndex);
                song.path = path;
                song.duration = cursor.getLong(durationIndex);
                song.displayName = cursor.getString(displayNameIndex);
                list.add(song);
            }
        }
        cursor.close();
        return list;
    }

    static void setupSongList(SongActEdit edit) {
        edit.songAdapter = new SongListAdapter(edit, edit, edit.songList, edit);
        edit.rvMusicList.setLayoutManager(new LinearLayoutManager(edit.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        edit.rvMusicList.setItemAnimator(new DefaultItemAnimator());
        edit.rvMusicList.setAdapter(edit.songAdapter);
    }

    static void loadSelectedSong(SongActEdit edit) {
        // MediaUtils.getDuration is read twice, once for the range maximum and once for the
        // selected maximum, so the whole song starts out selected.
        edit.mFile = new File(edit.mSongPath);
        SongMetadata metadata = new SongMetadata(edit, edit.mSongPath);
        edit.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(MediaUtils.getDuration(edit.mSongPath))));
        edit.rangeSeekBar.setSelectedMinValue(0);
        edit.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(MediaUtils.getDuration(edit.mSongPath))));
        edit.mLoadingLastUpdateTime = System.currentTimeMillis();
        edit.mSongLoaded = true;
        edit.tvSongName.setText(metadata.title);
    }

    /**
     * Only records the flag; the marker's alpha is not changed here.
     */
    static boolean setStartVisible(SongActEdit edit) {
        edit.mStartVisible = true;
        return true;
    }

    static boolean setEndVisible(SongActEdit edit) {
        edit.mEndVisible = true;
        return true;
    }

    /**
     * Only clears the field and returns null; it does not release the player.
     */
    static MediaPlayer clearPreviewPlayer(SongActEdit edit) {
        edit.previewPlayer = null;
        return null;
    }

    static void writeFile(SongActEdit edit, String name) {
        edit.doWriteFile(name);
    }

    /** Registers the file in the media store, updating the entry if it already exists. */
    static boolean addToMediaStore(Context context, String path, String title) {
        boolean added;
        if (!new File(path).exists()) {
            added = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("mime_type", "audio/*");
            values.put("title", title);
            values.put("artist", "Artist");
            values.put("album", "Album");
            values.put("is_music", true);
            values.put("_data", path);
            values.put("duration", AudioFileUtils.getDuration(path));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                    new String[]{path}, null);
            // The cursor is only checked for a match and is closed on both branches before
            // returning.
            if (cursor != null && cursor.getCount() > 0) {
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?",
                        new String[]{path});
                cursor.close();
                added = true;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
                added = true;
            }
        }
        return added;
    }

    static boolean renameFile(File from, File to) {
        // Renames only when both the source's parent directory and the source itself exist; the
        // result of renameTo is passed through.
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    static String formatTimeOf(SongActEdit edit, int pixels) {
        return edit.formatTime(pixels);
    }

    static boolean setLoadingKeepGoing(SongActEdit edit) {
        edit.mLoadingKeepGoing = true;
        return true;
    }

    static void updateZoomButtons(SongActEdit edit) {
        edit.mZoomInButton.setEnabled(edit.mWaveformView.canZoomIn());
        edit.mZoomOutButton.setEnabled(edit.mWaveformView.canZoomOut());
    }

    /**
     * False for both a null and an empty list, so every caller can guard index access with this
     * one check.
     */
    private boolean hasSongs() {
        if (songList != null && songList.size() > 0) {
            return true;
        }
        return false;
    }

    private void doWriteFile(String path) {
        // The output is "<name>1.mp3" inside AudioFileUtils.outputDir; with "temp" this gives
        // temp1.mp3. Any existing file of that name is deleted first.
        String outPath = path + "1";
        AudioFileUtils.outputDir.mkdirs();
        File file = new File(AudioFileUtils.outputDir, outPath + ".mp3");
        if (file.exists()) {
            AudioFileUtils.deleteFile(file);
        }
        mOutputPath = file.getAbsolutePath();
        final int startTime = (Integer) rangeSeekBar.getSelectedMinValue();
        final int endTime = (Integer) rangeSeekBar.getSelectedMaxValue();
        // Both values are integer-divided to whole seconds. A selection of 12500 to 47900 ms gives
        // start 12 and duration (35400)/1000 = 35, so the fractional part is dropped and any range
        // shorter than 1000 ms gives 0.
        int startSeconds = startTime / 1000;
        trimDuration = (endTime - startTime) / 1000;

        // The source path comes from songList at selectedIndex rather than from mSongPath.
        final String originalSongPath = ((SongInfo) songList.get(selectedIndex)).path;
        if (trimDuration > 0) {
            // CUT THE SELECTED SONG AND STORE IT AS A NEW FILE in local directory
            String[] cmd;
            // An mp3 source is cut with stream copy of the first input's audio only, so nothing is
            // re-encoded. Any other source, or forceReencode, takes the second command, where
            // ffmpeg picks the encoder from the .mp3 output name.
            if (originalSongPath.toLowerCase().contains(".mp3") && !forceReencode) {
                cmd = new String[]{"-i", originalSongPath, "-ss", "" + startSeconds, "-t",
                        String.valueOf(trimDuration), "-map", "0:a", "-c", "copy", mOutputPath};
            } else {
                // Placeholders are filled in the next lines so the array keeps the order -i,
                // source, -ss, start, -t, duration, output.
                cmd = new String[]{"-i", originalSongPath, "-ss", null, null, null, null};
                cmd[3] = "" + startSeconds;
                cmd[4] = "-t";
                cmd[5] = String.valueOf(trimDuration);
                cmd[6] = mOutputPath;
            }

            // The spinner cannot be cancelled, so the user stays on this screen until
            // TrimResponseHandler or the catch below dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(" ");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                ffmpeg.execute(cmd, new TrimResponseHandler(this));
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seach_view, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action; filtering happens
        // live in onQueryTextChange instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until setupSongList has run, so typing before the list is loaded
        // does nothing.
        if (songAdapter != null) {
            SongListAdapter.filter(songAdapter, newText);
        }
        return false;
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mTempFilename = null;
        this.mTempUri = null;
        this.mPlayer = null;
        this.mIsPlaying = false;
        this.mSoundFile = null;
        this.mKeyDown = false;
        this.mHandler = new Handler();
        setContentView(R.layout.act_mus_add);
        adView = (AdView) findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.loadBanner(adView);
        rvMusicList = (RecyclerView) findViewById(R.id.rvMusicList);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.mDensity = metrics.density;
        // Marker insets and offsets are given in dp and converted to pixels; at density 2.0 the
        // left inset of 46 becomes 92 px.
        this.mMarkerLeftInset = (int) (46.0f * this.mDensity);
        this.mMarkerRightInset = (int) (48.0f * this.mDensity);
        this.mMarkerTopOffset = (int) (this.mDensity * 10.0f);
        this.mMarkerBottomOffset = (int) (this.mDensity * 10.0f);
        this.mStartText = (TextView) findViewById(R.id.starttext);
        this.mStartText.addTextChangedListener(this.mTextWatcher);
        this.mEndText = (TextView) findViewById(R.id.endtext);
        this.mEndText.addTextChangedListener(this.mTextWatcher);
        this.mPlayButton = (ImageButton) findViewById(R.id.play);
        this.mPlayButton.setOnClickListener(this.mPlayListener);
        tvAddMusic = (TextView) findViewById(R.id.tv_add_music);
        tvAddMusic.setOnClickListener(this);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);

        this.ffmpeg = FfmpegExecutor.getInstance(this.getApplicationContext());
        this.ivPlay = (ImageView) findViewById(R.id.iv_play);
        this.ivPlay.setOnClickListener(this);
        tvSongName = (TextView) findViewById(R.id.tv_name_song);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        ivNext.setOnClickListener(this);
        ivPrevious = (ImageView) findViewById(R.id.iv_previous);
        ivPrevious.setOnClickListener(this);
        this.mRewindButton = (ImageButton) findViewById(R.id.rew);
        this.mRewindButton.setOnClickListener(this.mRewindListener);
        this.mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
        this.mFfwdButton.setOnClickListener(this.mFfwdListener);
        updatePlayButton();
        this.mWaveformView = (WaveformView) findViewById(R.id.waveform);
        this.mWaveformView.setListener(this);
        // -1 in the last displayed positions stands for nothing shown yet; mMaxPos starts at 0, so
        // clampPosition pins every marker to 0 until a waveform length is known.
        this.mMaxPos = 0;
        this.mLastDisplayedEndPos = -1;
        this.mLastDisplayedStartPos = -1;
        if (this.mSoundFile != null) {
            this.mWaveformView.setSoundFile(this.mSoundFile);
            this.mWaveformView.zoomHeights = null;
            this.mWaveformView.density = this.mDensity;
            this.mWaveformView.timecodePaint.setTextSize((int) (this.mDensity * 12.0f));
            this.mWaveformView.invalidate();
            this.mMaxPos = this.mWaveformView.maxPos();
        }
        this.mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        this.mStartMarker.setListener(this);
        this.mStartMarker.setAlpha(255);
        this.mStartMarker.setFocusable(true);
        this.mStartMarker.setFocusableInTouchMode(true);
        // Both markers start flagged visible with full alpha, so the first updateDisplay hides
        // them only if they lie off screen.
        this.mStartVisible = true;
        this.mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        this.mEndMarker.setListener(this);
        this.mEndMarker.setAlpha(255);
        this.mEndMarker.setFocusable(true);
        this.mEndMarker.setFocusableInTouchMode(true);
        this.mEndVisible = true;
        // Runs before the action bar is set up so the markers get their first layout from the
        // initial positions.
        updateDisplay();
        setSupportActionBar(mToolbar);
        new LoadSongsTask(this).execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Starts the periodic display timer 100 ms after creation.
        this.mHandler.postDelayed(this.mTimerRunnable, 100L);
        MyApplication.currentScreen = 6;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The ad view is torn down first, then the waveform player is stopped and the preview
        // player released, before any temp file and its media-store row are removed.
        if (adView != null) {
            adView.destroy();
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        this.mPlayer = null;
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        if (this.mTempFilename != null) {
            try {
                if (!new File(this.mTempFilename).delete()) {
                    showError(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(this.mTempUri, null, null);
            } catch (Exception e) {
                showError(e, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled;
        // Space toggles playback from the start marker; startPlayback pauses instead when
        // something is already playing. All other keys go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_SPACE) {
            handled = super.onKeyDown(keyCode, msg);
        } else {
            startPlayback(this.mStartPos);
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onWaveformSized() {
        this.mWidth = this.mWaveformView.getMeasuredWidth();
        // Redraws only when something is still moving: a scroll that has not reached its goal (and
        // no key is held), active playback, or an ongoing fling.
        if (this.mOffsetGoal != this.mOffset && !this.mKeyDown) {
            updateDisplay();
        } else if (this.mIsPlaying) {
            updateDisplay();
        } else if (this.mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public final void onWaveformDragStart(float x) {
        this.mTouchDragging = true;
        this.mTouchStart = x;
        // Snapshots the scroll at touch-down so each onWaveformDrag computes the offset from this
        // fixed base rather than by accumulating deltas.
        this.mTouchInitialOffset = this.mOffset;
        this.mFlingVelocity = 0;
        this.mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    @Override
    public final void onWaveformDrag(float x) {
        // Dragging left (x below mTouchStart) increases the offset; the result is kept within
        // 0..mMaxPos.
        this.mOffset = clampPosition((int) (this.mTouchInitialOffset + (this.mTouchStart - x)));
        updateDisplay();
    }

    @Override
    public final void onWaveformDragEnd() {
        this.mTouchDragging = false;
        this.mOffsetGoal = this.mOffset;
        // a short touch counts as a tap
        if (System.currentTimeMillis() - this.mWaveformTouchStartMsec < 300L) {
            if (this.mIsPlaying) {
                // Inside the span being played the player seeks, with mPlayStartOffset subtracted
                // because a subset source counts from its own start; a tap outside that span
                // pauses playback.
                int seekMsec = this.mWaveformView.pixelsToMillisecs((int) (mTouchStart + this.mOffset));
                if (seekMsec >= this.mPlayStartMsec && seekMsec < this.mPlayEndMsec) {
                    this.mPlayer.seekTo(seekMsec - this.mPlayStartOffset);
                } else {
                    pausePlayback();
                }
            } else {
                // Start playing from the tap position
                startPlayback((int) (mTouchStart + this.mOffset));
            }
        }
    }

    @Override
    public final void onWaveformFling(float x) {
        this.mTouchDragging = false;
        this.mOffsetGoal = this.mOffset;
        // The gesture velocity is negated so that a leftward fling increases the offset, the same
        // direction as a drag.
        this.mFlingVelocity = (int) (-x);
        updateDisplay();
    }

    @Override
    public final void onMarkerDragStart(float x) {
        this.mTouchDragging = true;
        this.mTouchStart = x;
        // Both marker positions are captured because dragging the start marker moves the end
        // marker too.
        this.mTouchInitialStartPos = this.mStartPos;
        this.mTouchInitialEndPos = this.mEndPos;
    }

    @Override
    public final void onMarkerDrag(MarkerView v, float x) {
        float delta = x - this.mTouchStart;
        if (v == this.mStartMarker) {
            // Dragging the start marker shifts both markers by the same delta, so the selection
            // keeps its width until one end is clamped at 0 or mMaxPos.
            this.mStartPos = clampPosition((int) (this.mTouchInitialStartPos + delta));
            this.mEndPos = clampPosition((int) (delta + this.mTouchInitialEndPos));
        } else {
            this.mEndPos = clampPosition((int) (delta + this.mTouchInitialEndPos));
            // The end marker cannot pass to the left of the start marker.
            if (this.mEndPos < this.mStartPos) {
                this.mEndPos = this.mStartPos;
            }
        }
        updateDisplay();
    }

    @Override
    public final void onMarkerDragEnd(MarkerView v) {
        this.mTouchDragging = false;
        if (v == this.mStartMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public final void onMarkerNudgeLeft(MarkerView v, int steps) {
        // mKeyDown stops onWaveformSized from redrawing for a pending scroll until
        // onWaveformReleased or onMarkerFocusReleased clears it.
        this.mKeyDown = true;
        if (v == this.mStartMarker) {
            int oldStartPos = this.mStartPos;
            this.mStartPos = clampPosition(this.mStartPos - steps);
            // The end moves by how far the start actually moved after clamping. With start 10, end
            // 160 and 30 steps, start becomes 0, having moved only 10, so end becomes 150.
            this.mEndPos = clampPosition(this.mEndPos - (oldStartPos - this.mStartPos));
            scrollToStartMarker();
        }
        if (v == this.mEndMarker) {
            // When the two markers coincide, nudging the end left carries the start with it, so
            // the end never passes the start.
            if (this.mEndPos == this.mStartPos) {
                this.mStartPos = clampPosition(this.mStartPos - steps);
                this.mEndPos = this.mStartPos;
            } else {
                this.mEndPos = clampPosition(this.mEndPos - steps);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public final void onMarkerNudgeRight(MarkerView v, int steps) {
        this.mKeyDown = true;
        if (v == this.mStartMarker) {
            int oldStartPos = this.mStartPos;
            // Here the start is only capped at mMaxPos, not floored at 0, and the end follows by
            // the start's actual movement, capped the same way.
            this.mStartPos += steps;
            if (this.mStartPos > this.mMaxPos) {
                this.mStartPos = this.mMaxPos;
            }
            this.mEndPos += this.mStartPos - oldStartPos;
            if (this.mEndPos > this.mMaxPos) {
                this.mEndPos = this.mMaxPos;
            }
            scrollToStartMarker();
        }
        if (v == this.mEndMarker) {
            this.mEndPos += steps;
            if (this.mEndPos > this.mMaxPos) {
                this.mEndPos = this.mMaxPos;
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public final void onWaveformReleased() {
        this.mKeyDown = false;
        updateDisplay();
    }

    @Override
    public final void onMarkerFocusReleased(MarkerView v) {
        this.mKeyDown = false;
        if (v == this.mStartMarker) {
            // Sets the scroll goal so the released marker sits in the middle of the view, then
            // posts MarkerFocusRunnable after 100 ms.
            clampScroll(this.mStartPos - this.mWidth / 2);
        } else {
            clampScroll(this.mEndPos - this.mWidth / 2);
        }
        this.mHandler.postDelayed(new MarkerFocusRunnable(this), 100L);
    }

    final synchronized void updateDisplay() {
        int endX = 0;
        if (this.mIsPlaying) {
            // Player time plus mPlayStartOffset gives the absolute song time, which becomes the
            // playhead pixel; the view scrolls to keep the playhead centred, and playback pauses
            // once mPlayEndMsec is reached.
            int now = this.mPlayer.getCurrentPosition() + this.mPlayStartOffset;
            int offsetPx = this.mWaveformView.millisecsToPixels(now);
            this.mWaveformView.setPlayback(offsetPx);
            clampScroll(offsetPx - this.mWidth / 2);
            if (now >= this.mPlayEndMsec) {
                pausePlayback();
            }
        }
        if (!this.mTouchDragging) {
            if (this.mFlingVelocity != 0) {
                // Each call scrolls by a thirtieth of the velocity and cuts the velocity by 80
                // toward zero. A fling of 400 moves 13, 10, 8, 5 and then 2 pixels, 38 in all, and
                // stops early at either edge.
                int dx = this.mFlingVelocity / 30;
                if (this.mFlingVelocity > 80) {
                    this.mFlingVelocity -= 80;
                } else if (this.mFlingVelocity < -80) {
                    this.mFlingVelocity += 80;
                } else {
                    this.mFlingVelocity = 0;
                }
                this.mOffset += dx;
                if (this.mOffset + this.mWidth / 2 > this.mMaxPos) {
                    this.mOffset = this.mMaxPos - this.mWidth / 2;
                    this.mFlingVelocity = 0;
                }
                if (this.mOffset < 0) {
                    this.mOffset = 0;
                    this.mFlingVelocity = 0;
                }
                this.mOffsetGoal = this.mOffset;
            } else {
                // Without a fling the offset eases toward its goal: a tenth of the gap when it
                // exceeds 10 pixels, otherwise one pixel. A gap of 55 moves 5, a gap of 7 moves 1,
                // and a gap of -25 moves -2.
                int delta = this.mOffsetGoal - this.mOffset;
                this.mOffset += (delta > 10 ? delta / 10
                        : delta > 0 ? 1
                        : delta < -10 ? delta / 10
                        : delta < 0 ? -1 : 0);
            }
        }
        this.mWaveformView.setParameters(this.mStartPos, this.mEndPos, this.mOffset);
        this.mWaveformView.invalidate();
        // The content descriptions carry the marker times as formatted by formatTime, which are
        // empty until the waveform is initialized.
        this.mStartMarker.setContentDescription(getResources().getText(
                R.string.start_marker)
                + " " + formatTime(this.mStartPos));
        this.mEndMarker.setContentDescription(getResources().getText(
                R.string.end_marker)
                + " " + formatTime(this.mEndPos));

        // The start marker is placed at its pixel minus the scroll and minus the left inset. Once
        // its right edge is off the left side it is made transparent and pinned at x 0; coming
        // back on screen, it is shown again through a posted runnable.
        int startX = this.mStartPos - this.mOffset - this.mMarkerLeftInset;
        if (this.mStartMarker.getWidth() + startX < 0) {
            if (this.mStartVisible) {
                this.mStartMarker.setAlpha(0);
                this.mStartVisible = false;
            }
            startX = 0;
        } else if (!this.mStartVisible) {
            this.mHandler.postDelayed(new StartMarkerShowRunnable(this), 0L);
        }

        // The end marker's right edge sits at the end pixel plus the right inset. When it is off
        // screen it is hidden and keeps x 0 from endX's initial value.
        int endMarkerX = this.mEndPos - this.mOffset - this.mEndMarker.getWidth()
                + this.mMarkerRightInset;
        if (this.mEndMarker.getWidth() + endMarkerX < 0) {
            if (this.mEndVisible) {
                this.mEndMarker.setAlpha(0);
                this.mEndVisible = false;
            }
        } else {
            if (!this.mEndVisible) {
                this.mHandler.postDelayed(new EndMarkerShowRunnable(this), 0L);
            }
            endX = endMarkerX;
        }

        this.mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, startX, this.mMarkerTopOffset));
        // The end marker is anchored to the bottom of the waveform, its height and the bottom
        // offset above that edge.
        this.mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, endX, this.mWaveformView
                .getMeasuredHeight()
                - this.mEndMarker.getHeight() - this.mMarkerBottomOffset));
    }

    /**
     * Switches between the pause and play icons together with the matching accessibility
     * description.
     */
    private void updatePlayButton() {
        if (mIsPlaying) {
            mPlayButton.setImageResource(R.drawable.pause);
            mPlayButton.setContentDescription(getResources().getText(R.string.st_stop));
        } else {
            mPlayButton.setImageResource(R.drawable.play);
            mPlayButton.setContentDescription(getResources().getText(R.string.st_play));
        }
    }

    /**
     * Keeps a waveform pixel within 0..mMaxPos.
     */
    private int clampPosition(int position) {
        if (position < 0) {
            return 0;
        }
        if (position > this.mMaxPos) {
            return this.mMaxPos;
        }
        return position;
    }

    private void scrollToStartMarker() {
        scrollAndUpdate(this.mStartPos - this.mWidth / 2);
    }

    private void scrollToEndMarker() {
        scrollAndUpdate(this.mEndPos - this.mWidth / 2);
    }

    private void scrollAndUpdate(int offset) {
        clampScroll(offset);
        updateDisplay();
    }

    /**
     * Does nothing while a finger is dragging, so touch keeps control of the scroll. Otherwise the
     * goal is limited so the view centre never passes mMaxPos and the offset never goes below 0; a
     * marker at pixel 100 in a 400-wide view gives -100, which becomes 0.
     */
    private void clampScroll(int offset) {
        if (!mTouchDragging) {
            this.mOffsetGoal = offset;
            if (this.mOffsetGoal + this.mWidth / 2 > this.mMaxPos) {
                this.mOffsetGoal = this.mMaxPos - this.mWidth / 2;
            }
            if (this.mOffsetGoal < 0) {
                this.mOffsetGoal = 0;
            }
        }
    }

    /** Formats a waveform position as seconds with two decimals. */
    private String formatTime(int pixels) {
        String text;
        if (mWaveformView != null && mWaveformView.initialized) {
            double seconds = mWaveformView.pixelsToSeconds(pixels);
            int whole = (int) seconds;
            // The hundredths are rounded half up, and a carry to 100 bumps the whole seconds. For
            // example 1.5 s gives "1.50", and 3.996 s gives fraction 100, which becomes "4.00".
            int fraction = (int) ((seconds - whole) * 100.0 + 0.5);
            if (fraction >= 100) {
                whole++;
                fraction -= 100;
                if (fraction < 10) {
                    fraction *= 10;
                }
            }
            text = fraction < 10 ? whole + ".0" + fraction : whole + "." + fraction;
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Clearing the playhead with -1 and the playing flag together keeps updateDisplay from
     * tracking a stopped player. This shares the activity lock with updateDisplay and
     * startPlayback.
     */
    final synchronized void pausePlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        updatePlayButton();
    }

    final synchronized void startPlayback(int startPosition) {
        // Acts as a toggle: a call while playing only pauses, and it does nothing when there is no
        // player or the position is -1.
        if (mIsPlaying) {
            pausePlayback();
        } else if (mPlayer != null && startPosition != -1) {
            try {
                mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
                // The stop point depends on where playback starts: before the selection it runs to
                // the start marker, after the end marker it runs to the end of the waveform, and
                // inside the selection it runs to the end marker.
                if (startPosition < mStartPos) {
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
                } else if (startPosition > mEndPos) {
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
                } else {
                    mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
                }
                mPlayStartOffset = 0;
                int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec * 0.001);
                int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
                int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
                // When the sound file reports seekable byte offsets for both frames, only that
                // byte slice is loaded and player time counts from mPlayStartMsec. If that fails,
                // the whole file is reloaded with a zero offset.
                if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
                    try {
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(new FileInputStream(mFile.getAbsolutePath()).getFD(), startByte,
                                endByte - startByte);
                        mPlayer.prepare();
                        mPlayStartOffset = mPlayStartMsec;
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(mFile.getAbsolutePath());
                        mPlayer.prepare();
                        mPlayStartOffset = 0;
                    }
                }
                mPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                mIsPlaying = true;
                // With the whole file loaded, the player is moved to the start time first; a
                // subset source already begins there.
                if (mPlayStartOffset == 0) {
                    mPlayer.seekTo(mPlayStartMsec);
                }
                mPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                showError(e, R.string.play_error);
            }
        }
    }

    private void showError(Exception e, final int messageResId) {
        // The message and the full stack trace are written to the log. The activity result is set
        // to cancelled before a modal dialog that can only be closed through its OK button is
        // shown.
        CharSequence message = this.getResources().getText(messageResId);
        Log.e("", "Error: " + message);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(stream, true));
        Log.e("", stream.toString());
        CharSequence title = this.getResources()
                .getText(R.string.alert_title_failure);
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(SongActEdit.this, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new ErrorDialogListener(this))
                .setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // The waveform player is released after the default back handling when releaseOnBack is
        // set.
        if (releaseOnBack) {
            mPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes immediately when MainAct has asked the app to exit, so this screen does not
        // reappear on resume.
        if (MainAct.exitRequested) {
            finish();
        } else {
            if (adView != null) {
                adView.resume();
            }
            MyApplication.currentScreen = 6;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Pausing the activity pauses a running preview and flags it as interrupted for the play
        // button.
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            previewPlaying = false;
            ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            previewInterrupted = true;
        }
    }

    /**
     * An index past the end is clamped to the last song. With initial true the seek bar is reset
     * to the full song duration, any existing preview is stopped and released, and a new player is
     * prepared. With false the call toggles preview playback. Either way a PlaybackTickRunnable is
     * posted after one second.
     */
    public final void selectSong(int selectindex, boolean initial) {
        selectedIndex = selectindex;
        if (selectedIndex > songList.size() - 1) {
            selectedIndex = songList.size() - 1;
        }
        selectedSong = (SongInfo) songList.get(selectedIndex);
        mSongPath = selectedSong.path;
        tvSongName.setText(selectedSong.title);
        if (initial) {
            previewInterrupted = false;
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(selectedSong.duration)));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(selectedSong.duration)));
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekListener(this, this));
            if (previewPlayer != null) {
                previewPlaying = false;
                ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                previewPlayer.stop();
                previewPlayer.reset();
                previewPlayer.release();
                previewPlayer = null;
            }
        }
        if (!initial) {
            if (!previewPlaying) {
                if (previewPlayer == null) {
                    // Both bounds are floored to whole seconds before comparing. 1900 to 2100 ms
                    // gives 1 and 2 and plays, while 1100 to 1900 ms gives 1 and 1 and shows the
                    // toast.
                    int minValue = Integer.parseInt("" + rangeSeekBar.getSelectedMinValue());
                    int maxValue = Integer.parseInt("" + rangeSeekBar.getSelectedMaxValue());
                    int minSecond = minValue / 1000;
                    if (maxValue / 1000 - minSecond > 0) {
                        try {
                            ivPlay.setImageResource(R.drawable.ic_media_pause_dark);
                            previewPlayer = new MediaPlayer();
                            previewPlayer.setDataSource(selectedSong.path);
                            previewPlayer.prepare();
                            previewPlayer.setOnPreparedListener(new PreviewPreparedListener(this, this));
                            // The preview starts from the seek bar's lower bound, in milliseconds.
                            previewPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                            previewPlaying = true;
                        } catch (IOException e) {
                            previewPlayer.release();
                            previewPlayer = null;
                            ivPlay.setImageResource(R.drawable.ic_media_play_dark);
                        }
                    } else {
                        Toast.makeText(this, "max > min, can't play", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A paused preview resumes from the range start, not from where it stopped.
                    previewPlaying = true;
                    ivPlay.setImageResource(R.drawable.ic_media_pause_dark);
                    previewPlayer.start();
                    previewPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
                }
            } else {
                previewPlaying = false;
                ivPlay.clearAnimation();
                if (previewPlayer != null) {
                    previewPlayer.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                    ivPlay.setImageResource(R.drawable.ic_media_play_dark);
                }
            }
        } else {
            try {
                previewPlayer = new MediaPlayer();
                previewPlayer.setDataSource(selectedSong.path);
                previewPlayer.prepare();
                previewPlayer.setOnPreparedListener(new PlayerPreparedListener(this, this));
                ivPlay.setImageResource(R.drawable.ic_media_pause_dark);
                previewPlaying = true;
            } catch (IOException e) {
                previewPlayer.release();
                previewPlayer = null;
            }
        }
        // The handler is recreated here in case it is null.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new PlaybackTickRunnable(this, this), 1000L);
    }

    static RangeSeekBar getRangeSeekBar(SongActEdit edit) {
        return edit.rangeSeekBar;
    }

    static MediaPlayer getPreviewPlayer(SongActEdit edit) {
        return edit.previewPlayer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                Log.e("dev", "tsssssssssss");
                if (hasSongs()) {
                    // Next and previous stop at the ends of the list, then reselect with initial
                    // true, which rebuilds the preview for the new song.
                    if (selectedIndex < songList.size() - 1) {
                        selectedIndex++;
                    }
                    selectSong(selectedIndex, true);
                }
                break;
            case R.id.iv_play:
                if (hasSongs()) {
                    // After onPause has interrupted a preview, the play button reloads the song
                    // from scratch instead of resuming the paused player.
                    if (previewInterrupted) {
                        selectSong(selectedIndex, true);
                    } else {
                        selectSong(selectedIndex, false);
                    }
                }
                break;
            case R.id.iv_previous:
                if (hasSongs()) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                    selectSong(selectedIndex, true);
                }
                break;
            case R.id.tv_add_music: {
                // With no songs loaded, the button just closes the screen.
                if (!hasSongs()) {
                    finish();
                } else {
                    final String sPathSrc = ((SongInfo) songList.get(selectedIndex)).path;
                    // Paths containing .flac are refused with a toast. Any other song pauses the
                    // waveform player and is trimmed to temp1.mp3 through doWriteFile.
                    if (!sPathSrc.contains(".flac")) {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                        this.doWriteFile("temp");
                    } else {
                        Toast.makeText(getApplicationContext(), "not_support_this_file", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
